package com.evrodor.module.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.download.DownloadManager;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiSigner;
import com.evrodor.module.base.api.response.TokenResponse;
import com.evrodor.module.base.api.response.result.URLValidateResult;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.event.PayResultEvent;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.area.AreaManager;
import com.evrodor.module.base.model.service.authorize.UrlAuthService;
import com.evrodor.module.base.model.service.client.ClientInfoProvider;
import com.evrodor.module.base.model.service.location.AreaSearchEvents;
import com.evrodor.module.base.model.service.pay.PayService;
import com.evrodor.module.base.model.service.social.SocialService;
import com.evrodor.module.base.model.service.token.TokenService;
import com.evrodor.module.base.model.service.user.ChildManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.navigation.PageNavigator;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.base.util.UrlHelper;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持与H5页面交互的WebView
 */
public class MWebView extends WebView {

    /**
     * JS Interface的name
     */
    protected static final String JS_BRIDGE_NAME = "";
    protected static final String PLACEHOLDER_CODE = "";
    /**
     * 获取用户客户端信息
     */
    protected static final String ACTION_GET_CLIENT_INFO = "00001";
    /**
     * 获取用户登录信息
     */
    protected static final String ACTION_GET_USER_INFO = "00002";
    /**
     * 获取当前网络状态
     */
    protected static final String ACTION_GET_NETWORK_TYPE = "00003";
    /**
     * 获取用户定位信息
     */
    protected static final String ACTION_GET_LOCATION = "00004";
    protected static final String EMPTY_CODE = "";
    /**
     * 设置分享信息并显示分享窗口
     */
    protected static final String ACTION_SET_SHARE_INFO = "00006";
    /**
     * 显示弹窗
     */
    protected static final String ACTION_SHOW_DIALOG = "00007";
    /**
     * 打开新页面
     */
    protected static final String ACTION_OPEN_PAGE = "00008";
    /**
     * 设置标题栏
     */
    protected static final String ACTION_SET_TITLE_BAR = "00009";
    /**
     * 自定义事件统计
     */
    protected static final String ACTION_LOG_EVENT = "00010";
    /**
     * 获取当前宝宝及所在地区信息
     */
    protected static final String ACTION_GET_CURRENT_REGION = "00011";
    /**
     * 设置分享按钮显隐
     */
    protected static final String ACTION_SET_SHARE_BUTTON_VISIBLE = "00012";

    /**
     * 打开资讯
     */
    protected static final String ACTION_OPEN_ARTICLE = "10001";
    /**
     * 打开分类详情页
     */
    protected static final String ACTION_OPEN_CATEGORY = "10002";
    /**
     * 打开评论页
     */
    protected static final String ACTION_OPEN_ARTICLE_COMMENTS = "10003";

    /**
     * 注册页面恢复时的回调
     */
    protected static final String ACTION_REGISTER_RESUME_CALLBACK = "20000";
    /**
     * 调用支付宝支付
     */
    protected static final String ACTION_ALIPAY_PAY = "20001";
    /**
     * 调用微信支付
     */
    protected static final String ACTION_WECHAT_PAY = "20002";
    /**
     * 请求授权
     */
    protected static final String ACTION_AUTHORIZE = "20003";
    /**
     * 获取微信openId
     */
    protected static final String ACTION_WECHAT_LOGIN = "20004";
    /**
     * 上次加载的url
     */
    private String lastUrl;
    /**
     * 页面是否加载失败
     */
    protected boolean loadFailed = false;
    /**
     * 无数据或加载失败时的提示文字
     */
    private String noDataPrompt;
    /**
     * 空视图对象
     */
    private EmptyView emptyView;
    /**
     * 进度条对象
     */
    protected ProgressBar progressBar;
    /**
     * 等待JS返回结果的回调
     */
    private ConcurrentHashMap<String, JsResultCallback> jsCallbacks;
    /**
     * 等待JS返回结果的超时任务
     */
    private ConcurrentHashMap<String, Runnable> jsTimeoutTasks;
    /**
     * 分享信息对象
     */
    private JsShareInfo shareInfo = null;
    /**
     * 滚动监听
     */
    private ScrollListener scrollListener;
    /**
     * 分享回调
     */
    private ShareListener shareListener;
    /**
     * 分享按钮可见性监听
     */
    private ResultCallback<Boolean> showShareButtonCallback;
    /**
     * 监听webview
     */
    private WebViewListener webViewListener;
    /**
     * 等待Resume的回调
     */
    private String pendingResumeCallback;
    /**
     * 等待支付的回调
     */
    private String pendingPayCallback;
    /**
     * 选择图片的时候，等待回调
     */
    private String pendingPhotoCallback;

    /**
     * Each constructor loads the network-unavailable prompt before initWebSettings, so showNoData
     * and showLoadError have text even if setNoDataPromptStr is never called. The same
     * initialisation then installs the WebViewClient, chrome client, bridge and long-press
     * handler.
     */
    public MWebView(Context context) {
        super(context);
        noDataPrompt = getResources().getString(R.string.network_unavailable);
        initWebSettings();
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        noDataPrompt = getResources().getString(R.string.network_unavailable);
        initWebSettings();
    }

    public MWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noDataPrompt = getResources().getString(R.string.network_unavailable);
        initWebSettings();
    }

    /**
     * Only usable from Lollipop on, because the four-argument super constructor exists only from
     * that API level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        noDataPrompt = getResources().getString(R.string.network_unavailable);
        initWebSettings();
    }

    public MWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        noDataPrompt = getResources().getString(R.string.network_unavailable);
        initWebSettings();
    }

    /**
     * The empty view is optional; every method that uses it checks for null first, so leaving it
     * unset only skips the overlay.
     */
    public void setEmptyView(EmptyView view) {
        this.emptyView = view;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * The bar is hidden at once; onProgressUpdate shows it again for any progress below 100.
     * Passing null just detaches it, because every use checks for null.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (this.progressBar != null) {
            this.progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume callback is not cleared after it fires. The page's function therefore runs
        // with an empty JSON object on every resume until the page turns it off through
        // ACTION_REGISTER_RESUME_CALLBACK.
        if (pendingResumeCallback != null) {
            callJs(pendingResumeCallback, "{}");
        }
    }

    @Override
    public void destroy() {
        // EventBus registration happens only when a payment action starts. Unregistering here
        // keeps onPayResult from reaching a destroyed view, and the isRegistered check skips views
        // that never started a payment.
        super.destroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Installed first by initWebSettings. It sends page completion to onPageFinished2 and errors
     * to showLoadError, so load state is tracked in one place, and it decides which navigations
     * leave the WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Page state is handled in onPageFinished2 so that subclasses and direct callers share
            // the same finish logic.
            onPageFinished2(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Passes the failing URL on. showLoadError sets loadFailed only when that URL equals
            // lastUrl, but it shows the error view either way.
            showLoadError(failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. URLs ending in .apk
            // skip both checks and return false, so the WebView handles them itself; any resulting
            // download goes to ApkDownloadListener.
            boolean overrideUrl = false;
            if (!url.endsWith(".apk")) {
                // App URLs open a native screen tagged with the WEB source. Loading is cancelled,
                // so the page stays where it was.
                if (UrlHelper.isAppUrl(url)) {
                    // 应用内可处理的地址，交给本地解析处理
                    UrlHelper.openAppUrl(getContext(), url, "WEB", false);
                    overrideUrl = true;
                } else if (!UrlHelper.isDefaultScheme(url)) {
                    // 非默认协议的地址交给系统处理，并拦截加载
                    try {
                        // Any other non-default scheme goes to whichever app handles ACTION_VIEW.
                        // A missing handler is only logged, and loading is still cancelled, so the
                        // WebView never tries to load the unknown scheme.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    overrideUrl = true;
                }
            }
            return overrideUrl;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On newer platforms this overload is called in place of the String one. The token
            // header is added to the request's header map for listed hosts before delegating.
            if (request != null) {
                Uri url = request.getUrl();
                if (url != null && isTrustedHost(url.getHost())) {
                    Map<String, String> headers = request.getRequestHeaders();
                    addAuthHeaders(headers);
                }
            }
            // The platform's default WebViewClient forwards this call to the String overload with
            // the request URL, so the app-URL and scheme routing above still applies.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error aborts that load. The error view is not shown from here, so the page
            // simply stops loading the affected resource.
            handler.cancel();
        }
    };

    /**
     * Matches substrings of the host against a fixed list of fragments. A null host, as from a URL
     * without an authority part, gives false. Used for in-page navigations and for loadUrl with
     * headers.
     */
    private boolean isTrustedHost(String host) {
        return host != null && (host.contains("") || host.contains("evrodor.com") || host.contains("") || host.contains("") || host.contains("evrodor.net"));
    }

    /**
     * An existing xdmToken is left untouched, so a token the caller supplied wins. Otherwise the
     * current user's token from ChildManager at the moment of the load is used.
     */
    private void addAuthHeaders(Map<String, String> headers) {
        if (headers != null && !headers.containsKey("xdmToken")) {
            // 添加token
            headers.put("xdmToken", ChildManager.getInstance().getUser().getToken());
        }
    }

    /**
     * webView加载的百分比
     *
     * @param newProgress 新数值
     */
    public void onProgressUpdate(int newProgress) {
        // Progress 100 means the load is finished, so the bar hides. Any other value shows the bar
        // at that value; for example 35 shows the bar at 35. The listener receives every value,
        // including 100.
        if (progressBar != null) {
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
        if (webViewListener != null) {
            webViewListener.onProgressChanged2(newProgress);
        }
    }

    /**
     * Listeners hear onRetry before anything changes. loadFailed is cleared first, so the next
     * onPageFinished2 does not blank the page again.
     */
    public void retry() {
        if (webViewListener != null) {
            webViewListener.onRetry();
        }
        loadFailed = false;
        String url = getUrl();
        // The guard looks at the WebView's current URL, or at lastUrl when there is none. If that
        // is empty, the error is shown again instead of reloading.
        if (!TextUtils.isEmpty(url == null ? lastUrl : url)) {
            // Passing true also clears disk files, so resources are fetched again rather than
            // taken from the cache.
            clearCache(true);
            // The reload of lastUrl goes through the one-argument loadUrl. That path applies no
            // same-URL check, adds no token header and leaves lastUrl unchanged.
            loadUrl(lastUrl);
            if (emptyView != null) {
                emptyView.setBackgroundColor(Color.TRANSPARENT);
                emptyView.hide();
            }
        } else {
            showLoadError(lastUrl);
        }
    }

    /**
     * Called before each header load that is not skipped. It clears the failure flag, hides the
     * overlay, and tells the listener that a load is starting.
     */
    public void resetLoadState() {
        loadFailed = false;
        if (emptyView != null) {
            emptyView.setBackgroundColor(Color.TRANSPARENT);
            emptyView.hide();
        }
        if (webViewListener != null) {
            webViewListener.onLoadStart();
        }
    }

    public void onPageFinished2(String url) {
        // After a failed load, whatever content finished loading is wiped, so only the error view
        // remains visible.
        if (loadFailed) {
            // 加载url失败，把页面置空
            loadUrl("javascript:document.body.innerHTML=\"\";");
        } else if (lastUrl != null && lastUrl.equals(url)) {
            if (emptyView != null) {
                emptyView.hide();
            }
            if (webViewListener != null) {
                webViewListener.onPageFinished3(url);
            }
        }
    }

    public void setNoDataPromptStr(String str) {
        noDataPrompt = str;
    }

    /**
     * Reached from loadUrl when the URL is empty. It blanks the page and puts a white empty view
     * with the prompt over it; the listener is told even when no empty view is set.
     */
    public void showNoData() {
        if (emptyView != null) {
            loadUrl("javascript:document.body.innerHTML=\"\";");
            emptyView.setBackgroundColor(Color.WHITE);
            emptyView.setEmptyStatus(noDataPrompt);
        }
        if (webViewListener != null) {
            webViewListener.onNoData();
        }
    }

    /**
     * The failure flag is set only when the error belongs to the URL most recently requested.
     * Errors for other URLs still show the error view and blank the page, but they do not make
     * onPageFinished2 blank the next finished page.
     */
    public void showLoadError(String failingUrl) {
        if (lastUrl != null && lastUrl.equals(failingUrl)) {
            loadFailed = true;
        }
        if (emptyView != null) {
            emptyView.setBackgroundColor(Color.WHITE);
            // The retry button is wired to retryClickListener, which runs retry.
            emptyView.setErrorStatus(R.drawable.baby_cry, noDataPrompt, "", retryClickListener);
        }
        // Blanking the body keeps partial content from showing behind or after the error view.
        loadUrl("javascript:document.body.innerHTML=\"\";");
        if (webViewListener != null) {
            webViewListener.onLoadError(failingUrl);
        }
    }

    protected View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            retry();
        }
    };

    @Override
    public void loadUrl(String url) {
        if (UrlHelper.isAppUrl(url)) {
            UrlHelper.openAppUrl(getContext(), url, "WEB", false);
            // For app URLs, the hosting screen is closed only when it is a WebActivity. The header
            // overload closes any Activity.
            if (getContext() instanceof WebActivity) {
                ((Activity) getContext()).finish();
            }
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (UrlHelper.isAppUrl(url)) {
            UrlHelper.openAppUrl(getContext(), url, "WEB", false);
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                // Repeating the current URL does nothing. For example, calling this twice with the
                // same URL loads once; retry gets around this by using the one-argument overload.
                if (url.equals(lastUrl)) {
                    //相同的url不重新加载
                    return;
                }
                resetLoadState();
                try {
                    if (isTrustedHost(new URL(url).getHost())) {
                        if (additionalHttpHeaders == null) {
                            // A new map is needed because callers may pass null. A map the caller
                            // does pass is changed in place by addAuthHeaders.
                            additionalHttpHeaders = new HashMap<String, String>();
                        }
                        addAuthHeaders(additionalHttpHeaders);
                    }
                } catch (MalformedURLException e) {
                    // A URL that java.net.URL cannot parse is still loaded, only without the token
                    // header.
                    e.printStackTrace();
                }
                super.loadUrl(url, additionalHttpHeaders);
            } else {
                // An empty or null URL shows the no-data view instead of loading anything.
                showNoData();
            }
            // lastUrl is recorded on both branches, so an empty URL also replaces it. Later
            // finish, error and retry logic compares against this value.
            lastUrl = url;
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebSettings() {
        // The client is set before anything else so that load callbacks reach webViewClient.
        // JavaScript is enabled below because the bridge and every callJs reply depend on it.
        setWebViewClient(webViewClient);
        setBackgroundColor(Color.parseColor(""));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setSavePassword(false);
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setDomStorageEnabled(true);
        //缓存
        getSettings().setDatabaseEnabled(true);
        getSettings().setAppCacheEnabled(true);

        // Compatibility mode lets secure pages load some insecure resources, and third-party
        // cookies are accepted. Both setters exist only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        // Some platform versions inject these three objects themselves. Removing them leaves the
        // bridge added below as the page's native object.
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(false);
        }
        // Lets page media start playing without a tap; this setter exists from API 17.
        if (Build.VERSION.SDK_INT >= 17) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // APK downloads go to the app's download manager, and other downloads go to ACTION_VIEW.
        setDownloadListener(new ApkDownloadListener());

        // 在UserAgent后追加应用标识
        getSettings().setUserAgentString(getSettings().getUserAgentString() + ";" + ApiSigner.getUserAgent());
        // The user agent was extended just above with a semicolon and the signer's agent string.
        // The bridge is registered under JS_BRIDGE_NAME, the same name JsCallTask uses when it
        // routes a result back to returnDateBridge.
        setupChromeClient();
        addJavascriptInterface(new YMJSInterface(), JS_BRIDGE_NAME);
        setupLongClickListener();
    }

    /**
     * 处理长按图片事件（分享或保存）
     */
    private void setupLongClickListener() {
        // Only long presses on images are consumed, by showing an action sheet for the image URL.
        // Other long presses return false, so default handling continues.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                if (hitTestResult != null && hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    String url = hitTestResult.getExtra();
                    ArrayList<ActionSheetDialog.Item> items = new ArrayList<>();
                    // Items 1 and 2 share to the WeChat targets and are added only when its
                    // package is installed, so ShareDialogHandler never sees them otherwise.
                    if (AppUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
                        items.add(ActionSheetDialog.Item.create(1, "分享微信好友"));
                        items.add(ActionSheetDialog.Item.create(2, ""));
                    }
                    items.add(ActionSheetDialog.Item.create(3, ""));
                    // Item 4 has no case in ShareDialogHandler.onItemClick, so choosing it starts
                    // no action there.
                    items.add(ActionSheetDialog.Item.create(4, "", getResources().getColor(R.color.theme_text_summary_color)));
                    // The cast requires the view to sit in an Activity context. The handler keeps
                    // the image URL for the chosen action.
                    ActionSheets.showItems((Activity) getContext(), items, new ShareDialogHandler(url)).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @param <T> 回调数据类型
     */
    public interface ResultCallback<T> {
        /**
         * Used here to tell the host screen whether the share button should be shown.
         */
        void onResult2(T result);
    }

    /**
     * Filled by ACTION_SET_SHARE_INFO, with a new instance for each call. The bridge never sets
     * shareExtra, so it stays null. callbackName is the JS function that notifyShareResult later
     * calls.
     */
    public static class JsShareInfo {

        public String shareLink;
        public String shareTitle;
        public String shareDesc;
        public String shareImgUrl;
        public String shareExtra;
        public String callbackName;
    }

    public interface JsResultCallback {

        /**
         * js返回结果
         *
         * @param callbackId 回调ID
         * @param result     返回的数据，超时为null
         */
        void onJsResult(String callbackId, String result);

    }

    public interface ShareListener {

        /**
         * Called directly from the bridge thread when a page asks for the share window, with the
         * values just parsed.
         */
        void onShare(String link, String title, String desc, String imgUrl, String extra);
    }

    /**
     * 回调JS方法
     */
    private static class JsCallTask implements Runnable {

        MWebView webView;
        String jsFunction;
        String jsArgs;
        boolean useBridge;
        String callbackId;

        /**
         * Holds one prepared JS call until the UI thread runs it. With useBridge set, the result
         * comes back through returnDateBridge under callbackId.
         */
        JsCallTask(MWebView webView, String jsFunction, String jsArgs, String callbackId, boolean useBridge) {
            this.webView = webView;
            this.jsFunction = jsFunction;
            this.jsArgs = jsArgs;
            this.useBridge = useBridge;
            this.callbackId = callbackId;
        }

        @Override
        public void run() {
            // The view reference is dropped after the first run, so a task run twice injects its
            // script only once.
            if (webView != null) {
                String jsUrl;
                if (!useBridge) {
                    // Plain call: function cb with arguments "x",1 gives javascript:cb("x",1);.
                    jsUrl = String.format("javascript:%1$s(%2$s);", jsFunction, jsArgs);
                } else {
                    // The bridge form wraps the call so that the JS function's return value goes
                    // straight to returnDateBridge along with the quoted callback id.
                    jsUrl = String.format("javascript:%1$s.returnDateBridge(\"%2$s\",%3$s(%4$s));", JS_BRIDGE_NAME, callbackId, jsFunction, jsArgs);
                }
                webView.loadUrl(jsUrl);
                webView = null;
            }
        }
    }

    /**
     * Fire-and-forget reply to JS. A null function name returns without doing anything, which
     * covers bridge requests made without a callbackId.
     */
    public void callJs(String jsFunction, Object... jsArgs) {
        callJsWithCallback(jsFunction, null, jsArgs);
    }

    /**
     * Builds a comma-separated JS argument list. Strings are escaped and wrapped in double quotes,
     * other objects use their toString, and null becomes the text null. For example, the string
     * a"b and the number 5 give "a\"b",5.
     */
    public String callJsWithCallback(String jsFunction, JsResultCallback callback, Object... jsArgs) {
        if (jsFunction == null) {
            return null;
        }
        StringBuilder jsArgsStr = new StringBuilder();
        int i = 0;
        for (Object arg : jsArgs) {
            if (i > 0) {
                jsArgsStr.append(",");
            }
            if (arg instanceof String) {
                // Backslashes are doubled before quotes are escaped; in the other order, the
                // backslashes just added for quotes would be doubled too. JSON text passed here
                // reaches JS as a quoted string, so callJs(cb, "{}") runs cb("{}").
                String temp = ((String) arg).replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\"");
                jsArgsStr.append("\"").append(temp).append("\"");
            } else {
                jsArgsStr.append(arg);
            }
            i++;
        }
        return scheduleJsCall(jsFunction, callback, jsArgsStr.toString());
    }

    /**
     * 参数原样拼入JS调用，如果需要编码，需要自己处理
     *
     * @param jsFunction JS方法名
     * @param jsArgs     参数
     */
    public String callJsWithArg(String jsFunction, Object jsArgs) {
        // Unlike callJs, the argument is inserted unquoted through String.valueOf, so JSON text
        // arrives as a JS object literal. A null argument becomes the text null.
        return scheduleJsCall(jsFunction, null, jsArgs);
    }

    /**
     * Safe to call from the bridge thread because the call itself is posted to the UI thread. With
     * a callback, both maps are created on first use and a random UUID is registered with the
     * callback and a timeout task. Returns that id, or null when no callback was given.
     */
    public String scheduleJsCall(String jsFunction, JsResultCallback callback, Object jsArgs) {
        String callbackId = null;
        boolean useBridge = false;
        if (callback != null) {
            if (jsCallbacks == null) {
                jsCallbacks = new ConcurrentHashMap<>();
            }
            if (jsTimeoutTasks == null) {
                jsTimeoutTasks = new ConcurrentHashMap<>();
            }
            useBridge = true;
            callbackId = UUID.randomUUID().toString();
            CallbackTimeoutTask timeoutTask = new CallbackTimeoutTask(this, callbackId);
            jsCallbacks.put(callbackId, callback);
            jsTimeoutTasks.put(callbackId, timeoutTask);
            // JS must answer within 500 ms of posting. That time includes the wait before the
            // queued script runs; after it, the callback receives null.
            postDelayed(timeoutTask, 500);
        }
        post(new JsCallTask(this, jsFunction, String.valueOf(jsArgs), callbackId, useBridge));
        return callbackId;
    }

    /**
     * 超时任务
     */
    private static class CallbackTimeoutTask implements Runnable {

        String callbackId;
        MWebView webView;

        CallbackTimeoutTask(MWebView webView, String callbackId) {
            this.webView = webView;
            this.callbackId = callbackId;
        }

        @Override
        public void run() {
            // Removes its own entry from both maps. If returnDateBridge already took the callback,
            // remove returns null and nothing is delivered, so each callback fires at most once.
            if (webView.jsTimeoutTasks != null) {
                webView.jsTimeoutTasks.remove(callbackId);
            }
            if (webView.jsCallbacks != null) {
                JsResultCallback callback = webView.jsCallbacks.remove(callbackId);
                if (callback != null) {
                    callback.onJsResult(callbackId, null);
                }
            }
        }
    }

    public JsShareInfo getJsShareInfo() {
        return shareInfo;
    }

    /**
     * Reports the share result to the function stored by ACTION_SET_SHARE_INFO. The int is turned
     * into a String, so JS receives it quoted; for example, 2 arrives as "2". When that function
     * name is null, callJs does nothing.
     */
    public void notifyShareResult(int sns) {
        if (shareInfo != null) {
            callJs(shareInfo.callbackName, String.valueOf(sns));
        }
    }

    /**
     * The pending id is cleared after one reply, so a second pick without a new request is
     * ignored. The picked url reaches JS as a quoted string.
     */
    public void onPhotoPicked(String url) {
        if (pendingPhotoCallback != null) {
            callJs(pendingPhotoCallback, url);
            pendingPhotoCallback = null;
        }
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    public void setOnShareButtonVisibilityListener(ResultCallback<Boolean> callback) {
        showShareButtonCallback = callback;
    }

    /**
     * Protected so that subclasses can install their own chrome client. This one handles
     * full-screen video, progress, file choosers and titles.
     */
    protected void setupChromeClient() {
        setWebChromeClient(new WebChromeClient() {

            private FrameLayout customViewContainer;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Requires a BaseActivity context; the cast throws for any other context.
                BaseActivity dfActivity = (BaseActivity) getContext();
                FrameLayout contentView = dfActivity.getContentLayout();

                if (contentView != null) {
                    // The container is created once and reused. It is emptied before each new
                    // custom view, so only one full-screen view is attached at a time.
                    if (customViewContainer == null) {
                        customViewContainer = new FrameLayout(getContext());
                    }
                    customViewContainer.removeAllViews();
                    customViewContainer.addView(view);
                    customViewContainer.setBackgroundColor(Color.BLACK);
                    // The page stays behind a black full-screen overlay in landscape until
                    // onHideCustomView.
                    StatusBarUtils.setStatusBarColor(dfActivity, Color.BLACK, false);
                    contentView.addView(customViewContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    dfActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                BaseActivity dfActivity = (BaseActivity) getContext();
                FrameLayout contentView = dfActivity.getContentLayout();
                if (contentView != null) {
                    if (customViewContainer != null) {
                        customViewContainer.removeAllViews();
                        contentView.removeView(customViewContainer);
                    }
                    // Always restores a white status bar and portrait orientation, whatever they
                    // were before full screen started.
                    StatusBarUtils.setStatusBarColor(dfActivity, Color.WHITE, true);
                    dfActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is handled in onProgressUpdate so the bar and the listener stay in
                // step.
                onProgressUpdate(newProgress);
            }

            // The two openFileChooser methods carry no @Override, so they run only if the runtime
            // looks them up by name. Both pass the single-Uri callback to the listener.
            public void openFileChooser(ValueCallback uploadMsgs, String acceptType) {
                if (webViewListener != null) {
                    webViewListener.onFileChooser(uploadMsgs);
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
                if (webViewListener != null) {
                    webViewListener.onFileChooser(uploadMsgs);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> uploadMsgs, FileChooserParams fileChooserParams) {
                if (webViewListener != null) {
                    webViewListener.onShowFileChooser2(uploadMsgs);
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page whose title marks a server error page and contains 404, 500 or Error
                // counts as a failed load of lastUrl, even though the HTTP load itself completed.
                if (title != null && title.contains("Apache Tomcat") && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
                    showLoadError(lastUrl);
                }
                if (webViewListener != null) {
                    webViewListener.onTitleChanged(title);
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Content height is scaled to match scrollY and the view height; for example, 2000 at
            // scale 1.5 reports 3000.
            scrollListener.onScroll(getScrollY(), getContentHeight() * getScale(), getHeight());
        }
    }

    public void setOnScrollVerticalChangeListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 滚动监听
     */
    public interface ScrollListener {

        void onScroll(float scrollY, float contentHeight, float webViewHeight);
    }

    /**
     * 下载监听：apk直接下载，其它交给系统处理
     */
    private class ApkDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only the URL's ending decides the route: .apk goes to the app's download manager,
            // saved in the app's download directory. If setting that up throws, and for every
            // other file, the URL is handed to ACTION_VIEW.
            if (url.endsWith(".apk")) {
                try {
                    DownloadManager downloadManager = new DownloadManager(YeemiaoApp.getInstance().getContentResolver(), YeemiaoApp.getInstance().getAppComponent().getDownloadDir());
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDestinationDir(YeemiaoApp.getInstance().getAppComponent().getDownloadDir());
                    // The title is the text after the last slash, and the description keeps the
                    // slash. For example, .../files/app.apk gives app.apk and /app.apk.
                    request.setTitle((CharSequence) url.substring(url.lastIndexOf("/") + 1));
                    request.setDescription((CharSequence) url.substring(url.lastIndexOf("/")));
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(0);
                    request.setMimeType("application/vnd.android.package-archive");
                    downloadManager.enqueue(request);
                    // The toast appears only after enqueue returns without throwing.
                    ToastUtils.show(R.string.start_download);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // Files that are not APKs are passed to whichever app handles the URL; a failure
                // is only logged.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 监听webView的事件
     */
    public static abstract class WebViewListener {

        /**
         * Every hook has an empty body, so a subclass overrides only what it needs. onRetry fires
         * before retry changes any state.
         */
        public void onRetry() {
        }

        /**
         * Fires from resetLoadState, at the start of each header load that is not skipped as a
         * repeat.
         */
        public void onLoadStart() {
        }

        /**
         * Receives every progress value, including 100.
         */
        public void onProgressChanged2(int newProgress) {
        }

        /**
         * WebView加载完成回调
         *
         * @param url 加载完成的地址
         */
        public void onPageFinished3(String url) {
        }

        /**
         * Receives the failing URL even when it differs from lastUrl.
         */
        public void onLoadError(String failingUrl) {
        }

        /**
         * Fires after a load of an empty URL.
         */
        public void onNoData() {
        }

        /**
         * Receives the callback from the name-matched openFileChooser methods.
         */
        public void onFileChooser(ValueCallback<Uri> valueCallback) {
        }

        /**
         * Receives the callback from onShowFileChooser, which returned true, so this hook is
         * expected to answer it.
         */
        public void onShowFileChooser2(ValueCallback<Uri[]> valueCallback) {
        }

        public void onTitleChanged(String title) {
        }
    }

    /**
     * 长按图片弹窗的选项处理
     */
    private class ShareDialogHandler implements ActionSheetDialog.OnItemClickListener, UMShareListener {

        private String shareUrl;

        /**
         * Handles the sheet item chosen for one long-pressed image and also receives the share
         * results for it. Each share result only shows a toast.
         */
        ShareDialogHandler(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.show("");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.show("");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.show("");
        }

        @Override
        public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int index) {
            // Ids match those created in setupLongClickListener. 1 and 2 share the image URL to
            // the two WeChat targets, 3 loads and saves the image, and any other id does nothing.
            switch (item.id) {
                case 1:
                    SocialService.shareImage(getContext(), SHARE_MEDIA.WEIXIN, null, shareUrl, this);
                    break;
                case 2:
                    SocialService.shareImage(getContext(), SHARE_MEDIA.WEIXIN_CIRCLE, null, shareUrl, this);
                    break;
                case 3:
                    ImageUtils.loadAndSaveImage(getContext(), shareUrl);
                    break;
            }
        }
    }

    /**
     * JS Interface对象
     */
    public class YMJSInterface {

        /**
         * 供Js返回
         *
         * @param callbackId 回调ID
         * @param data       数据
         * @return 始终为true
         */
        @JavascriptInterface
        public boolean returnDateBridge(final String callbackId, final String data) {
            // Called by JS on the bridge thread, so the work is posted to the UI thread, where
            // timeout tasks also run. The method returns true at once, before the callback runs.
            post(new Runnable() {
                @Override
                public void run() {
                    if (jsTimeoutTasks != null) {
                        // The timeout is removed and cancelled before the callback runs, so it
                        // cannot also deliver null later.
                        Runnable task = jsTimeoutTasks.remove(callbackId);
                        removeCallbacks(task);
                    }
                    if (jsCallbacks != null) {
                        // A null here means the timeout already delivered null, so late data is
                        // dropped.
                        JsResultCallback callback = jsCallbacks.remove(callbackId);
                        if (callback != null) {
                            callback.onJsResult(callbackId, data);
                        }
                    }
                }
            });
            return true;
        }

        @JavascriptInterface
        public boolean callNativeParmFunc(String action, String param) {
            // Two-argument form for pages that need no reply. Actions that reply then have no
            // function to call, and callJs ignores them.
            return callNativeParmFunc(action, param, null);
        }

        @JavascriptInterface
        public boolean callNativeParmFunc(final String action, final String param, final String callbackId) {
            // Dispatches one page request by action code on the bridge thread. Actions that touch
            // the WebView or show UI post to the UI thread. Returns false for a null action, a
            // missing required parameter, unparsable JSON or a few action-specific failures;
            // otherwise true, including for unknown codes.
            if (action != null) {
                switch (action) {
                    // Walks up from the child's area. Grade 3 adds region and moves to its parent,
                    // grade 2 adds city and moves up again, and grade 1 adds province. A grade 3
                    // area under a grade 2 under a grade 1 yields all three; a child set at grade
                    // 2 yields city and province only.
                    case ACTION_GET_CURRENT_REGION:
                        try {
                            JSONObject jsonObject = new JSONObject();
                            Child child = ChildManager.getInstance().getUser().getCurrentChild();
                            if (child != null) {
                                jsonObject.put("currentChildId", child.getId());
                                DBArea area = AreaManager.getInstance().getArea(child.getRegionId());
                                if (area != null) {
                                    //区
                                    if (area.getGrade() == 3) {
                                        JSONObject areaObject = new JSONObject();
                                        areaObject.put("", area.getId());
                                        areaObject.put("name", area.getName());
                                        jsonObject.put("region", areaObject);
                                        area = AreaManager.getInstance().getParentArea(area.getId().longValue());
                                    }
                                    if (area != null && area.getGrade() == 2) {
                                        JSONObject cityObject = new JSONObject();
                                        cityObject.put("", area.getId());
                                        cityObject.put("name", area.getName());
                                        jsonObject.put("city", cityObject);
                                        area = AreaManager.getInstance().getParentArea(area.getId().longValue());
                                    }
                                    if (area != null && area.getGrade() == 1) {
                                        JSONObject provinceObject = new JSONObject();
                                        provinceObject.put("", area.getId());
                                        provinceObject.put("name", area.getName());
                                        jsonObject.put("province", provinceObject);
                                    }
                                }
                            }
                            // Replies even without a current child, in that case with an empty
                            // JSON object.
                            callJs(callbackId, jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    // Stores callbackId for onResume, which calls it on every resume until a
                    // request whose flag field is not 1 clears it. Unparsable JSON, or a flag that
                    // is not an int, leaves the default of enabling. Outside an Activity nothing
                    // changes.
                    case ACTION_REGISTER_RESUME_CALLBACK:
                        Context context = getContext();
                        if (context instanceof Activity) {
                            boolean enable = true;
                            if (!TextUtils.isEmpty(param)) {
                                try {
                                    JSONObject params = new JSONObject(param);
                                    if (params.has("")) {
                                        enable = params.getInt("") == 1;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (enable) {
                                pendingResumeCallback = callbackId;
                            } else {
                                pendingResumeCallback = null;
                            }
                        }
                        break;
                    // Without Alipay installed, a toast shows and JS gets an empty reply at once,
                    // with false. A param without orderStr does nothing and still returns true.
                    case ACTION_ALIPAY_PAY:
                        context = getContext();
                        if (!AppUtils.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
                            ToastUtils.showLong("");
                            callJs(callbackId, "{}");
                            return false;
                        }
                        if (param != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                if (jsonObject.has("orderStr")) {
                                    String orderStr = jsonObject.getString("orderStr");
                                    if (context instanceof Activity) {
                                        // Registering here is what lets onPayResult receive the
                                        // payment event; destroy undoes it.
                                        if (!EventBus.getDefault().isRegistered(MWebView.this)) {
                                            EventBus.getDefault().register(MWebView.this);
                                        }
                                        // Only one payment is tracked at a time, so a later
                                        // payment request replaces the pending callback.
                                        pendingPayCallback = callbackId;
                                        PayService.payByAlipay((Activity) context, orderStr);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    // Same flow as the Alipay case: check the app, register for the event, park
                    // the callback, then pay.
                    case ACTION_WECHAT_PAY:
                        context = getContext();
                        if (!AppUtils.isAppInstalled(context, "com.tencent.mm")) {
                            ToastUtils.showLong("微信尚未安装，请选择其他支付方式");
                            callJs(callbackId, "{}");
                            return false;
                        }
                        if (param != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(param);

                                // Fields missing from the JSON stay null and are passed to
                                // PayService as null.
                                String appId = null, partnerId = null, prepayId = null, nonceStr = null, packageValue = null, timeStamp = null, sign = null;
                                if (jsonObject.has("appid")) {
                                    appId = jsonObject.getString("appid");
                                }
                                if (jsonObject.has("partnerId")) {
                                    partnerId = jsonObject.getString("partnerId");
                                }
                                if (jsonObject.has("prepayId")) {
                                    prepayId = jsonObject.getString("prepayId");
                                }
                                if (jsonObject.has("nonceStr")) {
                                    nonceStr = jsonObject.getString("nonceStr");
                                }
                                if (jsonObject.has("package")) {
                                    packageValue = jsonObject.getString("package");
                                }
                                if (jsonObject.has("timeStamp")) {
                                    timeStamp = jsonObject.getString("timeStamp");
                                }
                                if (jsonObject.has("sign")) {
                                    sign = jsonObject.getString("sign");
                                }
                                if (context instanceof Activity) {
                                    if (!EventBus.getDefault().isRegistered(MWebView.this)) {
                                        EventBus.getDefault().register(MWebView.this);
                                    }
                                    pendingPayCallback = callbackId;
                                    PayService.payByWechat(context, appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    // The raw JSON text goes to Analytics unchanged; no reply is sent.
                    case ACTION_LOG_EVENT:
                        if (param != null) {
                            Analytics.onEventJson(param);
                        } else {
                            return false;
                        }
                        break;
                    // Requests without a reply function are accepted and ignored. The client info
                    // text reaches JS as a quoted string.
                    case ACTION_GET_CLIENT_INFO:
                        if (callbackId == null) {
                            return true;
                        }
                        callJs(callbackId, ClientInfoProvider.getClientInfo());
                        break;
                    case ACTION_GET_USER_INFO:
                        if (callbackId == null) {
                            return true;
                        }
                        // Needs a BaseActivity context. A token is requested, and the user info is
                        // sent with it, or with no token on error.
                        TokenService.requestToken((BaseActivity) getContext(), new TypedApiCallback() {
                            @Override
                            public void onSuccessWhenActivityFinishing(Object object) {
                                sendUserInfo((TokenResponse) object);
                            }

                            // Sends nothing if the current page's host differs from lastUrl's
                            // host, or if either URL is null. For example, if lastUrl is on one
                            // host and the page has moved to another, JS gets no reply.
                            private void sendUserInfo(String token) {
                                String pageUrl = getUrl();
                                if (pageUrl == null || lastUrl == null
                                        || !TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(lastUrl).getHost())) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    User user = ChildManager.getInstance().getUser();
                                    jsonObject.put("userId", user.getUserId());
                                    jsonObject.put("nickName", user.getDisplayName());
                                    // The avator key is filled from getDisplayAvatar, but only
                                    // when a raw avatar is set.
                                    if (user.getAvatar() != null) {
                                        jsonObject.put("avator", user.getDisplayAvatar());
                                    }
                                    // A null token removes the key, since JSONObject.put removes a
                                    // mapping when given null.
                                    jsonObject.put("token", token);
                                    callJs(callbackId, jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            private void sendUserInfo(TokenResponse result) {
                                sendUserInfo(((TokenResponse.Data) result.getData()).token);
                            }

                            @Override
                            public void onSuccess(Object object) {
                                handleResponse((TokenResponse) object);
                            }

                            public void handleResponse(TokenResponse result) {
                                sendUserInfo(result);
                            }

                            @Override
                            public void onErrorWhenActivityFinishing(ApiException error) {
                                // The null is cast to String so that the String overload is chosen
                                // over the TokenResponse one.
                                sendUserInfo((String) null);
                            }

                            @Override
                            public void onError(ApiException error) {
                                // Sends the reply without a token first, then runs the base
                                // class's error handling.
                                onErrorWhenActivityFinishing(error);
                                super.onError(error);
                            }
                        });
                        break;
                    case ACTION_GET_NETWORK_TYPE:
                        if (callbackId == null) {
                            return true;
                        }
                        // Turns the utility's value into the code sent to JS: 0 becomes 2, 1 stays
                        // 1, and any other value becomes 0. For example, a result of 3 is reported
                        // as 0. The number reaches JS as a quoted string.
                        int type = NetworkUtils.getNetworkType();
                        switch (type) {
                            case 0:
                                type = 2;
                                break;
                            case 1:
                                type = 1;
                                break;
                            default:
                                type = 0;
                                break;
                        }
                        callJs(callbackId, String.valueOf(type));
                        break;
                    case ACTION_GET_LOCATION:
                        if (callbackId == null) {
                            return true;
                        }
                        // Posted to the UI thread because it may show a loading indicator and
                        // start a location request. A cached location answers at once without
                        // either.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                AreaSearchEvents events = AreaSearchEvents.getInstance();
                                if (events.hasLocation()) {
                                    callbackJsLocation(callbackId, events.getLocation());
                                } else {
                                    ((BaseActivity) getContext()).showLoading();
                                    events.requestLocation(new AreaSearchEvents.LocationCallback() {
                                        @Override
                                        public void onLocated(DBArea area, AreaSearchEvents.AreaSelectedListener listener) {
                                            ((BaseActivity) getContext()).hideLoading();
                                            callbackJsLocation(callbackId, listener);
                                        }

                                        @Override
                                        public void onFailed() {
                                            ((BaseActivity) getContext()).hideLoading();
                                            // On failure the loading indicator is hidden and JS
                                            // gets an empty object.
                                            callbackJsLocation(callbackId, null);
                                        }
                                    });
                                }
                            }
                        });
                        break;
                    // 选择图片
                    case "00005":
                        // Picking only works inside a PhotoPickActivity. The reply comes later
                        // through onPhotoPicked; in any other context the request is dropped and
                        // true is returned.
                        context = getContext();
                        if (context instanceof PhotoPickActivity) {
                            pendingPhotoCallback = callbackId;
                            ((PhotoPickActivity) context).setPickType(1);
                        }
                        break;
                    case ACTION_SHOW_DIALOG:
                        if (param != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                String title = null;
                                String content = null;
                                if (jsonObject.has("title")) {
                                    title = jsonObject.getString("title");
                                }
                                if (jsonObject.has("")) {
                                    content = jsonObject.getString("");
                                }
                                // The dialog appears only for non-empty content inside a
                                // BaseActivity; a missing title stays null. It has a single
                                // confirm button and sends no reply to JS.
                                if (getContext() instanceof BaseActivity && !TextUtils.isEmpty(content)) {
                                    final String titleF = title;
                                    final String contentF = content;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ConfirmDialog dialog = new ConfirmDialog.Builder(getContext()).setTitle(titleF).setMessage(contentF)
                                                    .setButtonFlags(ConfirmDialog.TYPE_CONFIRM_BUTTON).build();
                                            dialog.show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    case ACTION_OPEN_PAGE:
                        if (param != null) {
                            Context context1 = getContext();
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                String url = null;
                                String title = null;
                                if (jsonObject.has("url")) {
                                    url = jsonObject.getString("url");
                                }
                                if (jsonObject.has("title")) {
                                    title = jsonObject.getString("title");
                                }
                                if (context1 instanceof BaseActivity) {
                                    final String finalUrl = url;
                                    final String finalTitle = title;
                                    // Posted so that getUrl and the page opening run on the UI
                                    // thread. The current page URL is passed along with the target
                                    // URL and title, either of which may be null.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            UrlHelper.openWebPage(getContext(), getUrl(), finalUrl, finalTitle, true);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    case ACTION_SET_SHARE_BUTTON_VISIBLE:
                        // With no listener registered, the request is accepted and ignored. show
                        // defaults to false when absent. After the listener runs, the reply
                        // function is called with no arguments, for example javascript:cb();.
                        if (showShareButtonCallback != null) {
                            if (param != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(param);
                                    boolean show = jsonObject.has("show") ? jsonObject.getBoolean("show") : false;
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showShareButtonCallback.onResult2(show);
                                            callJs(callbackId);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                        break;
                    // Colours go through Color.parseColor: #FF3366 is applied, while an unparsable
                    // string throws IllegalArgumentException and is only logged. A parsed value of
                    // 0, such as #00000000, is skipped. Returns false when the activity is
                    // finishing.
                    case ACTION_SET_TITLE_BAR:
                        if (param != null) {
                            Context context1 = getContext();
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                final String title = jsonObject.has("title") ? jsonObject.getString("title") : null;
                                final String color = jsonObject.has("color") ? jsonObject.getString("color") : null;
                                if (context1 instanceof ActionBarActivity) {
                                    if (!((ActionBarActivity) getContext()).isFinishing()) {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ActionBarActivity activity = (ActionBarActivity) getContext();
                                                    if (!TextUtils.isEmpty(color)) {
                                                        int parseColor = Color.parseColor(color);
                                                        if (parseColor != 0) {
                                                            activity.getTopBar().setTopBarBackgroundColor(parseColor);
                                                        }
                                                    }
                                                    if (!TextUtils.isEmpty(title)) {
                                                        activity.setTitle(title);
                                                    }
                                                } catch (IllegalArgumentException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        return false;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }

                        break;
                    // 微信登陆
                    case ACTION_WECHAT_LOGIN:
                        // Runs only when a reply function is given. JSON that fails to parse is
                        // logged, and login still goes ahead with appid null.
                        if (callbackId != null) {
                            String appId = null;
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                if (jsonObject.has("appid")) {
                                    appId = jsonObject.getString("appid");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            context = getContext();
                            if (context instanceof Activity) {
                                final String wechatId = appId;
                                SocialService.getInstance().login((Activity) context, SHARE_MEDIA.WEIXIN, new SocialService.LoginListener() {
                                    @Override
                                    public void onComplete(String uid, String openId, String name, String icon, SHARE_MEDIA snsType) {
                                        // Replies with the requested appid and the openid, and
                                        // without an openid after failure or cancel, because put
                                        // with null removes the key.
                                        sendPayResult(wechatId, openId);
                                    }

                                    @Override
                                    public void onFailed(SHARE_MEDIA snsType, boolean cancel) {
                                        sendPayResult(wechatId, null);
                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    private void sendPayResult(String wechatId, String openId) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("appid", wechatId);
                                            jsonObject.put("openid", openId);
                                            callJs(callbackId, jsonObject.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    // Validates the current page URL with the appKey on the UI thread, then
                    // replies with authCode and state. State 1 means authorised or confirmed, 2
                    // means declined or dismissed with back, and 3 means failure, an unknown URL
                    // or no result.
                    case ACTION_AUTHORIZE:
                        if (param != null) {
                            String appKey = null;
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                if (jsonObject.has("appKey")) {
                                    appKey = jsonObject.getString("appKey");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                            final String finalAppKey = appKey;
                            final DataCallback authCallback = new DataCallback() {
                                @Override
                                public void onFail(int errorNumber, String errorMsg) {
                                    sendAuthState(null, 3);
                                }

                                @Override
                                public void onSuccess(int dataFrom, Object result, boolean hasLogged) {
                                    handleAuthResult(dataFrom, (URLValidateResult) result, hasLogged);
                                }

                                public void handleAuthResult(int dataFrom, URLValidateResult result, boolean hasLogged) {
                                    if (result != null) {
                                        if (result.isAuthed()) {
                                            // 已授权
                                            sendAuthState(result.authCode, 1);

                                        } else if (result.isUnknownUrl()) {
                                            // 未知链接
                                            sendAuthState(result.authCode, 3);
                                        } else if (result.needShowAuthDialog()) {
                                            // 需要授权弹框
                                            String title = null;
                                            // The default text is used unless the server sends
                                            // authText; in that case authTitle and authText both
                                            // replace the defaults.
                                            String text = "授权该功能使用用户的公开信息（昵称、头像）";
                                            if (result.authText != null) {
                                                title = result.authTitle;
                                                text = result.authText;
                                            }
                                            IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder((Activity) getContext()).setText(text).setTitle(title).setCallback(new DialogListener.DialogCallback() {
                                                @Override
                                                public boolean onConfirm() {
                                                    sendAuthState(result.authCode, 1);
                                                    return super.onConfirm();
                                                }

                                                @Override
                                                public boolean onCancel() {
                                                    sendAuthState(result.authCode, 2);
                                                    return super.onCancel();
                                                }

                                                @Override
                                                public boolean onBack() {
                                                    sendAuthState(result.authCode, 2);
                                                    return super.onBack();
                                                }
                                            }).build();
                                            dialog.show();
                                            // expiresIn is multiplied by 1000 for dismissAfter;
                                            // for example, 30 gives 30000.
                                            dialog.dismissAfter(result.expiresIn * 1000);
                                        } else {
                                            // 其他情况直接按已授权返回
                                            sendAuthState(result.authCode, 1);
                                        }
                                    } else {
                                        sendAuthState(null, 3);
                                    }
                                }

                                // Sends nothing without a callbackId. A null authCode leaves that
                                // key out of the reply.
                                void sendAuthState(String authCode, int state) {
                                    if (callbackId != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("authCode", authCode);
                                            jsonObject.put("state", state);
                                            callJs(callbackId, jsonObject.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    UrlAuthService.getInstance().validateUrl(getUrl(), finalAppKey, authCallback);
                                }
                            });
                        } else {
                            return false;
                        }
                        break;
                    // Each call replaces shareInfo with a new object and stores callbackId for
                    // notifyShareResult. When showDialog is 1, the share listener is called
                    // directly on the bridge thread with the parsed values.
                    case ACTION_SET_SHARE_INFO:
                        if (param != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(param);
                                shareInfo = new JsShareInfo();
                                if (jsonObject.has("link")) {
                                    shareInfo.shareLink = jsonObject.getString("link");
                                }
                                if (jsonObject.has("title")) {
                                    shareInfo.shareTitle = jsonObject.getString("title");
                                }
                                if (jsonObject.has("desc")) {
                                    shareInfo.shareDesc = jsonObject.getString("desc");
                                }
                                if (jsonObject.has("imgUrl")) {
                                    shareInfo.shareImgUrl = jsonObject.getString("imgUrl");
                                }
                                shareInfo.callbackName = callbackId;

                                // showDialog为1时显示分享窗口
                                if (jsonObject.has("showDialog") && jsonObject.getInt("showDialog") == 1) {
                                    if (shareListener != null) {
                                        shareListener.onShare(shareInfo.shareLink, shareInfo.shareTitle, shareInfo.shareDesc, shareInfo.shareImgUrl, shareInfo.shareExtra);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    // articleId is -1 when missing, an empty title falls back to a fixed default,
                    // and an empty path becomes WEB before the article opens.
                    case ACTION_OPEN_ARTICLE:
                        if (param != null) {
                            long articleId = -1;
                            String title = null;
                            String path = null;

                            try {
                                JSONObject json = new JSONObject(param);
                                if (json.has("articleId")) {
                                    articleId = json.getLong("articleId");
                                }
                                if (json.has("title")) {
                                    title = json.getString("title");
                                }
                                if (json.has("path")) {
                                    path = json.getString("path");
                                }
                                if (TextUtils.isEmpty(title)) {
                                    title = "";
                                }
                                if (TextUtils.isEmpty(path)) {
                                    path = "WEB";
                                }
                                context = getContext();
                                if (context instanceof BaseActivity) {
                                    PageNavigator.openArticle(context, articleId, title, path);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    // code and categoryName stay null when absent and are passed on unchecked.
                    case ACTION_OPEN_CATEGORY:
                        if (param != null) {
                            String code = null;
                            String categoryName = null;

                            try {
                                JSONObject json = new JSONObject(param);
                                if (json.has("code")) {
                                    code = json.getString("code");
                                }
                                if (json.has("categoryName")) {
                                    categoryName = json.getString("categoryName");
                                }
                                context = getContext();
                                if (context instanceof BaseActivity) {
                                    PageNavigator.openCategory(context, code, categoryName, true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    // Opens comments only when articleId is present; otherwise it returns true
                    // with no action.
                    case ACTION_OPEN_ARTICLE_COMMENTS:
                        if (param != null) {
                            long articleId = -1;
                            try {
                                JSONObject json = new JSONObject(param);

                                if (json.has("articleId")) {
                                    articleId = json.getLong("articleId");
                                    context = getContext();
                                    if (context instanceof BaseActivity) {
                                        PageNavigator.openArticleComments(context, articleId, true);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    // Bridge and every unknown code fall through and return true without any
                    // action.
                    case "Bridge":
                    default:
                        break;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * With a null listener the reply is an empty object. Otherwise it holds lat and lng plus
         * province, city and region names, with an empty string standing in for any that are
         * missing.
         */
        private void callbackJsLocation(String callbackId, AreaSearchEvents.AreaSelectedListener listener) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (listener != null) {
                    jsonObject.put("lat", listener.lat);
                    jsonObject.put("lng", listener.lng);
                    jsonObject.put("province", listener.province != null ? listener.province : "");
                    jsonObject.put("city", listener.city != null ? listener.city : "");
                    jsonObject.put("region", listener.region != null ? listener.region : "");
                }
                callJs(callbackId, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered on the main thread. Any PayResultEvent answers the parked callback with an empty
     * object and clears it, so the event's contents are not passed to JS and a second event finds
     * nothing pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent payResultEvent) {
        //android回调js支付结果
        if (pendingPayCallback != null) {
            callJs(pendingPayCallback, "{}");
            pendingPayCallback = null;
        }
    }
}
