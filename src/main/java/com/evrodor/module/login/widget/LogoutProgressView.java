/*
 * Logout step for an account bound to a third-party platform. bindShare shows the platform icon,
 * name and nickname, and the submit button calls ShareManager.deleteAuth for that platform with
 * the shared shareCallback. That callback shows loading on start. In onAuthSuccess it sends
 * shareType with the returned openId, uid and token to AccountManager.sendVerifyCodeForAccount and
 * tells the LogoutProgressListener on success. onResult hides loading and, on failure, shows a
 * toast specific to the platform. The context is cast to Activity and to BaseActivity, so the view
 * must be hosted in one.
 */
package com.evrodor.module.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.LinearLayout;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.CircleImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LogoutProgressView extends LinearLayout implements View.OnClickListener {

    private CircleImageView iconView;
    private TextView nameText;
    private TextView detailText;
    /**
     * Set by bindShare. The values 2, 3 and 4 map to SHARE_MEDIA SINA, WEIXIN and QQ; any other
     * value, including the default 0, makes submit do nothing.
     */
    private int shareType;
    private LogoutProgressListener finishListener;

    public LogoutProgressView(Context context) {
        super(context);
        init();
    }

    public LogoutProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LogoutProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.r5, this);
        nameText = (TextView) findViewById(R.id.ag5);
        iconView = (CircleImageView) findViewById(R.id.ag4);
        detailText = (TextView) findViewById(R.id.ani);
        RoundRectTextView submitButton = (RoundRectTextView) findViewById(R.id.a10);
        findViewById(R.id.dg).setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nameText.setOnClickListener(this);
    }

    /**
     * An unknown type leaves the icon and name as the layout had them, but the type is still
     * stored and the nickname still shown.
     */
    public void bindShare(int type, String nickName) {
        switch (type) {
            case 2:
                iconView.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.sina));
                iconView.setBackgroundColor(0xFFEA5042);
                nameText.setText("新浪微博");
                break;
            case 3:
                iconView.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.so));
                iconView.setBackgroundColor(0xFF7ED321);
                nameText.setText("微信");
                break;
            case 4:
                iconView.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.r9));
                iconView.setBackgroundColor(0xFF4AB2F6);
                nameText.setText("QQ");
                break;
            default:
                break;
        }
        shareType = type;
        detailText.setText(nickName);


    }

    public void setLogoutFinishListener(LogoutProgressListener listener) {
        finishListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dg:
                LoginRouter.openLogoutGuide(getContext());
                break;
            case R.id.a10:
                // Must use the same numbering as bindShare. shareCallback is a field, so it reads
                // shareType and finishListener when it fires rather than when deleteAuth is
                // called.
                switch (shareType) {
                    case 2:
                        ShareManager.getInstance().deleteAuth((Activity) getContext(), SHARE_MEDIA.SINA, shareCallback);
                        break;
                    case 3:
                        ShareManager.getInstance().deleteAuth((Activity) getContext(), SHARE_MEDIA.WEIXIN, shareCallback);
                        break;
                    case 4:
                        ShareManager.getInstance().deleteAuth((Activity) getContext(), SHARE_MEDIA.QQ, shareCallback);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    ShareManager.ShareCallback shareCallback = new ShareManager.ShareCallback() {

        @Override
        public void onStart() {
            ((BaseActivity) getContext()).showLoading();
        }

        @Override
        public void onAuthSuccess(String token, String openId, String uid, String screenName, SHARE_MEDIA platform) {
            ((BaseActivity) getContext()).showLoading();
            // Loading stays visible until this request answers. Success hides it before telling
            // the listener; failure hides it after showing the returned message.
            AccountManager.getInstance().sendVerifyCodeForAccount(shareType, openId, uid, token, new ResultCallback<Void>() {
                @Override
                public void onSuccess(int resultCode, Void response, boolean byCache) {
                    ((BaseActivity) getContext()).hideLoading();
                    if (finishListener != null) {
                        finishListener.onFinished();
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtils.showToast(msg);
                    ((BaseActivity) getContext()).hideLoading();
                }
            });
        }

        @Override
        public void onResult(SHARE_MEDIA platform, boolean success) {
            ((BaseActivity) getContext()).hideLoading();
            // Only a failed result gives feedback, with a separate string for QQ, WEIXIN and SINA;
            // other platforms fail silently and a success just hides loading.
            if (!success) {
                if (platform == SHARE_MEDIA.QQ) {
                    ToastUtils.showToast(R.string.nj);
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    ToastUtils.showToast(R.string.si);
                } else if (platform == SHARE_MEDIA.SINA) {
                    ToastUtils.showToast(R.string.p5);
                }
            }
        }
    };

    /**
     * Called once for each successful sendVerifyCodeForAccount response.
     */
    public interface LogoutProgressListener {
        void onFinished();
    }
}
