/*
 * Lets a user share a child with a family member identified by a phone number. The input page
 * checks the number as it is typed and again on submit; after a confirmation dialog,
 * ChildApi.shareVchild registers the share. On success, the same layout switches to a shared page
 * offering WeChat sharing, an SMS invitation and closing. Both messages use the masked child name
 * and the masked phone number, and completed share actions add points through PointRepository.
 */
package com.evrodor.module.child.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享宝宝
 */
@Route(path = "/child/activity/share_baby")
public class ShareBabyActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * confirmShare fills the single %s with the validated phone number.
     */
    final String confirmMessage = "请您确认本人为宝宝的监护人或已获得监护人同意，将宝宝信息分享给%s，家人用该手机号登录接种助手后将看到您的宝宝信息。";
    /**
     * dismissLoading fills the placeholders in order with the masked name, the accept page URL and
     * the masked phone number.
     */
    final String inviteMessage = "我在接种助手上添加了我们家%1s宝贝，打疫苗用得到，戳%2s 下载接种助手，用%3s登录后即可关注宝宝";
    final String emptyHint = "";
    /**
     * Its %s takes the masked phone number for the WeChat share text.
     */
    final String bindMessage = "下载接种助手，用手机号%s登录即可绑定";
    /**
     * Defaults to -1 when the intent carries no "childId", and is passed to shareVchild as read.
     */
    private long childId;
    private String childName;
    private View clearButton;
    private EditText phoneInput;
    private TextView phoneError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d9);
        childId = getIntent().getLongExtra("childId", -1);
        childName = getIntent().getStringExtra("name");
        showInputPage();
    }

    @Override
    protected void reportPageTrace() {
        super.reportPageTrace();
        EventBuilder.create("").withId(getTitleHelper().build()).withDuration(getPageDuration()).send();
    }

    /**
     * Shows the input container R.id.acq and hides the shared container R.id.a9r; both pages live
     * in one layout and are toggled by visibility. The error text starts invisible, and only the
     * watcher or confirmShare shows it.
     */
    protected void showInputPage() {
        findViewById(R.id.acq).setVisibility(View.VISIBLE);
        findViewById(R.id.a9r).setVisibility(View.GONE);
        phoneInput = findViewById(R.id.a3x);
        phoneInput.addTextChangedListener(phoneWatcher);
        clearButton = findViewById(R.id.l7);
        clearButton.setOnClickListener(this);
        phoneError = findViewById(R.id.agh);
        phoneError.setVisibility(View.INVISIBLE);
        findViewById(R.id.ed).setOnClickListener(this);
        findViewById(R.id.a10).setOnClickListener(this);

        TextView textView = findViewById(com.umeng.R.id.title);
        setTitle("");
        textView.setText("");
    }

    /**
     * 显示分享成功页面
     */
    private void showSharedPage() {
        // Called only from shareToPhone's success callback, so the phone box still holds the
        // number that the later SMS and WeChat actions read.
        setTitle("");

        findViewById(R.id.acq).setVisibility(View.GONE);
        findViewById(R.id.a9r).setVisibility(View.VISIBLE);

        findViewById(R.id.acw).setOnClickListener(this);
        findViewById(R.id.acs).setOnClickListener(this);
        findViewById(R.id.ae2).setOnClickListener(this);

        // The trace is reported with the current page duration before recordStartTime runs, so
        // timing for the shared page starts here.
        reportPageTrace();
        recordStartTime();
        trackEvent("", null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ed:
                Analytics.onEvent("");
                finish();
                break;
            case R.id.l7:
                phoneInput.setText("");
                break;
            case R.id.a10:
                Analytics.onEvent("");
                confirmShare();
                break;
            case R.id.acs:
                // This button calls dismissLoading, which opens an SMS draft with the invitation.
                dismissLoading();
                Analytics.onEvent("");
                break;
            case R.id.acw:
                shareToWeixin();
                Analytics.onEvent("");
                break;
            case R.id.ae2:
                finish();
                break;
            default:
                break;
        }


    }

    private void confirmShare() {
        // An invalid number stops here with a toast and the error text. A valid one is captured in
        // a final local, so the dialog callback shares exactly that value even if the box changes
        // later.
        final String phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast("请输入正确的手机号");
            phoneError.setVisibility(View.VISIBLE);
            return;
        }

        EventBuilder.create("").withPathItem(getTitleHelper()).send();
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(this)
                .setText(String.format(confirmMessage, phone))
                .setConfirmText("").setTitle("").setCancelText("")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        shareToPhone(phone);
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        EventBuilder.create("")
                                .withPathItem(getTitleHelper()).send();
                        return super.onCancel();
                    }
                }).build();
        dialog.show();
    }

    private void shareToPhone(String phone) {
        // Points are added and the page switches only in onSuccess.
        ChildApi.shareVchild(this, childId, phone, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                PointRepository.getInstance().addPoints(new int[]{88});
                showSharedPage();
            }
        });
    }

    private void dismissLoading() {
        PointRepository.getInstance().addPoints(new int[]{88});
        // Reads the phone number again from the box and opens an SMS draft to it through a smsto:
        // URI, with the invitation in the "sms_body" extra.
        String phone = phoneInput.getText().toString().trim();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + phone));
        String message = String.format(inviteMessage, maskName(), ChildApi.getAcceptBabyPageUrl(), StringUtils.maskPhone(phone));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    private void shareToWeixin() {
        final String phone = phoneInput.getText().toString().trim();
        String title = String.format("我在接种助手上添加了我们家%s宝贝，打疫苗用得到", maskName());
        String content = String.format(bindMessage, StringUtils.maskPhone(phone));
        String pic = null;
        // Links to the same accept page URL as the SMS; pic is null, so no image is passed.
        ShareManager.shareWebPage(this, SHARE_MEDIA.WEIXIN, title, ChildApi.getAcceptBabyPageUrl(), content, pic, new ShareListener());
    }

    /**
     * Keeps the first character and, for names longer than two, the last one; each character in
     * between is replaced by "*" one at a time, so the length stays the same. For example, "ABCD"
     * becomes "A**D" and "AB" becomes "A*". A one-character name stays as it is, and a null name
     * gives "".
     */
    private String maskName() {
        String name = "";
        if (childName != null) {
            StringBuilder s = new StringBuilder(childName);
            int length = childName.length();
            if (length > 2) {
                for (int i = 1; i < (s.length() - 1); i++) {
                    s.replace(i, i + 1, "*");
                }
            } else if (childName.length() > 1) {
                for (int i = 1; i < s.length(); i++) {
                    s.replace(i, i + 1, "*");
                }
            }
            name = s.toString();
        }

        return name;
    }

    /**
     * Umeng share callback. Only a completed share adds points; cancel and start do nothing.
     */
    private static class ShareListener implements UMShareListener {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            PointRepository.getInstance().addPoints(new int[]{88});
            ToastUtils.showToast("");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.showToast("");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    }

    /**
     * Created with the activity, so it exists before showInputPage attaches it.
     */
    TextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The error shows only for exactly 11 characters that fail isPhoneNumber; any other
            // length hides it.
            if (s.length() == 11 && !StringUtils.isPhoneNumber(s.toString())) {
                phoneError.setVisibility(View.VISIBLE);
            } else {
                phoneError.setVisibility(View.INVISIBLE);
            }

            // The clear button shows whenever there is text. Pressing it calls setText(""), which
            // triggers this watcher again and hides the button.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    };
}
