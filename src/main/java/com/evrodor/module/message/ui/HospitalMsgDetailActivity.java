/*
 * Shows a hospital notice for a child and handles the way back out. initMessage adds reading of
 * the back_to_msg_list flag, initViews binds the views, and showMsg reads the HospitalExtra to
 * build the body text, avatar, a hospital and date line, an optional inventory link and the title,
 * depending on the message type. On back, a TipView prompt may appear first, depending on
 * AppSettings. Leaving through dismissLoading reopens the notice list when the flag is set.
 * callButton carries the child id in its tag and is made visible only for type 4098.
 */
package com.evrodor.module.message.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.module.message.util.LinkTextHelper;
import com.evrodor.yeemiao.R;

/**
 * 门诊通知详情界面
 */
@Route(path = "/message/activity/msg")
public class HospitalMsgDetailActivity extends MsgDetailActivity implements View.OnClickListener {

    private TextView contentView;
    private TextView callButton;
    private TextView dateView;
    private TextView childNameView;
    private RemoteImageView headImageView;
    /**
     * Read from the intent in initMessage; when true, leaving this screen also opens the hospital
     * notice list.
     */
    private boolean backToMsgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initMessage() {
        // super.initMessage runs first, and then the flag is read from the same intent.
        super.initMessage();
        backToMsgList = getIntent().getBooleanExtra("back_to_msg_list", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bk;
    }

    @Override
    protected void initViews() {
        contentView = (TextView) findViewById(R.id.a0a);
        callButton = (TextView) findViewById(R.id.aew);
        dateView = (TextView) findViewById(R.id.a0b);
        childNameView = (TextView) findViewById(R.id.e8);
        headImageView = (RemoteImageView) findViewById(R.id.e2);
        // The activity handles the click itself; onClick reads the child id from this view's tag.
        findViewById(R.id.aew).setOnClickListener(this);
    }

    @Override
    protected void showMsg(final Msg msg) {
        // Logged for every message shown, before the extra is checked.
        AnalyticsTracker.onEvent("e028");
        final Msg.HospitalExtra extra = (msg.getExtra(Msg.HospitalExtra.class));
        StringBuilder sbb = new StringBuilder();
        boolean showMessage = false;
        // With a null extra nothing is filled in, not even the title.
        if (extra != null) {
            // The body prefers the extra's showMessage and falls back to msg.contents.message,
            // with four tab characters prepended as an indent. If both are empty, showMessage
            // stays false and contentView is never set.
            if (!TextUtils.isEmpty(extra.showMessage)) {
                showMessage = true;
                sbb.append("\t\t\t\t");
                sbb.append(extra.showMessage);
            } else if (!TextUtils.isEmpty(msg.contents.message)) {
                showMessage = true;
                sbb.append("\t\t\t\t");
                sbb.append(msg.contents.message);
            }
            // Tags the trace with the message id, child id and hospital id.
            startTrace("notice_xiangqing_v").withId(msg.messageId).withChildId(extra.childId).withSubId(extra.hospitalId);
            // Default title; only type 6 replaces it.
            String title = "门诊通知";
            final Child child = AccountManager.getInstance().getUser().getChild(extra.childId);
            if (child != null) {
                headImageView.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
                childNameView.setText(child.getDisplayName());
            } else {
                headImageView.setImageResource(R.drawable.nn);
            }
            switch (msg.messageType) {

                // For types 4096 to 4098 the hospital line is shown only if the child exists and
                // has a vaccination hospital; type 4098 also shows callButton and stores the child
                // id in its tag for onClick.
                case 4096:
                case 4097:
                case 4098:
                    if (child != null && child.getVaccinationHospital() != null) {
                        showHospitalInfo(extra.hospitalId, msg);
                    }
                    if (msg.messageType == 4098) {
                        callButton.setVisibility(View.VISIBLE);
                        callButton.setTag(extra.childId);
                    }
                    break;
                // Type 6 only needs an existing child; any other type skips the hospital line
                // altogether.
                case 6:
                    title = "儿保提醒";
                    if (child != null) {
                        showHospitalInfo(extra.hospitalId, msg);
                    }
                    break;
            }

            // The link opens inventory details for the extra's child and hospital ids.
            if (extra.showInventory) {
                View view = findViewById(R.id.ad2);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HospitalRouter.openInventoryDetail(HospitalMsgDetailActivity.this, extra.childId, extra.hospitalId, false);
                    }
                });
            }
            if (showMessage) {
                // The content is rendered as linked HTML; the listener sends a consult event with
                // the message and hospital ids.
                LinkTextHelper.setLinkedHtml(contentView, sbb.toString(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBuilder.create("notice_details_consult_c").withId(msg.messageId).withSubId(extra.hospitalId).send();
                    }
                });
            }
            setTitle(title);
        }
    }

    /**
     * Shows the converted push date right away. Once the hospital loads, the date is replaced by
     * the hospital name with the date on the next line; for example, name X and date D give X, a
     * newline, then D, and with no date the second line is empty.
     */
    private void showHospitalInfo(long hospitalId, Msg msg) {
        String hospitalDate = null;
        if (!TextUtils.isEmpty(msg.pushTime)) {
            hospitalDate = DateUtils2.convertDateFormat(msg.pushTime, "yyyy-MM-dd", "yyyy-MM-dd");
        }
        // A missing or unconvertible pushTime becomes an empty string.
        if (hospitalDate == null) {
            hospitalDate = "";
        }
        dateView.setText(hospitalDate);
        // Copied into a final local so the anonymous callback can capture it.
        final String finalHospitalDate = hospitalDate;
        HospitalCache.getInstance().refreshHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int code, Hospital hospital, boolean netData) {
                if (hospital != null) {
                    dateView.setText(String.format("%1$s\n%2$s", hospital.getName(), !TextUtils.isEmpty(finalHospitalDate) ? finalHospitalDate : ""));
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When AppSettings asks for the prompt, back shows a TipView instead of leaving; only its
        // primary button calls dismissLoading, and the secondary button just logs an event.
        if (AppSettings.getInstance().shouldPromptNotice()) {
            Analytics.onEvent("menzhentongzhi_push_s");
            TipView tipView = new TipView();
            tipView.setMessageRes(R.string.ip);
            tipView.show(getContentFrame());
            tipView.addListener(new TipView.TipListener() {
                @Override
                public void onSecondaryClick(TipView view) {
                    Analytics.onEvent("menzhentongzhi_push_qianwankaiqi_c");
                }

                @Override
                public void onPrimaryClick(TipView view) {
                    Analytics.onEvent("menzhentongzhi_push_zanbukaiqi_c");
                    dismissLoading();
                }
            });

        } else {
            // With no prompt needed, back leaves at once.
            dismissLoading();
        }
    }

    /**
     * Exit path for back navigation: it reopens the notice list when backToMsgList is set, then
     * calls handleExit.
     */
    private void dismissLoading() {
        if (backToMsgList) {
            MessageRouter.openHospitalNoticeList(HospitalMsgDetailActivity.this, getTitleHelper(), true);
        }
        handleExit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aew) {
            // The tag is the Long stored in showMsg for type 4098, the only case in which this
            // button is made visible.
            Long childId = (Long) v.getTag();
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null)
                ChildRouter.openAddByPhone(this, AccountManager.getInstance().getUser().getPhoneNumber(),
                        child.getId(), child.getRegionId());
            // finish runs even when the child is missing, so the screen closes either way.
            finish();
        }
    }
}
