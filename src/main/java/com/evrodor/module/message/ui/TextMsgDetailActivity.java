/*
 * Shows a plain system notice inside the MsgDetailActivity flow, where getLayoutId supplies the
 * layout, initViews binds the two text views and showMsg renders the message. The title is fixed,
 * the body is indented, and the push time is reduced to a date.
 */
package com.evrodor.module.message.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.yeemiao.R;

/**
 * -----通知消息
 */
@Route(path = "/message/activity/text")
public class TextMsgDetailActivity extends MsgDetailActivity {

    TextView contentView;
    TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        contentView = (TextView) findViewById(R.id.a0a);
        timeView = (TextView) findViewById(R.id.a0b);

    }

    @Override
    protected void showMsg(Msg msg) {
        setTitle("系统消息");
        if (msg.contents != null) {
            String content = msg.contents.message;
            // Four tab characters indent the body; when contents is null, the view keeps its
            // layout text.
            contentView.setText("\t\t\t\t" + content);
        }

        String timeStr = "";
        if (!TextUtils.isEmpty(msg.pushTime)) {
            // Reformats the timestamp so only the year, month and day remain; an empty push time
            // leaves the view with an empty string.
            timeStr = DateUtils2.convertDateFormat(msg.pushTime, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
        }
        timeView.setText(timeStr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.de;
    }

}
