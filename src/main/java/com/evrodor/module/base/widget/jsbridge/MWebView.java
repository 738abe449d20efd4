/*
 * Sets up a WebView with JavaScript, storage, cookies and two script bridges when it is built,
 * opens app-route URLs natively, adds token headers for trusted hosts, and drives an optional
 * empty/error view and progress bar from load events. A load runs loadUrl → onLoadStart →
 * JsWebViewClient.onPageFinished → onPageLoaded, or goes to showLoadError from onReceivedError or
 * a matching page title. The webUrl and errorShown fields are shared across these steps.
 * Native-to-script calls are turned into argument text and posted as JsEvaluateTask; when a result
 * callback is given, it is tracked by a random id until onReturn or a 500 ms timeout removes it.
 * Page file-chooser requests go through PhotoPicker and return via onPhotosPicked, and most other
 * events are forwarded to registered WebCaptureAdapter listeners.
 */
package com.evrodor.module.base.widget.jsbridge;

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
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiSigner;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPicker;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements PickerHost so PhotoPicker results come back to onPhotosPicked. Implements
 * DateReturnCallback so the callback bridge can deliver onReturn.
 */
public class MWebView extends WebView implements ActivityCompat.OnRequestPermissionsResultCallback, PhotoPicker.PickerHost, YMJSCallbackInterface.DateReturnCallback {
    /**
     * Name under which YMJSInterface is exposed to page script.
     */
    protected static final String JS_INTERFACE_NAME = "yeemiao";
    /**
     * Name under which YMJSCallbackInterface is exposed. It is also handed to every
     * JsEvaluateTask.
     */
    protected static final String JS_CALLBACK_NAME = "yeemiao_cb";

    /**
     * Request code reserved for the page's file chooser. onPhotosPicked sends only this code to
     * the pending WebView callbacks and every other code to listeners.
     */
    private static final int REQUEST_FILE_CHOOSER = 1412;

    // WebView信息
    private UrlBuilder path; // 路径

    /**
     * The last URL given to the two-argument loadUrl. It is used to skip repeat loads and to match
     * finished or failed URLs.
     */
    private String webUrl;//网页链接
    private EmptyView emptyView;//空页面显示
    protected ProgressBar progressBar;
    /**
     * Set only when the failing URL equals webUrl. While set, onPageLoaded blanks the body instead
     * of reporting success. onLoadStart and reloadPage clear it.
     */
    protected boolean errorShown = false;
    private PhotoPicker photoPicker;

    /**
     * Filled by the legacy openFileChooser methods and answered with a single Uri. onPhotosPicked
     * checks it before fileChooserCallback.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Filled by onShowFileChooser and answered with an array. Each callback is nulled after it is
     * answered, so it is called once.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    private ShareListener shareListener;
    private JsBridgeParams jsShareInfo = null;//webview jssdk分享信息bean对象
    /**
     * Copy-on-write lists let a listener add or remove itself during the notification loops below
     * without breaking iteration.
     */
    private CopyOnWriteArrayList<WebViewListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<WebCaptureAdapter> webEventListeners = new CopyOnWriteArrayList<>();
    /**
     * Created lazily on the first call that passes a callback. It shares its keys with
     * timeoutTasks.
     */
    private ConcurrentHashMap<String, JsResultCallback> resultCallbacks;
    private ConcurrentHashMap<String, Runnable> timeoutTasks;

    /**
     * Field initializers run after the WebView super constructor and before initWebSettings, so
     * the resources are available here.
     */
    private String noDataPrompt = getResources().getString(R.string.ks);

    public MWebView(Context context) {
        super(context);
        initWebSettings();
    }

    public MWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSettings();
    }

    public MWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebSettings();
    }

    @RequiresApi(api = 21)
    public MWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebSettings();
    }

    public MWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebSettings();
    }

    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    public UrlBuilder getPath() {
        return path;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * @param progressBar 显示进度的bar
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        // The bar stays hidden until updateProgress reports a value below 100.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every lifecycle listener gets onPageStart on resume. onPause sends onError, notifyStop
        // sends onPageFinish, and destroy sends onProgress.
        Iterator<WebViewListener> iter = lifecycleListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onPageStart(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Iterator<WebViewListener> iter = lifecycleListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onError(this);
        }
    }

    /**
     * 生命流程的监听操作
     */
    public void notifyStop() {
        Iterator<WebViewListener> iter = lifecycleListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onPageFinish(this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Listeners are notified only after the WebView itself has been destroyed.
        Iterator<WebViewListener> iter = lifecycleListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onProgress(this);
        }
    }

    /**
     * 设置分享信息
     *
     * @param jsShareInfo  分享信息
     * @param isBackResult 是否立即回调分享监听
     */
    public void setJsShareInfo(JsBridgeParams jsShareInfo, boolean isBackResult) {
        this.jsShareInfo = jsShareInfo;
        // When isBackResult is true and a listener is set, jsShareInfo must be non-null, because
        // its fields are read directly.
        if (isBackResult && shareListener != null) {
            shareListener.onShare(jsShareInfo.key,
                    jsShareInfo.bridgeName,
                    jsShareInfo.funcName,
                    jsShareInfo.funcParams,
                    jsShareInfo.content);
        }
    }

    public JsBridgeParams getJsShareInfo() {
        return jsShareInfo;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded to every web event listener, whatever the request code.
        Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * 添加Web事件监听器
     *
     * @param webEventListener
     */
    public void addWebEventListener(WebCaptureAdapter webEventListener) {
        if (webEventListener != null) {
            // Null and duplicate listeners are ignored, so each one is notified once per event.
            if (!webEventListeners.contains(webEventListener)) {
                webEventListeners.add(webEventListener);
            }
        }
    }

    /**
     * 移除web事件监听器
     *
     * @param webEventListener
     */
    public void removeWebEventListener(WebCaptureAdapter webEventListener) {
        if (webEventListener != null) {
            webEventListeners.remove(webEventListener);
        }
    }

    public void addLifecycleListener(WebViewListener listener) {
        if (listener != null) {
            if (!lifecycleListeners.contains(listener)) {
                lifecycleListeners.add(listener);
            }
        }
    }

    public void removeLifecycleListener(WebViewListener listener) {
        if (listener != null) {
            lifecycleListeners.remove(listener);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebSettings() {
        // The picker is created first so file-chooser requests from the chrome client always have
        // one.
        photoPicker = new PhotoPicker(this);
        setWebViewClient(new JsWebViewClient());
        setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        // Local file access is off, both for the page and for file-scheme URLs.
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setBlockNetworkImage(false);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setSavePassword(false);
        getSettings().setDefaultTextEncodingName("utf-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode and third-party cookies exist only on API 21+, hence the check.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // 移除系统默认注入的js接口
        removeJavascriptInterface("accessibility");
        // These named interfaces are removed so page script cannot reach them under those names.
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Runs from the constructor, so a subclass override runs before that subclass's own field
        // initializers.
        addJsInterfaces();

        setDownloadListener(new UrlDownloadListener(this));

        // The app's agent is appended after a ";" to the default user agent, not in place of it.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + ";" + ApiSigner.getUserAgent());

        setWebChromeClient(new JsWebChromeClient());

        setOnLongClickListener(new ImageLongClickHandler(this));
    }

    /**
     * 增加用于js调用的接口，子类可以复写此方法，调用addJavascriptInterface进行添加
     */
    @SuppressLint("AddJavascriptInterface")
    protected void addJsInterfaces() {
        // Each bridge object is given this view so it can call back into it.
        addJavascriptInterface(new YMJSCallbackInterface(this), JS_CALLBACK_NAME);
        addJavascriptInterface(new YMJSInterface(this), JS_INTERFACE_NAME);
    }

    /**
     * @param prompt 子类可以修改noData时显示的提示文字
     */
    public void setNoDataPromptStr(String prompt) {
        this.noDataPrompt = prompt;
    }

    @Override
    public void loadUrl(String url) {
        // App-route URLs never load in the WebView. This overload does not update webUrl, add
        // headers or call onLoadStart, and it is also the path used for the javascript: blanking
        // URLs.
        if (WebNavigator.isAppRoute(url)) {
            WebNavigator.openAppRoute(getContext(), url, path, false);
            // This overload finishes the host only when it is a WebActivity, while the
            // two-argument overload finishes any Activity.
            if (getContext() instanceof WebActivity) {
                ((Activity) getContext()).finish();
            }
        } else {
            try {
                super.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (WebNavigator.isAppRoute(url)) {
            WebNavigator.openAppRoute(getContext(), url, path, false);
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                if (url.equals(webUrl)) {
                    return;
                }
                onLoadStart();

                // 给信任域名添加header头
                try {
                    // A malformed URL only skips the token headers; the load still goes ahead.
                    String host = new URL(url).getHost();
                    if (WebUrlUtil.isTrustedHost(host)) {
                        // A map is created when the caller passed null, so the token can still be
                        // added.
                        if (additionalHttpHeaders == null) {
                            additionalHttpHeaders = new HashMap<>();
                        }
                        WebUrlUtil.addTokenParams(additionalHttpHeaders);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                super.loadUrl(url, additionalHttpHeaders);

            } else {
                // An empty URL shows the no-data state instead of loading.
                showNoData();
            }
            // Recorded even when empty, so a later onPageLoaded or showLoadError is matched
            // against the empty value.
            webUrl = url;
        }
    }

    /**
     * 设置WebView进度
     *
     * @param progress 进度值 从0到100，为100时需掩藏进度条
     */
    public void updateProgress(int progress) {
        if (progressBar != null) {
            // 100 hides the bar, and any other value shows it at that value. Listeners get
            // onFailed(progress) on every update.
            if (progress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(progress);
            }
        }

        Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onFailed(progress);
        }
    }

    /**
     * 重新加载路径
     */
    public void reloadPage() {
        Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onPrepare();
        }
        errorShown = false;
        String currentUrl = getUrl();
        // getUrl() is checked first, and webUrl only when it is null. For example, getUrl() null
        // and webUrl "" goes to showLoadError(""). The reload itself always uses webUrl.
        if (!TextUtils.isEmpty(currentUrl == null ? webUrl : currentUrl)) {
            // Passing true also clears the disk cache before reloading.
            clearCache(true); // 先清除缓存
            loadUrl(webUrl);
            if (emptyView != null) {
                emptyView.setBackgroundColor(Color.TRANSPARENT);
                emptyView.hide();
            }
        } else {
            showLoadError(webUrl);
        }
    }

    public void onLoadStart() {
        // A new load clears the error state and hides the empty view before listeners get
        // onCancel.
        errorShown = false;
        if (emptyView != null) {
            emptyView.setBackgroundColor(Color.TRANSPARENT);
            emptyView.hide();
        }
        Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onCancel();
        }
    }

    public void onPageLoaded(String url) {
        if (errorShown) {
            // After an error for webUrl, the page that then finishes is blanked so the error view
            // stays in front.
            loadUrl("javascript:document.body.innerHTML=\"\";");
        } else {
            if ((webUrl != null && webUrl.equals(url))
                    || (url != null
                    && (webUrl != null && (url.contains(webUrl)
                    || url.contains(webUrl.replace("http://", ""))
                    || url.contains(webUrl.replace("https://", "")))
            ))) {
                if (emptyView != null) {
                    emptyView.hide();
                }

                Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
                while (iter.hasNext()) {
                    iter.next().onSuccess(url);
                }
            }
        }
    }

    public void showNoData() {
        if (emptyView != null) {
            // Blanking and the white no-data view happen only when an empty view is attached, but
            // listeners get onDismiss either way.
            loadUrl("javascript:document.body.innerHTML=\"\";");
            emptyView.setBackgroundColor(Color.WHITE);
            emptyView.setEmptyStatus(noDataPrompt);
        }

        Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onDismiss();
        }
    }

    public void showLoadError(String url) {
        // Other failing URLs still show the error view but leave the flag clear, so a later finish
        // of webUrl can hide it.
        if (webUrl != null && webUrl.equals(url)) {
            errorShown = true;
        }
        if (emptyView != null) {
            emptyView.setBackgroundColor(Color.WHITE);
            // The button's listener calls reloadPage.
            emptyView.showStatusWithButton(R.drawable.r3, noDataPrompt, "刷新", retryListener);
        }
        // Goes through the one-argument loadUrl, which passes javascript: URLs to super.
        loadUrl("javascript:document.body.innerHTML=\"\";");

        Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onFail(url);
        }
    }

    protected View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRetryClicked(v);
        }
    };

    private void onRetryClicked(View v) {
        reloadPage();
    }

    /**
     * 开启照片选择
     *
     * @param requestCode
     */
    public void openPhotoPicker(int requestCode) {
        photoPicker.startMultiPick(requestCode);
    }

    /**
     * 开启照片
     *
     * @param size        选择照片数量
     * @param requestCode
     */
    public void onPhotoPickerRequest(int size, int requestCode) {
        photoPicker.startMultiPick(size, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12001 with RESULT_OK and pending share info calls the share callbackId
        // in script with "0". Then the picker and all listeners still see the result.
        if (requestCode == 12001 && resultCode == Activity.RESULT_OK && jsShareInfo != null) {
            callJs(jsShareInfo.callbackId, String.valueOf(0));
        }

        photoPicker.onActivityResult(requestCode, resultCode, data);

        Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
        while (iter.hasNext()) {
            iter.next().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Without an Activity context the request is dropped and no result ever arrives.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onPhotosPicked(int startCode, ArrayList<PhotoItem> photos) {
        // Picker results with the file-chooser code answer the page. Any other code is passed to
        // listeners.
        if (startCode == REQUEST_FILE_CHOOSER) {
            if (photos == null || photos.isEmpty()) {
                // An empty or null pick answers the pending callback with null, which ends the
                // page's chooser request.
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                    uploadCallback = null;
                } else if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
            } else {
                if (uploadCallback != null) {
                    // The legacy single-file callback gets only the first photo, even if more were
                    // picked.
                    uploadCallback.onReceiveValue(Uri.fromFile(new File(photos.get(0).path)));
                    uploadCallback = null;
                } else if (fileChooserCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Every picked photo becomes a file Uri, in pick order.
                    Uri[] uris = new Uri[photos.size()];
                    for (int i = 0; i < photos.size(); i++) {
                        uris[i] = Uri.fromFile(new File(photos.get(i).path));
                    }
                    fileChooserCallback.onReceiveValue(uris);
                    fileChooserCallback = null;
                }
            }
        } else {
            Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
            while (iter.hasNext()) {
                iter.next().onPhotosPicked(startCode, photos);
            }
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * 内嵌的WebChromeClient，WebView配置chrome client时请尽量继承这个类
     * 此类中已经实现了对loading进度、网页标题接收、本地化文件上传等功能的支持
     */
    public class JsWebChromeClient extends WebChromeClient {

        private FrameLayout customViewContainer;

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The cast needs the hosting context to be a BaseActivity, or it throws
            // ClassCastException.
            BaseActivity activity = (BaseActivity) getContext();
            FrameLayout rootView = activity.getContentFrame();
            if (rootView != null) {
                // The container is reused across fullscreen sessions. removeAllViews drops any
                // view left from the last one.
                if (customViewContainer == null) {
                    customViewContainer = new FrameLayout(getContext());
                }
                customViewContainer.removeAllViews();
                customViewContainer.addView(view);
                customViewContainer.setBackgroundColor(Color.BLACK);

                StatusBarUtils.setStatusBarStyle(activity, Color.BLACK, false);
                // The container covers the whole content frame and the screen is forced to
                // landscape until onHideCustomView.
                rootView.addView(customViewContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            super.onShowCustomView(view, callback);
        }

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void onHideCustomView() {
            BaseActivity activity = (BaseActivity) getContext();
            FrameLayout rootView = activity.getContentFrame();
            if (rootView != null) {
                // If no container was ever made, only the status bar and orientation are restored.
                if (customViewContainer != null) {
                    customViewContainer.removeAllViews();
                    rootView.removeView(customViewContainer);
                }

                StatusBarUtils.setStatusBarStyle(activity, Color.WHITE, true);
                // Always goes back to portrait, whatever the orientation was before fullscreen.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Feeds the progress bar and listeners through updateProgress.
            updateProgress(newProgress);
        }

        /**
         * Not overrides of a public WebChromeClient method. They keep the single-file callback and
         * ask the picker for one photo.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadCallback = uploadMsg;
            onPhotoPickerRequest(1, REQUEST_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadCallback = uploadMsg;
            onPhotoPickerRequest(1, REQUEST_FILE_CHOOSER);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileChooserCallback = filePathCallback;
            // Multiple mode on API 21+ lets the picker return up to 9 photos; otherwise it returns
            // 1.
            int count = 1;
            if (fileChooserParams != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && FileChooserParams.MODE_OPEN_MULTIPLE == fileChooserParams.getMode()) {
                count = 9;
            }
            onPhotoPickerRequest(count, REQUEST_FILE_CHOOSER);
            // Returning true promises the WebView that fileChooserCallback will be answered in
            // onPhotosPicked.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The error view is shown for titles naming an unopenable page or a Tomcat page with
            // 404, 500 or Error.
            if (title != null && (
                    title.contains("网页无法打开")
                            || (title.contains("Apache Tomcat")
                            && (title.contains("404")
                            || title.contains("500")
                            || title.contains("Error"))
            ))) {
                showLoadError(webUrl);
            }

            Iterator<WebCaptureAdapter> iter = webEventListeners.iterator();
            while (iter.hasNext()) {
                // Every title, including null, reaches listeners as onScanned.
                iter.next().onScanned(title);
            }
        }
    }

    /**
     * 内嵌的WebViewClient，WebView配置web client时请尽量继承这个类
     * 此类中已经实现了公共header参数自动添加等功能
     */
    public class JsWebViewClient extends WebViewClient {

        public JsWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Success and empty-view handling happen in onPageLoaded.
            onPageLoaded(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the four-argument error callback is overridden. Every failing URL it reports
            // goes to showLoadError.
            showLoadError(failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending in ".apk" are left for the WebView to handle.
            if (url.endsWith(".apk")) return false;
            if (WebNavigator.isAppRoute(url)) {

                // App routes open natively and the WebView stays on the current page.
                WebNavigator.openAppRoute(getContext(), url, path, false);
                return true;
            } else {
                // Web URLs load in place. Any other scheme is offered to the system by
                // ACTION_VIEW.
                if (WebNavigator.isWebUrl(url)) {
                    return false;
                }
                try {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when no activity could open the URL, so the WebView never
                // tries to load it.
                return true;
            }
        }

        @RequiresApi(api = 21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default implementation hands off to the String overload above, so app routes and
            // other schemes are handled there first.
            boolean handled = super.shouldOverrideUrlLoading(view, request);
            if (!handled && request != null) {
                Uri uri = request.getUrl();
                if (uri != null) {
                    String host = uri.getHost();
                    // Only the main frame can be reloaded with headers; a frame's load goes on.
                    if (request.isForMainFrame() && WebUrlUtil.isTrustedHost(host)) {
                        // Trusted main-frame loads restart through MWebView.super.loadUrl with
                        // token headers. This skips this class's overrides, so webUrl, the repeat
                        // check and onLoadStart are not touched.
                        Map<String, String> headers = new HashMap<>();
                        WebUrlUtil.addTokenParams(headers);
                        MWebView.super.loadUrl(uri.toString(), headers);
                        return true;
                    }
                }
            }

            return handled;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 证书校验失败时拒绝加载
        }
    }

    public void callJs(final String functionName, Object... params) {
        // Fire-and-forget, with no result callback, so no id is tracked.
        callJsWithArgs(functionName, null, params);
    }

    public String callJsWithArgs(final String functionName, JsResultCallback callback, Object... args) {
        // A null function name posts nothing and returns null.
        if (functionName == null) return null;

        StringBuilder result = new StringBuilder();

        int n = 0;
        // Builds comma-separated argument text. Strings are quoted with only " and \ escaped, and
        // other values use their string form. For example, ("a\"b", 3, true) gives "a\"b",3,true
        // in script.
        for (Object arg : args) {
            if (n > 0) result.append(",");
            if (arg instanceof String) {
                String s = (String) arg;
                result.append("\"");
                for (int i = 0, len = s.length(); i < len; i++) {
                    char c = s.charAt(i);
                    if (c == '"')
                        result.append('\\').append(c);
                    else if (c == '\\') {
                        result.append('\\').append(c);
                    } else result.append(c);
                }
                result.append("\"");
            } else result.append(arg);
            n++;
        }

        return postJsCallWithCallback(functionName, callback, result.toString());
    }

    public String callJsValue(String functionName, Object value) {
        // The value is passed as-is, with no quoting or escaping.
        return postJsCallWithCallback(functionName, null, value);
    }

    public String postJsCallWithCallback(String functionName, JsResultCallback callback, Object value) {
        String callbackId = null;
        boolean needCallback = false;
        // Only calls with a callback register an id and a timeout. Without one, the returned id is
        // null.
        if (callback != null) {
            if (resultCallbacks == null) {
                resultCallbacks = new ConcurrentHashMap<>();
            }
            if (timeoutTasks == null) {
                timeoutTasks = new ConcurrentHashMap<>();
            }
            callbackId = UUID.randomUUID().toString();
            TimeoutRunnable timeoutRunnable = new TimeoutRunnable(this, callbackId);
            resultCallbacks.put(callbackId, callback);
            timeoutTasks.put(callbackId, timeoutRunnable);
            // If onReturn has not arrived within 500 ms, TimeoutRunnable reports failure.
            postDelayed(timeoutRunnable, 500);
            needCallback = true;
        }
        // Posting runs the evaluation on the UI thread, so this can be called from any thread. A
        // null value becomes the text "null".
        post(new JsEvaluateTask(this, JS_CALLBACK_NAME, functionName, String.valueOf(value), callbackId, needCallback));
        return callbackId;
    }

    @Override
    public void onReturn(String callbackId, String eventName, boolean eventSuccess) {
        if (timeoutTasks != null) {
            // Cancels the pending timeout first. Removing from both maps means the return or the
            // timeout, whichever comes first, is the only one delivered.
            removeCallbacks(timeoutTasks.remove(callbackId));
        }

        if (resultCallbacks != null) {
            JsResultCallback callback = resultCallbacks.remove(callbackId);
            // An unknown or already timed-out id finds no callback and is ignored.
            if (callback != null) {
                callback.onResult(callbackId, eventName, eventSuccess);
            }
        }
    }

    public interface JsResultCallback {
        void onResult(String callbackId, String eventName, boolean eventSuccess);
    }

    /**
     * Holds the view until it runs or onReturn cancels it.
     */
    private static class TimeoutRunnable implements Runnable {
        MWebView mWebView;
        String callbackId;

        TimeoutRunnable(MWebView webView, String id) {
            mWebView = webView;
            callbackId = id;
        }

        @Override
        public void run() {
            // Clears its own entry so a late onReturn finds nothing to cancel.
            if (mWebView.timeoutTasks != null) {
                mWebView.timeoutTasks.remove(callbackId);
            }

            if (mWebView.resultCallbacks != null) {
                JsResultCallback callback = mWebView.resultCallbacks.remove(callbackId);
                if (callback != null) {
                    // A timeout reports a null event name and false.
                    callback.onResult(callbackId, null, false);
                }
            }
        }
    }

    public interface ShareListener {
        void onShare(String key, String bridgeName, String funcName, String funcParams, String clbContent);
    }
}
