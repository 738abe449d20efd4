/*
 * Shows one hospital reminder message. onCreate inflates the layout, binds views, then reads the
 * "message" and "isRead" extras that launch puts into the intent. The child named in the message's
 * extra fills the greeting, avatar, name and hospital header. The sync button appears for one
 * message type, and a message not already read is reported as read through the API. Clicks either
 * go back, or open the baby-matching screen for the child and close this one.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.HospitalMsg;
import com.evrodor.yeemiao.widget.RemoteImageView;

/**
 * 接种提醒详情
 */
public class HospitalMsgDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.msg_title)
    TextView title;

    @BindView(R.id.title)
    TextView topTitle;

    @BindView(R.id.msg_content)
    TextView content;

    @BindView(R.id.sync_button_layout)
    View syncButtonLayout;

    @BindView(R.id.sync_button)
    TextView syncButton;

    @BindView(R.id.hospital_name)
    TextView hospitalName;

    @BindView(R.id.baby_name)
    TextView babyName;

    @BindView(R.id.baby_head)
    RemoteImageView babyHead;

    /**
     * Null when the intent carries no message; handIntent then writes nothing, and the views keep
     * their layout defaults.
     */
    private HospitalMsg message;
    /**
     * Set only in handIntent. onClick reads it, so when no child was found the sync button just
     * closes the screen.
     */
    private Child child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_remind);
        // Must run after setContentView and before handIntent, since handIntent writes to the
        // bound views.
        ButterKnife.bind(this);
        handIntent();
    }

    private void handIntent() {
        message = (HospitalMsg) getIntent().getSerializableExtra("message");
        boolean isRead = getIntent().getBooleanExtra("isRead", false);

        if (message != null) {
            //显示msg的内容
            if (message.contents != null) {
                content.setText(message.contents.message);
            }

            // The cast requires getExtra to return a HospitalMsg.Extra; its childId is then looked
            // up among the current user's children.
            child = getUser().getChild(((HospitalMsg.Extra) message.getExtra()).childId);
            if (child != null) {
                title.setText("亲爱的" + child.getDisplayName());
                babyHead.setImageUri(child.getHeadUrl(), R.drawable.icon_avatar_empty);
                babyName.setText(child.getDisplayName());
            }

            if (child != null) {
                if (child.getHospital() != null) {
                    topTitle.setText(child.getHospital().getName());
                    String pushTime = "";
                    // With an empty pushTime, the hospital text is the name followed by a bare
                    // line break.
                    if(!TextUtils.isEmpty(message.pushTime)) {
                        pushTime = formatPushTime(message.pushTime);
                    }
                    // The second line holds the push time reduced to a date, or nothing.
                    hospitalName.setText(child.getHospital().getName() + "\n" + (TextUtils.isEmpty(pushTime) ? "" : pushTime));
                }
            }

            // Only messageType 4098 makes the sync layout and button visible; other types leave
            // them as the layout sets them.
            switch (message.messageType) {
                case 4098:
                    syncButtonLayout.setVisibility(View.VISIBLE);
                    syncButton.setVisibility(View.VISIBLE);
                    break;
            }

            // Runs last, after the views are filled.
            markMessageRead(isRead, message.messageId);
        }
    }

    /**
     * 标记该消息是否已读
     *
     * @param isRead    当前是否是已读
     * @param messageID 消息id
     */
    private void markMessageRead(boolean isRead, long messageID) {
        // Skips the request when the caller passed isRead true.
        if (!isRead) {
            API.markMessageRead(null, messageID, null);
        }
    }

    private String formatPushTime(String pushTime) {
        // Converts a yyyy-MM-dd HH:mm:ss timestamp into a Chinese year-month-day form, dropping
        // the time of day.
        return TimeUtils.format(pushTime, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
    }

    @OnClick({R.id.back_btn, R.id.sync_button})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.sync_button:
                // finish runs even when child is null, so the screen closes without opening the
                // matching screen.
                if (child != null) {
                    AddBabyActivity.launchMatch(this, child.getId(), child.getRegionId());
                }
                finish();
                break;
        }
    }

    public static void launch(Context context, HospitalMsg hospitalRemindMessage, boolean isNew, boolean isRead) {
        Intent i = new Intent(context, HospitalMsgDetailActivity.class);
        i.putExtra("message", hospitalRemindMessage);
        i.putExtra("isRead", isRead);
        // Android requires a new task when context is not an Activity, so callers outside an
        // activity pass isNew true.
        if (isNew) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
