/*
 * Drives the JVerify one-tap login for one context: it installs a custom authorization-page
 * layout, runs a pre-login, then launches the authorization page and reports back through an
 * optional AuthResultListener. startPreLogin is the single entry point; it builds the UI config
 * and LoginSettings, and the pre-login callback hands those same settings to startLoginAuth. Page
 * events and the final verify result reach the listener only if one is set, with verify code 6000
 * routed to onAuthSuccess and every other code to onAuthFailure. The listener field is read when
 * each callback fires, not when startPreLogin is called.
 */
package com.evrodor.module.login.onetap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.ScreenUtil;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

public class JVerifyAuthPage {
    /**
     * Used to inflate the custom views, resolve colors, measure the screen and call the SDK;
     * dimensions are instead read from the CommonApp resources.
     */
    private Context context;

    /**
     * startLoginAuth passes the SDK's operator value as the third argument of both result methods.
     */
    public interface AuthResultListener {
        void onAuthPageEvent(int code, String message);

        void onAuthSuccess(int code, String message, String phoneNum);

        void onAuthFailure(int code, String message, String phoneNumber);
    }

    private static final String TAG = "b";
    private AuthResultListener authResultListener;

    public JVerifyAuthPage(Context context) {
        this.context = context;
    }

    public void setListener(AuthResultListener listener) {
        authResultListener = listener;
    }

    public void startPreLogin() {
        //预登录
        final int PRELOGIN_TIMEOUT_MS = 15000;
        // Dropping any cached pre-login result makes the preLogin call below do a fresh one.
        JVerificationInterface.clearPreLoginCache();
        // The custom UI is registered before loginAuth runs so the page opens with this layout.
        JVerificationInterface.setCustomUIWithConfig(buildUiConfig());
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(false);//设置登录完成后是否自动关闭授权页
        settings.setTimeout(PRELOGIN_TIMEOUT_MS);//设置超时时间，单位毫秒。
        // Every page event code and message is passed on unchanged; OneTapLoginController gives
        // meaning to codes 1, 2 and 8.
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                if (authResultListener != null) {
                    authResultListener.onAuthPageEvent(cmd, msg);
                }
            }
        });

        // The same 15000 ms limit is used here and in the settings. The pre-login result code is
        // not inspected: whatever it is, the authorization page is launched with the settings
        // prepared above.
        JVerificationInterface.preLogin(context, PRELOGIN_TIMEOUT_MS, new PreLoginListener() {
            @Override
            public void onResult(int code, String message) {
                startLoginAuth(settings);
            }
        });
    }

    /**
     * Only this verify code is treated as success; any other code goes to onAuthFailure.
     */
    private static final int CODE_LOGIN_SUCCESS = 6000;
    private static final int CODE_7000 = 7000;

    /**
     * 拉起授权页
     */
    private void startLoginAuth(LoginSettings settings) {
        // If no listener is set, the verify result is dropped.
        JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                if (authResultListener != null) {
                    if (code == CODE_LOGIN_SUCCESS) {
                        authResultListener.onAuthSuccess(code, content, operator);
                    } else {
                        authResultListener.onAuthFailure(code, content, operator);
                    }
                }
            }
        });
    }

    @SuppressLint("ShowToast")
    private JVerifyUIConfig buildUiConfig() {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();

        builder.setNavColor(ContextCompat.getColor(context, R.color.eb))
                .setNavTextBold(true)
                .setNavText("登录")
                .setNavTextSize(17)
                .setNavTextColor(ContextCompat.getColor(context, R.color.a4))
                .setNavReturnBtnHidden(true)//去掉 返回按钮
                .setStatusBarColorWithNav(true)
                .setStatusBarDarkMode(true);//状态栏

        //logo
        View view1 = LayoutInflater.from(context).inflate(R.layout.tq, null);
        // The header spans the full width with height from dimen bw and sits flush against the
        // top. It is added with the finish flag false and no click callback.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getDimenPx(R.dimen.bw));
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.setMargins(0, 0, 0, 0);
        view1.setLayoutParams(params1);
        builder.addCustomView(view1, false, null);

        builder
                .setLogoImgPath("pic_xdmlogo")
                .setLogoHeight(115)
                .setLogoWidth(79)
                .setLogoOffsetY(34);

        // Number, button, slogan and privacy text are placed around mid-screen using integer
        // division. For a height of 2400, the number field gets bottom offset 2400/2+56 = 1256,
        // the button 1144, the slogan 1112 and the privacy text Y offset 1200.
        int screnHigth = ScreenUtil.getScreenHeight(context);
        //手机号码
        builder
                .setNumberColor(ContextCompat.getColor(context, R.color.e4))
                .setNumberSize(18)
                .setNumberTextBold(true)
                .setNumberFieldOffsetBottomY(screnHigth / 2 + 56);

        //登录按钮
        builder.setLogBtnImgPath("shape_jiguang_verify_btn_checked_bg")
                .setLogBtnTextColor(ContextCompat.getColor(context, R.color.eb))
                .setLogBtnText("快捷登录")
                .setLogBtnTextSize(18)
                .setLogBtnHeight(44)
                .setLogBtnBottomOffsetY(screnHigth / 2 - 56);

        //slogan
        builder.setSloganTextColor(ContextCompat.getColor(context, R.color.e5))
                .setSloganTextSize(14)
                .setSloganBottomOffsetY(screnHigth / 2 - 88);

        // A square image of side ez with fd padding on every side, aligned to the bottom with a
        // bottom margin of dc.
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundResource(R.drawable.dg);
        imageView.setImageResource(R.drawable.so);
        imageView.setPadding(getDimenPx(R.dimen.fd), getDimenPx(R.dimen.fd), getDimenPx(R.dimen.fd), getDimenPx(R.dimen.fd));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.ez),
                getDimenPx(R.dimen.ez));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Left margin that centres a box of width e6. For example, a width of 1080 px and e6 of
        // 300 px give x = (1080 - 300) / 2 = 390.
        int x = (ScreenUtil.getScreenWidth(context) - getDimenPx(R.dimen.e6)) / 2;
        layoutParams1.setMargins(x, 0, 0, getDimenPx(R.dimen.dc));
        imageView.setLayoutParams(layoutParams1);
        // Tapping the image opens the regular login screen with the callback's own Context and
        // logs the other-login-method analytics event.
        builder.addCustomView(imageView, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                LoginRouter.openLogin(context, false, true);
                EventBuilder.create("account_yijianlogin_c")
                        .withType("登入")
                        .withLoginPlat("其他登录方式")
                        .send();
            }
        });

        View view = LayoutInflater.from(context).inflate(R.layout.tr, null);
        // The second bottom view is dc wide and ez tall. Its left margin of x + by places it to
        // the right of where the image starts, at the same bottom margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getDimenPx(R.dimen.dc), getDimenPx(R.dimen.ez));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        x = (ScreenUtil.getScreenWidth(context) - getDimenPx(R.dimen.e6)) / 2;
        layoutParams.setMargins(x + getDimenPx(R.dimen.by), 0, getDimenPx(R.dimen.cz), getDimenPx(R.dimen.dc));
        view.setLayoutParams(layoutParams);
        // Gives this view the same handler as the image, so both lead to the regular login and
        // send the same event.
        builder.addCustomView(view, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                LoginRouter.openLogin(context, false, true);
                EventBuilder.create("account_yijianlogin_c")
                        .withType("登入")
                        .withLoginPlat("其他登录方式")
                        .send();
            }
        });

        //隐私条款
        builder.setAppPrivacyColor(ContextCompat.getColor(context, R.color.e5), ContextCompat.getColor(context, R.color.e7))
                .setAppPrivacyOne("《用户协议》", UserApi.getAgreementUrl())
                .setAppPrivacyTwo("《隐私政策》", UserApi.getPrivacyPolicyUrl())
                .setPrivacyText("已阅读并同意", "、", "、", null)
                .setPrivacyTextSize(14)
                .setPrivacyWithBookTitleMark(true)
                .setPrivacyCheckboxInCenter(true)
                .setPrivacyCheckboxSize(20)
                .setCheckedImgPath("jiguang_verify_privacy_checked")
                .setUncheckedImgPath("jiguang_verify_privacy_unchecked")
                .setPrivacyOffsetX(25)
                .setPrivacyOffsetY(screnHigth / 2);
        // The toast is created once here and handed to the SDK to show as its hint.
        builder.enableHintToast(true, Toast.makeText(context, R.string.n4, Toast.LENGTH_SHORT));

        //隐私条款页------------------------------------------------------------------------------------------
        View view2 = LayoutInflater.from(context).inflate(R.layout.tp, null);

        // Wrap width and full height for the view used as the privacy page's return button.
        RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view2.setLayoutParams(paramsRel);
        builder.setPrivacyStatusBarColorWithNav(true)
                .setPrivacyStatusBarDarkMode(true).setPrivacyNavTitleTextSize(17)
                .setPrivacyNavTitleTextBold(true)
                .setPrivacyNavColor(ContextCompat.getColor(context, R.color.eb))
                .setPrivacyNavTitleTextColor(ContextCompat.getColor(context, R.color.a4))
                .setPrivacyNavReturnBtn(view2)
                .setAppPrivacyNavTitle1("用户协议")
                .setAppPrivacyNavTitle2("隐私政策");


        builder.setNeedStartAnim(true).setNeedCloseAnim(true);
        return builder.build();
    }

    /**
     * The float dimension is truncated toward zero when cast, so 12.75 px becomes 12.
     */
    private int getDimenPx(int dimenId) {
        return (int) CommonApp.getInstance().getResources().getDimension(dimenId);
    }
}
