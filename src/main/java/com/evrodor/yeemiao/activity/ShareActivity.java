/*
 * Lets the user share a title, text, link and image to WeChat, WeChat Moments, QQ or Sina Weibo
 * through the social SDK. onCreate sets the layout, obtains the SDK service and wires the buttons.
 * A click maps the button's view id to a SharePlatform and calls startShare, which subclasses
 * override. Subclasses then call doShare, which registers the platform's handler, sets the content
 * and posts it. Each completion callback ends in recordShareCountAndClose, and login flows started
 * by the SDK report back through onActivityResult.
 */
package com.evrodor.yeemiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.util.PackageUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareActivity extends BaseActivity {

    /**
     * Extra keys for the share title, text, link and image address; DESCRIPTOR instead names the
     * SDK service instance obtained in initUmengSDK.
     */
    public static final String SHARE_TITLE = "share_title";
    public static final String DESCRIPTOR = "com.evrodor.yeemiao.share";
    public static final String SHARE_CONTENT = "share_content";
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_IMAGE_URL = "share_image_url";

    /**
     * Platforms offered by the buttons; each value matches the platform code passed to
     * recordShareCountAndClose, e.g. FRIEND is 3 both here and in the Moments callback.
     */
    public enum SharePlatform {
        WECHAT(1), SINA(2), FRIEND(3), QQ(4);
        private int _value;

        private SharePlatform(final int value) {
            _value = value;
        }

        public int value() {
            return _value;
        }

        /**
         * Inverse of value(): 1 to 4 map to WECHAT, SINA, FRIEND and QQ; any other number, such as
         * 0 or 5, yields null.
         */
        public static SharePlatform convert(final int value) {
            return value == 1 ? WECHAT : (value == 2 ? SINA : (value == 3) ? FRIEND : (value == 4 ? QQ : null));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getShareContentView());

        initUmengSDK();
        initViews();
    }

    /**
     * Layout used by onCreate; a subclass may return another layout, but it must still contain the
     * five button ids looked up in initViews, or setting their listeners throws a
     * NullPointerException.
     */
    protected int getShareContentView() {
        return R.layout.activity_share_layout;
    }

    /**
     * Fetches the SDK service under DESCRIPTOR and turns off its own toasts; this must run before
     * any doShare or onActivityResult call, since both dereference mController.
     */
    private void initUmengSDK() {
        mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
        mController.getConfig().closeToast();
    }

    private void initViews() {
        mShareCancelView = findViewById(R.id.cancel_btn);
        mShareFriendView = findViewById(R.id.share_friend_btn);
        mShareWeixinView = findViewById(R.id.share_wechat_btn);
        mShareQQView = findViewById(R.id.share_qq_btn);
        mShareWeiboView = findViewById(R.id.share_sina_btn);

        addEventListeners();
    }

    /**
     * Cancel only closes the activity; the four platform buttons share one listener that tells
     * them apart by view id.
     */
    private void addEventListeners() {
        mShareCancelView.setOnClickListener(onCancel);
        mShareFriendView.setOnClickListener(onShare);
        mShareWeixinView.setOnClickListener(onShare);
        mShareQQView.setOnClickListener(onShare);
        mShareWeiboView.setOnClickListener(onShare);
    }

    /**
     * 微信的 appID
     */
    protected String wx_appID = "YOUR_WX_APP_ID";

    /**
     * 微信的appSecret
     */
    protected String wx_appSecret = "YOUR_WX_APP_SECRET";

    /**
     * Set in initUmengSDK during onCreate and null before that.
     */
    protected UMSocialService mController = null;
    protected String path;

    // Views
    protected View mShareCancelView;
    protected View mShareFriendView;
    protected View mShareWeixinView;
    protected View mShareQQView;
    protected View mShareWeiboView;

    /**
     * 子类重写这个方法来实现分享的逻辑
     */
    protected void startShare(final SharePlatform platform) {

    }

    /**
     * Shares without a custom image, so the five-argument form falls back to the app icon.
     */
    protected void doShare(final SharePlatform platform, final String shareUrl, final String title, final String content) {
        doShare(platform, shareUrl, title, content, null);
    }

    /**
     * 分享到友盟
     */
    protected void doShare(final SharePlatform platform, final String shareUrl, final String title, final String content, Bitmap bmp) {
        // Null means no image was supplied; the app icon resource is decoded instead, so every
        // platform receives an image.
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.rect_app_icon);
        }

        final UMImage image = new UMImage(this, bmp);

        // Clears the listeners held in the service's config before this share registers its own
        // callback.
        mController.getConfig().cleanListeners();

        switch (platform) {
            // Moments share: the WeChat handler is switched to circle mode before it is
            // registered, the post targets WEIXIN_CIRCLE, and completion records code 3.
            case FRIEND:
                final UMWXHandler weChatCircleHandler = new UMWXHandler(this, wx_appID, wx_appSecret);
                weChatCircleHandler.setToCircle(true);
                weChatCircleHandler.addToSocialSDK();

                final CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setTitle(title);
                circleMedia.setShareContent(content);
                circleMedia.setShareImage(image);
                circleMedia.setTargetUrl(shareUrl);
                mController.setShareMedia(circleMedia);
                mController.postShare(ShareActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(final SHARE_MEDIA platform, final int stCode, final SocializeEntity entity) {
                        // 分享到微信朋友圈
                        recordShareCountAndClose(3, shareUrl);
                    }
                });
                break;
            // Plain WeChat chat share, posted to WEIXIN and recorded with code 1 on completion.
            case WECHAT:
                final UMWXHandler weChatHandler = new UMWXHandler(this, wx_appID, wx_appSecret);
                weChatHandler.addToSocialSDK();
                weChatHandler.setToCircle(false);
                final WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setTitle(title);
                weixinContent.setShareContent(content);
                weixinContent.setShareImage(image);
                weixinContent.setTargetUrl(shareUrl);
                mController.setShareMedia(weixinContent);
                mController.postShare(ShareActivity.this, SHARE_MEDIA.WEIXIN, new SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(final SHARE_MEDIA platform, final int stCode, final SocializeEntity entity) {
                        // 分享到微信
                        recordShareCountAndClose(1, shareUrl);
                    }
                });

                break;
            case QQ:

                // Without the mobile QQ package installed, no share is attempted; the user only
                // sees a toast and the activity stays open.
                if (PackageUtil.isAppInstalled("com.tencent.mobileqq")) {
                    final UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                    qqSsoHandler.addToSocialSDK();

                    QQShareContent qqShareContent = new QQShareContent();
                    qqShareContent.setTitle(title);
                    qqShareContent.setShareContent(content);
                    qqShareContent.setShareImage(image);
                    qqShareContent.setTargetUrl(shareUrl);
                    mController.setShareMedia(qqShareContent);
                    // QQ goes through mController.directShare, while the other platforms use mController.postShare.
                    mController.directShare(ShareActivity.this, SHARE_MEDIA.QQ, new SnsPostListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(final SHARE_MEDIA platform, final int stCode, final SocializeEntity entity) {
                            // 分享QQ 成功
                            recordShareCountAndClose(4, shareUrl);
                        }
                    });
                } else {
                    ToastUtils.show("您还没有安装手机QQ");
                }


                break;
            case SINA:
                final SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
                sinaSsoHandler.addToSocialSDK();

                final SinaShareContent sinaContent = new SinaShareContent();
                sinaContent.setTitle(title);
                // Weibo carries the link inside the text: the link is appended with no separator,
                // so content "Look" and link "L" become "LookL".
                sinaContent.setShareContent(content + shareUrl);
                sinaContent.setShareImage(image);
                sinaContent.setTargetUrl(shareUrl);

                mController.setShareMedia(sinaContent);

                mController.postShare(ShareActivity.this, SHARE_MEDIA.SINA, new SnsPostListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(final SHARE_MEDIA platform, final int stCode, final SocializeEntity entity) {
                        // Code 2 marks a completed Weibo share.
                        recordShareCountAndClose(2, shareUrl);
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * 调用这个方法来结束分享
     */
    public void recordShareCountAndClose(final int platformCode, final String url) {
        // Reports RESULT_OK to the caller and closes the share screen; every platform's completion
        // callback in doShare ends here.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Closing without sharing leaves the result at Android's default, RESULT_CANCELED.
     */
    private OnClickListener onCancel = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            finish();
        }
    };

    /**
     * Maps the clicked button's id to a SharePlatform and hands it to startShare, so the subclass
     * decides how sharing proceeds.
     */
    private OnClickListener onShare = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            SharePlatform platform = null;
            switch (v.getId()) {
                case R.id.share_friend_btn:
                    platform = SharePlatform.FRIEND;
                    break;

                case R.id.share_wechat_btn:
                    platform = SharePlatform.WECHAT;
                    break;

                case R.id.share_qq_btn:
                    platform = SharePlatform.QQ;
                    break;

                case R.id.share_sina_btn:
                    platform = SharePlatform.SINA;
                    break;

                default:
                    break;
            }
            startShare(platform);

        }
    };

    protected boolean cancle = false;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // SDK logins such as the Weibo SSO flow return here; the request code selects the matching
        // handler, and codes with no handler are ignored.
        final UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancle = true;
    }
}
