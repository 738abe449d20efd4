/*
 * Hosts a WebView page whose URL, title and share text come from the launch overloads, and bridges
 * the page's JavaScript to native features. onCreate reads the extras into fields, then initUI
 * sets up the WebView and calls loadUrl. The SSLWebViewClient callbacks move the EmptyView through
 * loading, finished and error states, using onWebPageFinish and two delayed runnables. Pages call
 * JSInterface.callNativeParmFunc with a type code, and those static methods reach the activity
 * through webView.getContext(). Share data and the pending photo callback live in static fields,
 * so they are shared by all instances. Shares go out through ShareWebActivity and are reported
 * back with shareCallback, while picked photos are uploaded and their URL is returned to the page.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;
import cn.pedant.SafeWebViewBridge.JsCallback;

import com.baidu.mapapi.model.LatLng;
import com.download.DownloadManager;
import com.evrodor.photopicker.Photo;
import com.evrodor.photopicker.PhotoPickActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.manager.ImageUploader;
import com.evrodor.yeemiao.manager.MapManager;
import com.evrodor.yeemiao.model.api.Utils;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.vo.User;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ActionButton;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.web.SSLWebViewClient;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.openudid.OpenUDID_manager;

/**
 * @desc 连接webView页面
 */
public class WebActivity extends PhotoPickActivity {

    /**
     * Intent extra keys read in onCreate and written by the launch overloads; a caller building
     * its own Intent must use these exact keys or the page opens with null URL and default flags.
     */
    public static final String HTML_TITLE = "html_Title";
    public static final String HTML_TOPIC = "html_topic";
    public static final String HTML_INTRO = "html_Intro";
    public static final String HTML_SHARE_IMAGE = "html_Share_Image";
    public static final String HTML_URL = "html_Url";
    public static final String IS_ACTIVITY = "is_activity";
    public static final String HIDE_SHARE_BUTTON = "hide_share_button";

    /**
     * Request code that onActivityResult checks to recognise a result coming back from
     * ShareWebActivity.
     */
    public static final int SHARE_REQUEST_CODE = 12001;

    /**
     * Type codes the page passes as the type argument of callNativeParmFunc; each selects one
     * switch branch, and a code matching none of them skips the switch and still returns true.
     */
    protected static final String JS_GET_DEVICE_ID = "00001";
    protected static final String JS_GET_USER_INFO = "00002";
    protected static final String JS_GET_NET_INFO = "00003";
    protected static final String JS_GET_LOCATION = "00004";
    protected static final String JS_CALL_CAMERA = "00005";
    protected static final String JS_CALL_SHARE = "00006";
    /**
     * Name under which InjectedChromeClient exposes JSInterface to the page's scripts.
     */
    protected final String WEB_JS_INTERFACE_NAME = "yeemiao";

    /**
     * Navigation codes that open native article screens from a JSON message sent by the page.
     */
    protected static final String JS_CALL_ARTICLE_DETAIL = "10001";
    protected static final String JS_CALL_ARTICLE_CATEGORY = "10002";
    protected static final String JS_CALL_ARTICLE_COMMENTS = "10003";

    protected String mTitle;
    protected boolean isActivity = false;
    protected boolean hideShareButton = false;
    protected WebView mWebView;
    private EmptyView mEmptyView;
    protected ActionButton mShareBtn;
    /**
     * True from onPageStarted until onPageFinished or onReceivedError.
     */
    protected boolean isLoading = false;
    /**
     * Set by onWebPageError and onWebPageEmpty, cleared by onWebPageLoading and onWebPageRetry;
     * onPageFinished reads it because the WebView still calls onPageFinished after a failed load.
     */
    protected boolean isReceivedError = false;
    // webView 中特殊的分享二货
    protected String webUrl;
    protected String webTopic;
    protected String webShareIntroduce;
    protected String webShareImage;

    /**
     * Static, so it outlives a single instance; onCreate sets it back to null so a new page never
     * starts with the previous page's share data.
     */
    protected static JSShareInfo jsShareInfo = null; //js api 分享内容信息
    /**
     * Set by JS_CALL_CAMERA and used by the upload success listener; a second camera request
     * replaces the first callback.
     */
    private static JsCallback takePhotoCallback;

    /**
     * Retry from the EmptyView reloads the document currently in the WebView rather than
     * requesting webUrl again.
     */
    private View.OnClickListener onRefreshClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onWebPageRetry();
        }
    };

    /**
     * Share info sent by the page wins when it has a non-empty link; otherwise the intent URL is
     * shared with the user id added as argument "t" and the default share arguments appended by
     * addDefaultShareArg.
     */
    private View.OnClickListener onShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (jsShareInfo != null && !TextUtils.isEmpty(jsShareInfo.link)) {
                startShare(jsShareInfo.link, jsShareInfo.title, jsShareInfo.desc, jsShareInfo.imgUrl);
            } else {
                String url = webUrl;
                url = StringUtils.addArgumentToUrl(url, "t", String.valueOf(getUser_2().getUserId()));

                url = addDefaultShareArg(url);
                startShare(url, webTopic, webShareIntroduce, webShareImage);
            }
        }
    };

    /**
     * Extras must be read before initUI, because initUI uses mTitle, isActivity, hideShareButton
     * and webUrl, and ends by loading the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsShareInfo = null;
        mTitle = getIntent().getStringExtra(HTML_TITLE);
        webTopic = getIntent().getStringExtra(HTML_TOPIC);
        webShareIntroduce = getIntent().getStringExtra(HTML_INTRO);
        webShareImage = getIntent().getStringExtra(HTML_SHARE_IMAGE);
        webUrl = getIntent().getStringExtra(HTML_URL);
        isActivity = getIntent().getBooleanExtra(IS_ACTIVITY, false);
        hideShareButton = getIntent().getBooleanExtra(HIDE_SHARE_BUTTON, false);

        // The layout from getWebContentLayout must contain views with ids empty_view and web_view,
        // since initUI casts and uses both without a null check.
        setContentView(getWebContentLayout());

        initUI(savedInstanceState);
    }

    protected void initUI(Bundle savedInstanceState) {
        setTitle(R.string.newspaper);
        // The share button starts hidden; loadUrl shows it only for non-file URLs when
        // hideShareButton is false, and nothing here hides it again.
        mShareBtn = addRightButton(new ActionBarHost.RightButton(R.drawable.share_white, onShare));
        mShareBtn.setVisibility(View.GONE);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mEmptyView.setOnRefreshClick(onRefreshClick);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setDownloadListener(new WebViewDownLoadListener());
        mWebView.setWebViewClient(mWebViewClient);
        // 设置UA
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " " + Utils.getUserAgent());
        // The bridge and client are installed before the first load so the page can call native
        // code as soon as it runs.
        addJsInterface();
        // Pages launched with isActivity ignore the HTTP cache; all others use the WebView's
        // default cache rules.
        if (isActivity) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        } else {
            setTitle("");
        }

        // Loaded last, after the client, bridge, agent and cache mode are set, so the first
        // request already uses them.
        loadUrl(webUrl);
    }

    /**
     * Overridable so a subclass can expose another interface class; this replaces any
     * WebChromeClient set earlier.
     */
    protected void addJsInterface() {
        mWebView.setWebChromeClient(new InjectedChromeClient(WEB_JS_INTERFACE_NAME, JSInterface.class));
    }

    protected int getWebContentLayout() {
        return R.layout.web_layout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause exist from API 11, so older devices skip them; they resume
        // and pause the WebView together with the activity.
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onPause();
        }
    }

    /**
     * Every load through this method sends the header "xdm: android", the same header
     * shouldOverrideUrlLoading adds to followed links.
     */
    protected void loadUrl(String newUrl) {
        Map<String, String> additionalHttpHeaders = new HashMap<String, String>(1);
        additionalHttpHeaders.put("xdm", "android");
        loadUrl(newUrl, additionalHttpHeaders);
    }

    /**
     * A null or empty URL shows the no-data state instead of loading; otherwise the loading state
     * is shown before the request starts.
     */
    protected void loadUrl(String newUrl, Map<String, String> additionalHttpHeaders) {
        webUrl = newUrl;
        if (!TextUtils.isEmpty(webUrl)) {
            if (!webUrl.startsWith("file:///") && !hideShareButton) {
                mShareBtn.setVisibility(View.VISIBLE);
            }
            onWebPageLoading();
            mWebView.loadUrl(webUrl, additionalHttpHeaders);
        } else {
            onWebPageEmpty();
        }
    }

    /**
     * Fills gaps before opening ShareWebActivity: with title null and description "", the title
     * becomes mTitle and the content also becomes mTitle.
     */
    private void startShare(String shareUrl, String shareTitle, String shareDes, String shareImgUrl) {
        if (StringUtils.isEmpty(shareTitle)) {
            shareTitle = mTitle;
        }
        String content = shareDes;
        if (StringUtils.isEmpty(shareDes)) {
            content = shareTitle;
        }
        Intent intent = new Intent(this, ShareWebActivity.class);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_content", content);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_image_url", shareImgUrl);
        startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    /**
     * Maps the platform chosen in ShareWebActivity to a number for the page, e.g. QQ runs
     * "javascript:shareCallback('4')"; any other platform leaves 0 and nothing is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == SHARE_REQUEST_CODE && data != null) {
            SHARE_MEDIA sh = (SHARE_MEDIA) data.getSerializableExtra("share_type");
            int platform = 0;
            switch (sh) {
                case WEIXIN:
                    platform = 1;
                    break;
                case SINA:
                    platform = 2;
                    break;
                case WEIXIN_CIRCLE:
                    platform = 3;
                    break;
                case QQ:
                    platform = 4;
                    break;
            }

            if (mWebView != null && platform != 0) {
                mWebView.loadUrl("javascript:shareCallback(\'" + platform + "\')");
            }
        }
    }

    private String addDefaultShareArg(String url) {
        if (url == null) return null;
        return url.contains("?") ? url + "&platform=2&source=shared" :
                url + "?platform=2&source=shared";

    }

    /**
     * Clears the error flag before reloading so the next onPageFinished reports success unless a
     * new error arrives first.
     */
    protected void onWebPageRetry() {
        isReceivedError = false;
        mWebView.loadUrl("javascript:window.location.reload(true);");
        mEmptyView.setBackgroundColor(Color.TRANSPARENT);
        mEmptyView.setLoadingStatus();
    }

    /**
     * Called by loadUrl just before WebView.loadUrl; the transparent background lets the page show
     * behind the loading view.
     */
    protected void onWebPageLoading() {
        isReceivedError = false;
        mEmptyView.setBackgroundColor(Color.TRANSPARENT);
        mEmptyView.setLoadingStatus();
    }

    /**
     * Applies the outcome 100 ms later; removing the same runnable first keeps at most one pending
     * of each kind, so several finishes of one kind within 100 ms hide or show the view only once.
     */
    protected void onWebPageFinish(boolean success) {
        if (success) {
            mWebView.removeCallbacks(onWebOkRunnable);
            mWebView.postDelayed(onWebOkRunnable, 100);
        } else {
            mWebView.removeCallbacks(onWebErrorRunnable);
            mWebView.postDelayed(onWebErrorRunnable, 100);
        }
    }

    private Runnable onWebOkRunnable = new Runnable() {
        @Override
        public void run() {
            mEmptyView.hide();
        }
    };
    private Runnable onWebErrorRunnable = new Runnable() {
        @Override
        public void run() {
            onWebPageError();
        }
    };

    /**
     * Marks the load as failed so a later onPageFinished does not hide the no-data view.
     */
    protected void onWebPageEmpty() {
        isReceivedError = true;
        mEmptyView.setBackgroundColor(Color.WHITE);
        mEmptyView.setEmptyStatus(R.string.no_data);
    }

    /**
     * Shows the network error over a white background and clears the document body so no content
     * from the failed page remains behind the error view.
     */
    protected void onWebPageError() {
        isReceivedError = true;
        mEmptyView.setBackgroundColor(Color.WHITE);
        mEmptyView.setNetErrorStatus();
        mWebView.loadUrl("javascript:document.body.innerHTML=\"\";");
    }

    protected void onOverrideUrl(String url) {

    }

    /**
     * The page lifecycle callbacks that drive isLoading, isReceivedError and the EmptyView.
     */
    private WebViewClient mWebViewClient = new SSLWebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for every page start, including followed links, so the loading view comes back
            // on each navigation.
            isLoading = true;
            mEmptyView.setLoadingStatus();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            isLoading = false;
            // onPageFinished also fires after an error, so the flag decides between hiding the
            // view and showing the error.
            onWebPageFinish(!isReceivedError);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            isLoading = false;
            onWebPageError();
        }

        // Links ending in ".apk" return false so the WebView handles them itself and a download
        // reaches WebViewDownLoadListener; every other link is reloaded with the extra header and
        // true cancels the original navigation.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean delivered = true;

            Map<String, String> additionalHttpHeaders;
            if (url.endsWith(".apk")) {
                delivered = false;
            } else {
                additionalHttpHeaders = new HashMap<String, String>(1);
                additionalHttpHeaders.put("xdm", "android");
                view.loadUrl(url, additionalHttpHeaders);
                delivered = true;
            }
            return delivered;
        }
    };

    /**
     * removeAllViews detaches child views before destroy releases the WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Back steps through the WebView history first; only with no history left does the activity
     * handle the key.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean isKeyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    /**
     * Collects file paths from the picker; a null or empty list stops here, so no upload starts
     * and the page callback is never called.
     */
    @Override
    protected void onPhotoPicked(List<Photo> photoList) {
        if (photoList == null || photoList.size() == 0) return;
        ArrayList<String> list = new ArrayList<>(photoList.size());
        for (Photo p : photoList) {
            list.add(p.imgPath);
        }
        uploadImage(list);
    }

    /**
     * Launch overloads differ only in the extras they set; a missing string extra arrives as null
     * and a missing boolean as false, giving a shown share button and the default cache mode.
     */
    public static void launch(Context context, String Url, String title, String introduce) {
        launch(context, Url, title, introduce, null);
    }

    public static void launch(Context context, String Url, String title, String introduce, String shareImage) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.HTML_URL, Url);
        intent.putExtra(WebActivity.HTML_TITLE, title);
        intent.putExtra(WebActivity.HTML_INTRO, introduce);
        intent.putExtra(WebActivity.HTML_SHARE_IMAGE, shareImage);
        context.startActivity(intent);
    }

    /**
     * isActivity true makes the page bypass the HTTP cache.
     */
    public static void launch(Context context, String Url, String title, String introduce, boolean isActivity) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.HTML_URL, Url);
        intent.putExtra(WebActivity.HTML_TITLE, title);
        intent.putExtra(WebActivity.HTML_INTRO, introduce);
        intent.putExtra(WebActivity.IS_ACTIVITY, isActivity);
        context.startActivity(intent);
    }

    /**
     * hideShareButton true keeps the share button hidden for any URL.
     */
    public static void launch(Context context, String url, String title, boolean hideShareButton) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.HTML_URL, url);
        intent.putExtra(WebActivity.HTML_TITLE, title);
        intent.putExtra(WebActivity.HIDE_SHARE_BUTTON, hideShareButton);
        context.startActivity(intent);
    }

    /**
     * Share data parsed from page JSON; both parsers read all four keys.
     */
    private static class JSShareInfo {
        String link, title, desc, imgUrl;
    }

    private void uploadImage(ArrayList<String> images) {
        if (images != null || images.size() != 0) {
            showLoadingDialog();
            ImageUploader imageUploader = new ImageUploader();
            imageUploader.setImagePathList(images);
            imageUploader.setListener(new ImageUploader.UploadListener() {
                @Override
                public void onSuccess(List<String> photoKeys, String imageDomain) {
                    // The upload can finish after the activity closes, so the result is dropped
                    // then.
                    if (isFinishing() || mWebView == null) {
                        return;
                    }
                    if (photoKeys != null && photoKeys.size() > 0) {
                        if (takePhotoCallback != null) {
                            try {
                                takePhotoCallback.apply(imageDomain + "/" + photoKeys.get(0));
                            } catch (JsCallback.JsCallbackException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    dismissLoadingDialog();
                }

                @Override
                public void onFailed(String errorMsg) {
                    ToastMaster.shortToast("上传图片失败");
                    dismissLoadingDialog();
                }
            });
            imageUploader.startUpload();

        }
    }

    /**
     * JS Interface
     */
    public static class JSInterface {

        /**
         * Stores the page's share data without opening a share, for the share button to use later;
         * jsShareInfo is replaced before the keys are read, so a missing key leaves a partly
         * filled object.
         */
        public static void cacheShareInfo(WebView webView, String message) {
            try {
                JSONObject json = new JSONObject(message);
                jsShareInfo = new JSShareInfo();
                jsShareInfo.link = json.getString("link");
                jsShareInfo.title = json.getString("title");
                jsShareInfo.desc = json.getString("desc");
                jsShareInfo.imgUrl = json.getString("imgUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns false for a null type or a failed branch and true otherwise, including branches
         * whose callback arrives later, such as location, camera and share.
         */
        public static boolean callNativeParmFunc(WebView webView, String type, String message, JsCallback jsCallback) {
            if (type == null) return false;
            switch (type) {
                case JS_GET_DEVICE_ID: {
                    try {
                        jsCallback.apply(OpenUDID_manager.getOpenUDID());
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;
                case JS_GET_USER_INFO: {
                    // User data goes only to a page on the same host as webUrl; after following a
                    // link to another host, the hosts differ and the page gets false and no
                    // callback.
                    String pageUrl = webView.getUrl();
                    Context context = webView.getContext();
                    String webUrl = context instanceof WebActivity ? ((WebActivity) context).webUrl : null;
                    if (pageUrl == null || webUrl == null
                            || !TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(webUrl).getHost())) {
                        return false;
                    }
                    try {
                        JSONObject json = new JSONObject();
                        User user = YeemiaoApp.getInstance().getUser_2();
                        json.put("userId", user.getUserId());
                        json.put("nickName", user.getDisplayName());
                        if (user.getAvatar() != null) {
                            json.put("avator", user.getAvatar());
                        }
                        json.put("token", user.getToken());
                        // Each double quote is escaped with a backslash, e.g. {"userId":5} is
                        // passed as {\"userId\":5}.
                        String jsonStr = json.toString().replaceAll("\"", "\\\\\"");
                        jsCallback.apply(jsonStr);
                    } catch (JsCallback.JsCallbackException | JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;
                case JS_GET_NET_INFO: {
                    // page expects 0 = none, 1 = wifi, 2 = mobile
                    int tempType = NetworkUtils.getNetworkType();
                    int type2 = 0;
                    if (tempType == ConnectivityManager.TYPE_WIFI) {
                        type2 = 1;
                    } else if (tempType == ConnectivityManager.TYPE_MOBILE) {
                        type2 = 2;
                    } else if (tempType == -1) {
                        type2 = 0;
                    }
                    try {
                        jsCallback.apply(String.valueOf(type2));
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;
                case JS_GET_LOCATION: {
                    // A cached location is answered at once; otherwise a loading dialog shows
                    // while requesting, and on error the dialog closes and the page gets no
                    // callback.
                    MapManager mapManager = MapManager.getDefault();
                    if (mapManager.isLocationCached()) {
                        callbackJsLocation(mapManager.getCachedLatLng(), jsCallback);
                    } else {
                        // This branch casts without an instanceof check, so the WebView's context
                        // must be a WebActivity.
                        WebActivity activity = (WebActivity) webView.getContext();
                        activity.showLoadingDialog();
                        mapManager.requestLocation(new MapManager.LocationListener() {
                            @Override
                            public void onGetLocation(DBArea location, LatLng latLng) {
                                ((WebActivity) webView.getContext()).dismissLoadingDialog();
                                callbackJsLocation(latLng, jsCallback);
                            }

                            @Override
                            public void onError() {
                                ((WebActivity) webView.getContext()).dismissLoadingDialog();
                            }
                        });
                    }
                }
                break;
                // Saves the callback statically and opens the picker for one photo; the result
                // comes back through onPhotoPicked, uploadImage and the upload listener.
                case JS_CALL_CAMERA: {
                    Context context = webView.getContext();
                    if (context instanceof WebActivity) {
                        takePhotoCallback = jsCallback;
                        ((WebActivity) context).pickPhoto(1);
                    }
                }
                break;
                // Stores share data like cacheShareInfo and opens ShareWebActivity at once; the
                // chosen platform later reaches the page through onActivityResult.
                case JS_CALL_SHARE: {
                    if (message == null) return false;
                    try {
                        JSONObject json = new JSONObject(message);

                        jsShareInfo = new JSShareInfo();
                        jsShareInfo.link = json.getString("link");
                        jsShareInfo.title = json.getString("title");
                        jsShareInfo.desc = json.getString("desc");
                        jsShareInfo.imgUrl = json.getString("imgUrl");

                        Context context = webView.getContext();
                        if (context instanceof WebActivity) {
                            ((WebActivity) context).startShare(jsShareInfo.link, jsShareInfo.title, jsShareInfo.desc, jsShareInfo.imgUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;
                // The message needs url, articleId and title keys or JSONException returns false;
                // an empty title gets a default heading.
                case JS_CALL_ARTICLE_DETAIL: {
                    if (message == null) return false;
                    try {
                        JSONObject json = new JSONObject(message);

                        String url = json.getString("url");
                        long articleId = json.getLong("articleId");
                        String title = json.getString("title");
                        if (StringUtils.isEmpty(title)) {
                            title = "文章详情";
                        }
                        Context context = webView.getContext();
                        if (context instanceof WebActivity) {
                            ArticleDetailActivity.launch(context, articleId, url, title, false, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;
                // Opens the article list for the category code and name from the message.
                case JS_CALL_ARTICLE_CATEGORY: {
                    if (message == null) return false;
                    try {
                        JSONObject json = new JSONObject(message);

                        String code = json.getString("code");
                        String title = json.getString("categoryName");

                        Context context = webView.getContext();
                        if (context instanceof WebActivity) {
                            ArticleListActivity.launch(context, code, title, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;
                // Opens the comments screen for articleId from the message.
                case JS_CALL_ARTICLE_COMMENTS: {
                    if (message == null) return false;
                    try {
                        JSONObject json = new JSONObject(message);

                        long articleId = json.getLong("articleId");

                        Context context = webView.getContext();
                        if (context instanceof WebActivity) {
                            ArticleCommentsActivity.launch(context, articleId, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;
            }
            return true;
        }

        /**
         * Sends lat and lng plus the cached province, city and region, each null replaced by "",
         * with quotes escaped as in the user info branch.
         */
        private static void callbackJsLocation(LatLng latLng, JsCallback jsCallback) {
            try {
                JSONObject json = new JSONObject();
                json.put("lat", latLng.latitude);
                json.put("lng", latLng.longitude);
                MapManager lm = MapManager.getDefault();
                String province = "";
                if (lm.getCachedProvince() != null) {
                    province = lm.getCachedProvince();
                }
                json.put("province", province);
                String city = "";
                if (lm.getCachedCity() != null) {
                    city = lm.getCachedCity();
                }
                json.put("city", city);
                String region = "";
                if (lm.getCachedRegion() != null) {
                    region = lm.getCachedRegion();
                }
                json.put("region", region);

                String jsonStr = json.toString().replaceAll("\"", "\\\\\"");
                jsCallback.apply(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsCallback.JsCallbackException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An ".apk" URL is queued on the app's DownloadManager with a notification, and any failure
     * falls back to an ACTION_VIEW intent; other URLs always go to ACTION_VIEW. For ".../app.apk"
     * the title is "app.apk" and the description "/app.apk".
     */
    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            if (url.endsWith(".apk")) {
                try {
                    DownloadManager dm = new DownloadManager(YeemiaoApp.getInstance().getContentResolver(),
                            YeemiaoApp.getInstance().getSession().getPackageName());
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    String packageName = YeemiaoApp.getInstance().getSession().getPackageName();
                    request.setPackageName(packageName);
                    request.setTitle(url.substring(url.lastIndexOf("/") + 1));
                    request.setDescription(url.substring(url.lastIndexOf("/")));
                    request.setShowRunningNotification(true);
                    request.setSource(0);
                    request.setMimeType("application/vnd.android.package-archive");
                    dm.enqueue(request);
                    ToastMaster.shortToast(R.string.start_download);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Uri parse = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                        startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    Uri parse = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
