/*
 * Two-step consent screen whose subclasses decide what happens after agreement or exit. onCreate
 * finishes every other tracked activity and shows child 0 of the ViewAnimator, which holds the
 * agreement text with clickable agreement and privacy links. The b4 button switches to child 1,
 * the permissions notice. Both buttons there run confirmPolicy, which stores the agreement, posts
 * a PlainMessage(1) event, checks for agreement updates and then calls onPolicyAccepted.
 */
package com.evrodor.module.base.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.event.PlainMessage;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.widget.ClickableLinkSpan;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePrivacyPolicyActivity extends BaseActivity {

    private TextView titleView;
    private ViewAnimator contentAnimator;

    protected abstract void onPolicyAccepted();

    protected abstract void onExit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cm);
        titleView = findViewById(R.id.ah1);
        contentAnimator = findViewById(R.id.aor);
        // Closing all other tracked pages leaves the consent screen as the only one open.
        getAppService().finishOthers(this);
        showPrivacyPage();
    }

    private void showPrivacyPage() {
        contentAnimator.setDisplayedChild(0);
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder();
        titleBuilder.append("小豆苗");
        // The colour span covers only the text appended so far. Being exclusive at both ends, it
        // does not spread over the text appended next.
        titleBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.e0)), 0, titleBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.append("用户协议和隐私政策");
        titleView.setText(titleBuilder);

        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        contentBuilder.append("请您务必审慎阅读、充分理解《用户协议》和《隐私政策》各条款，包括但不限于：为了向您提供预约、通知、查验、内容分享等服务，我们需要收集您的 ");
        // start marks where the highlighted phrase begins, so the colour and bold spans cover
        // exactly that phrase.
        int start = contentBuilder.length();
        contentBuilder.append("预防接种相关信息、手机号码、设备信息、操作信息");
        contentBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.a4)), start, contentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, contentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentBuilder.append("等个人信息。您可在《隐私政策》中查看我们在各功能中收集的个人信息类型，也可以查看我们如何使用这些信息，还可以在\"我的\"查看、变更、删除、注销功能等管理您的个人信息，小豆苗将竭力保障您的合法权益与信息安全，并为您提供优质服务。");

        TextView textView = findViewById(R.id.k1);
        textView.setText(contentBuilder);

        textView = findViewById(R.id.k2);
        textView.setText("如您是不满十四周岁的未成年人，请您确认已获得监护人同意后再使用小豆苗服务。如监护人不同意，请退出。");

        contentBuilder = new SpannableStringBuilder();
        contentBuilder.append("您可阅读");
        start = contentBuilder.length();
        contentBuilder.append("《用户协议》");
        // Each link span covers only its bracketed title, between start and the current length.
        contentBuilder.setSpan(new ClickableLinkSpan(userAgreementListener), start, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentBuilder.append("和");
        start = contentBuilder.length();
        contentBuilder.append("《隐私政策》");
        contentBuilder.setSpan(new ClickableLinkSpan(privacyListener), start, contentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentBuilder.append("了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        textView = findViewById(R.id.k3);
        textView.setText(contentBuilder);
        // Without LinkMovementMethod the ClickableLinkSpans would draw but never get clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        // b4 moves to the permissions page through dismissLoading. a7f hands control to the
        // subclass's onExit.
        findViewById(R.id.b4).setOnClickListener(this::onRejectClick);
        findViewById(R.id.a7f).setOnClickListener(this::onExitClick);
    }

    private void onRejectClick(View view) {
        dismissLoading();
    }

    private void onExitClick(View view) {
        onExit();
    }

    private final View.OnClickListener userAgreementListener = view -> openUserAgreement(view);
    private final View.OnClickListener privacyListener = this::openPrivacyPolicy;

    private void openUserAgreement(View view) {
        WebNavigator.open(this, UserApi.getAgreementUrl(), getString(R.string.jp), false);
    }

    private void openPrivacyPolicy(View view) {
        WebNavigator.open(this, UserApi.getPrivacyPolicyUrl(), getString(R.string.jn), false);
    }

    /**
     * Not related to BaseActivity's loading dialog. This switches the animator to child 1,
     * rebuilds the title with the same coloured lead segment, and wires that page's buttons.
     */
    private void dismissLoading() {
        contentAnimator.setDisplayedChild(1);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("小豆苗");
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.e0)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("可能需要您以下权限");
        titleView.setText(builder);
        findViewById(R.id.b2).setOnClickListener(this::onPermissionConfirm);
        findViewById(R.id.adb).setOnClickListener(this::onPermissionDeny);
    }

    /**
     * Either button on the permissions page completes consent the same way.
     */
    private void onPermissionConfirm(View view) {
        confirmPolicy();
    }

    private void onPermissionDeny(View view) {
        confirmPolicy();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, every page on the activity stack is finished, so
        // backing out of consent closes the tracked app pages.
        super.onBackPressed();
        getAppService().finishAll();
    }

    private void confirmPolicy() {
        // The agreed flag is stored first, so anything reacting to the posted event or to
        // onPolicyAccepted already sees it as set.
        YeemiaoApp.getInstance().getAppComponent().setPolicyAgreed(true);
        EventBus.getDefault().post(new PlainMessage(1));
        AccountManager.getInstance().checkPrivacyAgreementUpdate(null, true);
        onPolicyAccepted();
    }
}
