/*
 * Hosts an external web page in an MWebView under a title bar, set up from intent extras for the
 * URL, title, share text and image, cache policy and share button. Page events from the view
 * toggle the close button and report title changes. Share requests from the page and from the
 * title bar share button both end in shareContent, which tags the URL with the user id and opens
 * the share screen. The web view is torn down once, at pause when finishing or at destroy, and the
 * destroyed flag prevents a second teardown. Back navigation walks the web history before leaving
 * the activity.
 */
package com.evrodor.module.base.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.evrodor.common.util.ActivityStack;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.widget.jsbridge.BooleanCallback;
import com.evrodor.module.base.widget.jsbridge.JsBridgeParams;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 外部网页 HTML Activity 容器
 */
public class WebActivity extends ActionBarActivity implements BooleanCallback {

    /**
     * 内容地址 key
     */
    public static final String EXTRA_URL = "html_Url";

    /**
     * 界面标题 key
     */
    public static final String EXTRA_TITLE = "html_Title";
    /**
     * 统计Name key
     */
    public static final String EXTRA_NAME = "html_Name";
    /**
     * 主题 key
     */
    public static final String EXTRA_TOPIC = "html_topic";
    /**
     * 分享简介 key
     */
    public static final String EXTRA_INTRO = "html_Intro";
    /**
     * 分享图标 key
     */
    public static final String EXTRA_SHARE_IMAGE = "html_Share_Image";

    /**
     * When true, the page loads with LOAD_NO_CACHE instead of LOAD_DEFAULT.
     */
    public static final String EXTRA_IS_ACTIVITY = "is_activity";
    /**
     * 是否显示分享按钮 key
     */
    public static final String EXTRA_SHOW_SHARE_BUTTON = "show_share_button";

    protected MWebView webView;

    /**
     * URL last passed to loadUrl, used as the fallback share link.
     */
    private String url;
    protected String title;
    protected String topic;
    protected String intro;
    protected String shareImage;

    /**
     * Set after the web view is torn down so that dismissLoading does its cleanup at most once.
     */
    protected boolean destroyed;

    private ActionButton shareButton;

    protected EmptyView emptyView;

    protected View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The page's checkNewShareFn decides first. If the JS call succeeded and did not
            // return the string "false", the page handles sharing itself and nothing more happens
            // here.
            webView.callJsWithArgs("checkNewShareFn", new MWebView.JsResultCallback() {
                @Override
                public void onResult(String p_name, String result, boolean ret) {
                    if (ret && !"false".equals(result)) {
                        return;
                    }
                    // Otherwise, bridge share data with a non-empty key is used, its fields passed
                    // in order as link, title, intro, image and callback. Without such data, the
                    // intent's URL, topic, intro and image are shared.
                    JsBridgeParams shareInfo = webView.getJsShareInfo();
                    if (shareInfo != null && !TextUtils.isEmpty(shareInfo.key)) {
                        shareContent(shareInfo.key, shareInfo.bridgeName, shareInfo.funcName, shareInfo.funcParams, shareInfo.content);
                    } else {
                        shareContent(url, topic, intro, shareImage, getTitleHelper().build());
                    }
                }
            }, new Object[0]);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarStyle(this, Color.WHITE, true);
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        topic = intent.getStringExtra(EXTRA_TOPIC);
        intro = intent.getStringExtra(EXTRA_INTRO);
        shareImage = intent.getStringExtra(EXTRA_SHARE_IMAGE);
        if (intent.hasExtra(EXTRA_NAME)) {
            // The stats name becomes the event id of the page event.
            trackEvent(intent.getStringExtra(EXTRA_NAME), null, null);
        }
        setContentView(getLayoutId());
        initWebView(savedInstanceState);
    }

    protected void initWebView(Bundle savedInstanceState) {
        emptyView = (EmptyView) findViewById(R.id.mt);
        webView = (MWebView) findViewById(R.id.ap8);
        webView.setPath(getTitleHelper());
        webView.setEmptyView(emptyView);
        webView.setProgressBar((ProgressBar) findViewById(R.id.a54));
        //分享
        webView.setShareListener(new MWebView.ShareListener() {
            @Override
            public void onShare(String url, String title, String intro, String image, String jsCallbackFuncName) {
                shareContent(url, title, intro, image, jsCallbackFuncName);
            }
        });

        //状态监听
        webView.addWebEventListener(new WebCaptureAdapter() {
            @Override
            public void onFailed(int code) {
                super.onFailed(code);
                // Only positive error codes update the close button, which is shown when there is
                // history to go back to.
                if (code > 0 && webView != null) {
                    if (webView.canGoBack()) {
                        getTitleBar().showCloseButton();
                    } else {
                        getTitleBar().hideCloseButton();
                    }
                }
            }

            @Override
            public void onScanned(String url) {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        getTitleBar().showCloseButton();
                    } else {
                        getTitleBar().hideCloseButton();
                    }
                }
            }

            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                onPageTitleChanged(url);
            }
        });
        if (getIntent().getBooleanExtra(WebActivity.EXTRA_IS_ACTIVITY, false)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        setTitle(title);
        // Loading starts last, so all listeners, the cache mode and the title are in place first.
        loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }


    protected int getLayoutId() {
        return R.layout.dt;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            webView.notifyStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tearing down at pause when finishing releases the web view before onDestroy, whose call
        // then returns at once.
        if (isFinishing()) {
            dismissLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    protected void dismissLoading() {
        if (destroyed) {
            return;
        }
        if (webView != null) {
            // Child views are removed before the web view is destroyed.
            webView.removeAllViews();
            webView.destroy();
        }
        super.hideLoading();
        destroyed = true;
    }

    protected void loadUrl(String path) {
        url = path;
        Map<String, String> headers = new HashMap<String, String>(1);
        // Every load sends the header xdm with the value android.
        headers.put("xdm", "android");
        webView.loadUrl(path, headers);
        // The share button is added only for a non-empty path and only when the intent asks for
        // it.
        if (!TextUtils.isEmpty(path) && getIntent().getBooleanExtra(EXTRA_SHOW_SHARE_BUTTON, false)) {
            onResult(true);
        }
    }

    @Override
    public void onResult(Boolean result) {
        // A null result counts as false. The button is created the first time it is shown and
        // afterwards only switched between visible and gone.
        if (result != null && result) {
            if (shareButton == null) {
                shareButton = addButton(new ActionBarHost.ButtonConfig(R.drawable.ok, shareClickListener));
            } else {
                shareButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分享
     */
    protected void shareContent(String url, String title, String intro, String imgUrl, String jsCallbackFuncName) {
        // A blank title falls back to the activity title, and a blank intro to a single space.
        String titleMsg = TextUtils.isEmpty(title) ? this.title : title;
        String subTitle = TextUtils.isEmpty(intro) ? " " : intro;
        //对url做处理：要给url加上需要的参数。
        if (url.contains("?")) {
            // The user id is appended as t, with platform=2 and source=shared, joined with & when
            // a query already exists. For user 42, page?id=7 becomes
            // page?id=7&t=42&platform=2&source=shared, and page becomes
            // page?t=42&platform=2&source=shared.
            url = String.format(Locale.CHINESE, "%1$s&t=%2$s&platform=2&source=shared", url, String.valueOf(AccountManager.getInstance().getUser().getUserId()));
        } else {
            url = String.format(Locale.CHINESE, "%1$s?t=%2$s&platform=2&source=shared", url, String.valueOf(AccountManager.getInstance().getUser().getUserId()));
        }
        ShareActivity.startShare(this, new int[]{1, 3, 4, 2, 5}, titleMsg, subTitle, url, imgUrl);
    }


    protected void onPageTitleChanged(String url) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results arrive under request code 12001 with extras for type, platform name and
        // completion. Every result, this one included, is also passed on to the web view.
        if (requestCode == 12001 && resultCode == RESULT_OK && data != null) {
            int shareType = data.getIntExtra("share_type", -1);
            String name = data.getStringExtra("share_platform_name");
            boolean complete = data.getBooleanExtra("share_complete", false);
            onShareResult(shareType, name, complete);
        }
        webView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 分享回调
     *
     * @param shareType 分享渠道
     * @param name      分享渠道名字
     * @param complete  是否成功
     */
    protected void onShareResult(int shareType, String name, boolean complete) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so that permission requests started from the page can complete.
        webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the page history, and reaches the default handling only
        // when there is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            ActivityStack stack = getAppService();
            if (stack != null) {
                // When the stack from getAppService holds a single entry, handleExit runs instead
                // of the default back behavior.
                if (stack.size() == 1) {
                    handleExit();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected FrameLayout.LayoutParams createPlayerParams() {
        // Adds a bottom margin, taken from a dimension resource, to the params built by the
        // parent.
        return applyBottomMargin(super.createPlayerParams(), (int) getResources().getDimension(R.dimen.cg));
    }
}
