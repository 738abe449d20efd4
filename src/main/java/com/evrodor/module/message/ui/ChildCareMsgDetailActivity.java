/*
 * Shows a child-care reminder message: initViews binds the content and remark views, and showMsg
 * copies the ChildCareExtra's content, remark and title into them.
 */
package com.evrodor.module.message.ui;

import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.yeemiao.R;

@Route(path = "/message/activity/child_care_remind")
public class ChildCareMsgDetailActivity extends MsgDetailActivity {

    private TextView contentView;
    private TextView remarkView;

    @Override
    protected int getLayoutId() {
        return R.layout.ap;
    }

    @Override
    protected void initViews() {
        contentView = findViewById(R.id.a0a);
        remarkView = findViewById(R.id.a0d);
    }

    @Override
    protected void showMsg(Msg msg) {
        // A null extra leaves both views and the title at their layout values; unlike the
        // appointment screens, nothing calls an exit here.
        Msg.ChildCareExtra extra = (msg.getExtra(Msg.ChildCareExtra.class));
        if (extra != null) {
            contentView.setText(extra.messageContent);
            remarkView.setText(extra.remark);
            setTitle(extra.messageTitle);
        }
    }
}
