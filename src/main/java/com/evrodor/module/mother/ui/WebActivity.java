/*
 * Shows a web page in a WebView and lets the page's script call native features through a static
 * bridge. The static start helpers put the URL, titles and flags into the launch Intent. onCreate
 * reads them, and initViews then sets up the WebView, installs the clients and loads the URL with
 * an extra "xdm" header. Page script reaches JsBridge through InjectedChromeClient under
 * BRIDGE_NAME; JsBridge finds the hosting activity by casting view.getContext(). The static
 * sShareInfo and sJsCallback carry data from those script calls to the later share click and photo
 * upload, and onDestroy clears both. The WebViewClient records loading and error state, and a
 * delayed runnable then either hides the empty view or shows the error view.
 */
package com.evrodor.module.mother.ui;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.download.DownloadManager;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.common.widget.ActionButton;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.TokenResponse;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.manager.UserInfoManager;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.base.ui.ShareWebActivity;
import com.evrodor.module.base.router.UrlRouter;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 原生JS交互Bridge
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/mother/activity/web_html")
public class WebActivity extends PhotoPickActivity {

    /**
     * Intent extra keys that onCreate reads into the fields below. The start helpers write the
     * topic argument under EXTRA_TITLE and the intro under EXTRA_INTRO.
     */
    public static final String EXTRA_TITLE = "html_Title";
    public static final String EXTRA_TOPIC = "html_topic";
    public static final String EXTRA_INTRO = "html_Intro";
    public static final String EXTRA_SHARE_IMAGE = "html_Share_Image";
    public static final String EXTRA_URL = "html_Url";
    public static final String EXTRA_IS_ACTIVITY = "is_activity";
    public static final String EXTRA_HIDE_SHARE_BUTTON = "hide_share_button";

    /**
     * Values that page script passes as nativeCode to callNativeParmFunc; each selects one branch
     * of its switch. A code not listed here reaches the default branch and returns true without
     * doing anything.
     */
    protected static final String CODE_GET_USER_INFO = "00001";
    protected static final String CODE_GET_LOGIN_TOKEN = "00002";
    protected static final String CODE_GET_NETWORK_TYPE = "00003";
    protected static final String CODE_GET_LOCATION = "00004";
    protected static final String CODE_PICK_PHOTO = "00005";
    protected static final String CODE_SET_SHARE_INFO = "00006";
    protected static final String CODE_CALL_PHONE = "00007";
    protected static final String CODE_OPEN_PAGE = "00008";
    protected static final String CODE_SET_TOP_BAR = "00009";

    /**
     * Article navigation codes. Each one needs a JSON data string and returns false if data is
     * null or fails to parse.
     */
    protected static final String CODE_OPEN_ARTICLE = "10001";
    protected static final String CODE_OPEN_ARTICLE_LIST = "10002";
    protected static final String CODE_OPEN_ARTICLE_COMMENTS = "10003";


    /**
     * Share payload parsed from page JSON by cacheShareInfo or by CODE_SET_SHARE_INFO. Each field
     * is read with getString, so a missing key throws during parsing.
     */
    private static class ShareInfo {
        String link;
        String title;
        String desc;
        String imgUrl;
    }

    /**
     * Static because JsBridge's static methods have no activity instance to write to. It is shared
     * by every open WebActivity until clearStaticRefs runs in onDestroy, and shareClickListener
     * prefers it over the intent extras when its link is non-empty.
     */
    protected static ShareInfo sShareInfo = null;

    private EmptyView emptyView;
    private ProgressBar progressBar;
    protected WebView webView;
    protected ActionButton shareButton;

    protected String pageTitle;
    protected String pageUrl;
    protected String shareTopic;
    protected String shareIntro;
    protected String shareImage;
    /**
     * Name under which InjectedChromeClient exposes JsBridge's static methods to page script.
     */
    protected final String BRIDGE_NAME = "yeemiao";

    protected boolean isActivityPage = false;
    protected boolean hideShareButton = false;
    /**
     * Set true in onPageStarted and false in onPageFinished or onReceivedError.
     */
    protected boolean pageLoading = false;
    /**
     * Set by showEmptyView and showErrorView, cleared by showLoading and reloadPage.
     * onPageFinished reads it to choose between the hide-loading runnable and the show-error
     * runnable.
     */
    protected boolean loadError = false;

    /**
     * Static methods callable from page script. Most branches reach the activity by casting the
     * WebView's context, so they act only when that context is a WebActivity.
     */
    public static class JsBridge {

        /**
         * Replaces sShareInfo before reading any key, so a missing key keeps the fields already
         * assigned and leaves the rest null. For example, {"link":"a","title":"b"} sets link and
         * title and leaves desc and imgUrl null. If data is not valid JSON, the constructor throws
         * first and the previous sShareInfo stays unchanged.
         */
        public static void cacheShareInfo(WebView view, String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                sShareInfo = new ShareInfo();
                sShareInfo.link = jsonObject.getString("link");
                sShareInfo.title = jsonObject.getString("title");
                sShareInfo.desc = jsonObject.getString("desc");
                sShareInfo.imgUrl = jsonObject.getString("imgUrl");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Forwards with no data and no callback, so branches that answer through a callback send
         * nothing back.
         */
        public static boolean callNativeParmFunc(WebView view, String nativeCode) {
            return callNativeParmFunc(view, nativeCode, null, null, false);
        }

        public static boolean callNativeParmFunc(WebView view, String nativeCode, String data) {
            return callNativeParmFunc(view, nativeCode, data, null, false);
        }

        public static boolean callNativeParmFunc(WebView view, String nativeCode, String data, Object callBack) {
            return callNativeParmFunc(view, nativeCode, data, null, false);
        }

        /**
         * The only overload that forwards the page's callback object to the dispatcher.
         */
        public static boolean callNativeParmFunc(WebView view, String nativeCode, String data, cn.pedant.SafeWebViewBridge.JsCallback callback) {
            return callNativeParmFunc(view, nativeCode, data, callback, true);
        }

        /**
         * Returns false for a null code, for missing data on a code that needs it, for JSON or
         * callback failures, for a host mismatch and when the activity is finishing. Otherwise it
         * returns true, and for the location and token codes that happens before their
         * asynchronous answer arrives.
         */
        public static boolean callNativeParmFunc(final WebView view, String nativeCode, String data, final cn.pedant.SafeWebViewBridge.JsCallback callback, boolean needCallback) {
            if (nativeCode == null) {
                return false;
            }
            switch (nativeCode) {
                // Answers at once from the cached location when one exists. Otherwise it shows a
                // progress dialog and requests the area. On failure it only hides the dialog, so
                // the page callback is never called. Both paths assume the view's context is a
                // WebActivity.
                case CODE_GET_LOCATION:
                    LocationManager locationManager = LocationManager.getInstance();
                    if (locationManager.getLocationInfo() != null) {
                        callbackJsLocation(locationManager.getLocationInfo(), callback);
                    } else {
                        ((WebActivity) view.getContext()).showProgressDialog();
                        locationManager.requestArea(new LocationManager.LocationCallback() {

                            @Override
                            public void onLocationSuccess(DBArea area, LocationManager.LocationInfo location) {
                                ((WebActivity) view.getContext()).hideProgressDialog();
                                callbackJsLocation(location, callback);
                            }

                            @Override
                            public void onLocationFailed() {
                                ((WebActivity) view.getContext()).hideProgressDialog();
                            }
                        });
                    }
                    break;
                case CODE_GET_NETWORK_TYPE:
                    // Maps the NetworkUtils type to the value sent to the page: 1 becomes 1, 0
                    // becomes 2, and any other type becomes 0. For example, type 1 is sent as the
                    // string "1".
                    int type = NetworkUtils.getNetworkType();
                    int netWorkType = 2;
                    switch (type) {
                        case 1:
                            netWorkType = 1;
                            break;
                        case 0:
                            netWorkType = 2;
                            break;
                        default:
                            netWorkType = 0;
                            break;
                    }

                    if (callback != null) {
                        try {
                            callback.apply(new Object[]{String.valueOf(netWorkType)});
                        } catch (cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    break;

                case CODE_GET_LOGIN_TOKEN:
                    // Gives the token only to the page whose host equals the host of pageUrl. If
                    // the user navigates from host a to host b, this returns false and no token
                    // request is made.
                    if (!isOpenedHost(view)) {
                        return false;
                    }
                    // Asynchronous request. On success it sends user info with the returned token.
                    // On error it sends user info without a token and then runs the base
                    // ApiListener error handling.
                    ArticleApi.getActivityToken((WebActivity) view.getContext(), new ApiListener<TokenResponse>() {

                        // Builds userId, nickName, token and, when getAvatar is non-null, "avator"
                        // holding getDisplayAvatar. Assumes AccountManager has a non-null user.
                        // Passing a null token to JSONObject.put removes the key, so the error
                        // path sends no token field at all.
                        private void sendUserInfo(String token) {
                            try {

                                JSONObject jsonObject = new JSONObject();

                                User user = AccountManager.getInstance().getUser();
                                jsonObject.put("userId", user.getUserId());
                                jsonObject.put("nickName", user.getDisplayName());
                                if (user.getAvatar() != null) {
                                    jsonObject.put("avator", user.getDisplayAvatar());
                                }
                                jsonObject.put("token", token);

                                // Turns every double quote into a backslash and a quote so the
                                // JSON can sit inside a quoted script string. For example, {"a":1}
                                // becomes {\"a\":1}.
                                String resultStr = jsonObject.toString().replaceAll("\"", "\\\\\"");
                                if (callback != null) {
                                    callback.apply(new Object[]{resultStr});
                                }
                            } catch (cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                        public void handleResponse(TokenResponse response) {
                            sendUserInfo(response.getData().token);
                        }

                        @Override
                        public void onSuccess(TokenResponse tokenResponse) {
                            handleResponse(tokenResponse);
                        }

                        public void handleError(ApiException reason) {
                            sendUserInfo(null);
                        }

                        @Override
                        public void onError(ApiException reason) {
                            handleError(reason);
                            super.onError(reason);
                        }
                    });
                    break;
                case CODE_GET_USER_INFO:
                    if (!isOpenedHost(view)) {
                        return false;
                    }
                    if (callback != null) {
                        try {
                            // Passes the UserInfoManager value as it is, without the quote
                            // escaping used by the token and location answers.
                            callback.apply(new Object[]{UserInfoManager.getUserInfo()});
                        } catch (cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    break;
                // Keeps the page callback in the static sJsCallback so uploadImages can answer
                // after onPhotosPicked delivers photos. If the context is not a WebActivity,
                // nothing is stored, yet the call still returns true.
                case CODE_PICK_PHOTO:
                    Context context = view.getContext();
                    if (context instanceof WebActivity) {
                        sJsCallback = callback;
                        ((WebActivity) context).setPickType(1);
                    }
                    break;
                // Parses the same four keys as cacheShareInfo plus the integer showDialog. A
                // missing showDialog throws after sShareInfo has been replaced, so the new values
                // stay cached while the call returns false. When showDialog equals 1, the share
                // screen opens at once.
                case CODE_SET_SHARE_INFO:
                    if (data == null) {
                        return false;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        sShareInfo = new ShareInfo();
                        sShareInfo.link = jsonObject.getString("link");
                        sShareInfo.title = jsonObject.getString("title");
                        sShareInfo.desc = jsonObject.getString("desc");
                        sShareInfo.imgUrl = jsonObject.getString("imgUrl");
                        boolean showDialog = jsonObject.getInt("showDialog") == 1;
                        if (showDialog) {
                            Context context1 = view.getContext();
                            if (context1 instanceof WebActivity) {
                                ((WebActivity) context1).shareWebPage(sShareInfo.link, sShareInfo.title, sShareInfo.desc, sShareInfo.imgUrl);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                // Needs both the title and tel keys. The dialog appears only when tel is non-empty
                // and the context is a WebActivity.
                case CODE_CALL_PHONE:
                    if (data == null) {
                        return false;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String title = jsonObject.getString("title");
                        String tel = jsonObject.getString("tel");
                        Context context1 = view.getContext();
                        if (context1 instanceof WebActivity) {
                            if (!TextUtils.isEmpty(tel)) {
                                AlertDialogs.showDialog(context1, title, tel);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                // Opens another WebActivity for the URL, using the page title as both the topic
                // and the intro.
                case CODE_OPEN_PAGE:
                    if (data == null) {
                        return false;
                    }
                    Context context1 = view.getContext();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String url = jsonObject.getString("url");
                        String title = jsonObject.getString("title");
                        if (context1 instanceof WebActivity) {
                            startWebActivity(context1, url, title, title);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                // An empty color restores the blue top-bar drawable and theme status color;
                // otherwise Color.parseColor reads the string, for example "#FF0000" gives red. An
                // unparsable color throws IllegalArgumentException, which is caught, and because
                // setTitle comes later the title is then left unchanged too.
                case CODE_SET_TOP_BAR:
                    if (data == null) {
                        return false;
                    }
                    Context context2 = view.getContext();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String title = jsonObject.getString("title");
                        String color = jsonObject.getString("color");
                        if (context2 instanceof WebActivity) {
                            try {
                                WebActivity activity = (WebActivity) view.getContext();
                                if (activity.isFinishing()) {
                                    return false;
                                }
                                if (!TextUtils.isEmpty(color)) {
                                    int iColor = Color.parseColor(color);
                                    activity.getActionBarHost().setTopBarBackgroundColor(iColor);
                                    StatusBarUtils.setStatusBarStyle(activity, iColor, false);
                                } else {
                                    activity.getActionBarHost().setTopBarBackgroundResource(R.drawable.blue);
                                    StatusBarUtils.setStatusBarStyle(activity, activity.getResources().getColor(R.color.blue_theme), false);
                                }
                                if (!TextUtils.isEmpty(title)) {
                                    activity.setTitle(title);
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                // The title key must be present, since getString throws otherwise, but an empty
                // title is replaced with a default title string before ArticleDetailActivity
                // opens.
                case CODE_OPEN_ARTICLE:
                    if (data == null) {
                        return false;
                    }
                    Context context3 = view.getContext();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String url = jsonObject.getString("url");
                        long articleId = jsonObject.getLong("articleId");
                        String title = jsonObject.getString("title");
                        if (TextUtils.isEmpty(title)) {
                            title = "文章详情";
                        }
                        if (context3 instanceof WebActivity) {
                            ArticleDetailActivity.start(context3, articleId, url, title, false, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;

                // Both code and categoryName must be present; they go straight to
                // ArticleListActivity.start.
                case CODE_OPEN_ARTICLE_LIST:
                    if (data == null) {
                        return false;
                    }
                    Context context4 = view.getContext();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String code = jsonObject.getString("code");
                        String categoryName = jsonObject.getString("categoryName");
                        if (context4 instanceof WebActivity) {
                            ArticleListActivity.start(context4, code, categoryName, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                // Needs a numeric articleId; getLong throws for a missing or non-numeric value,
                // and the call then returns false.
                case CODE_OPEN_ARTICLE_COMMENTS:
                    if (data == null) {
                        return false;
                    }
                    Context context5 = view.getContext();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        long articleId = jsonObject.getLong("articleId");
                        if (context5 instanceof WebActivity) {
                            ArticleCommentsActivity.start(context5, articleId, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Sends lat and lng, and replaces a null province, city or region with an empty string.
         * Quotes are escaped as in the token answer. JSON and callback failures are only printed,
         * so the page gets no answer.
         */
        private static void callbackJsLocation(LocationManager.LocationInfo location, cn.pedant.SafeWebViewBridge.JsCallback callback) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", location.latitude);
                jsonObject.put("lng", location.longitude);
                jsonObject.put("province", location.province != null ? location.province : "");
                jsonObject.put("city", location.city != null ? location.city : "");
                jsonObject.put("region", location.region != null ? location.region : "");

                String resultStr = jsonObject.toString().replaceAll("\"", "\\\\\"");
                if (callback != null) {
                    callback.apply(new Object[]{resultStr});
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException e) {
                e.printStackTrace();
            }
        }

        /**
         * Compares only hosts; the scheme, path and query are ignored. It returns false when the
         * current URL or pageUrl is null or the context is not a WebActivity. TextUtils.equals
         * treats two null hosts as equal.
         */
        private static boolean isOpenedHost(WebView view) {
            String currentUrl = view.getUrl();
            Context context = view.getContext();
            String openedUrl = context instanceof WebActivity ? ((WebActivity) context).pageUrl : null;
            return currentUrl != null && openedUrl != null
                    && TextUtils.equals(Uri.parse(currentUrl).getHost(), Uri.parse(openedUrl).getHost());
        }

    }

    /**
     * Handles downloads the WebView passes on. Links ending in ".apk" are queued with the
     * com.download DownloadManager, and any exception there falls back to an ACTION_VIEW intent.
     * Every other URL goes straight to ACTION_VIEW, and failures are only printed.
     */
    private class ApkDownloadListener implements android.webkit.DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            if (url.endsWith(".apk")) {
                try {
                    DownloadManager manager = new DownloadManager(
                            YeemiaoApp.getInstance().getContentResolver(),
                            YeemiaoApp.getInstance().getApplicationContext().getPackageName()
                    );
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setPackageName(YeemiaoApp.getInstance().getApplicationContext().getPackageName());
                    // The title is the text after the last slash and the description keeps that
                    // slash. For example, ".../app.apk" gives the title "app.apk" and the
                    // description "/app.apk". A URL with no slash makes substring(-1) throw, which
                    // lands in the ACTION_VIEW fallback.
                    request.setTitle((CharSequence) url.substring(url.lastIndexOf("/") + 1));
                    request.setDescription((CharSequence) url.substring(url.lastIndexOf("/")));
                    request.setShowRunningNotification(true);
                    request.setNotificationVisibility(0);
                    request.setMimeType("application/vnd.android.package-archive");
                    manager.enqueue(request);
                    ToastUtils.showRes(R.string.start_download);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        WebActivity.this.startActivity(intent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    WebActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the extras before setContentView and initViews, because initViews uses pageTitle,
     * pageUrl, isActivityPage and hideShareButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageTitle = getIntent().getStringExtra(EXTRA_TITLE);
        shareTopic = getIntent().getStringExtra(EXTRA_TOPIC);
        shareIntro = getIntent().getStringExtra(EXTRA_INTRO);
        shareImage = getIntent().getStringExtra(EXTRA_SHARE_IMAGE);
        pageUrl = getIntent().getStringExtra(EXTRA_URL);
        isActivityPage = getIntent().getBooleanExtra(EXTRA_IS_ACTIVITY, false);
        hideShareButton = getIntent().getBooleanExtra(EXTRA_HIDE_SHARE_BUTTON, false);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
    }

    /**
     * Subclasses may supply another layout, but it must contain the empty_view, progress_bar and
     * web_view ids that initViews looks up.
     */
    protected int getLayoutId() {
        return R.layout.activity_web_layout;
    }

    /**
     * The share button is added hidden; loadUrlWithParams shows it for a non-empty, non-file URL.
     * The title set here is overwritten below by pageTitle, or by an empty title when there is
     * none.
     */
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.newspaper);
        shareButton = addActionButton(new ActionBarHost.ActionItem(R.drawable.share_white, shareClickListener));
        shareButton.setVisibility(View.GONE);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setOnRefreshClick(refreshClickListener);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(0);
        }
        // Removes these three named JavaScript interfaces from the WebView so page script cannot
        // reach them.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.setDownloadListener(new ApkDownloadListener());
        webView.setWebViewClient(webViewClient);
        // Appends the app's agent string, joined by ";", to the WebView's default user agent.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + ";" + ApiConfig.getUserAgent());
        initWebChromeClient();
        // Pages started with isActivity set bypass the HTTP cache; all others use the default
        // cache behavior.
        if (isActivityPage) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        } else {
            setTitle("");
        }
        loadUrlWithDefaultParams(pageUrl);
    }

    /**
     * InjectedChromeClient exposes JsBridge's static methods under BRIDGE_NAME. The progress bar
     * is hidden at 100 and otherwise shown with the current value.
     */
    protected void initWebChromeClient() {
        webView.setWebChromeClient(new cn.pedant.SafeWebViewBridge.InjectedChromeClient(BRIDGE_NAME, JsBridge.class) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Forwards lifecycle events to the WebView. The null check covers any call that arrives before
     * initViews has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Sends the "xdm: android" header with the first load. reloadPage's loadUrl call does not send
     * this header.
     */
    protected void loadUrlWithDefaultParams(String url) {
        Map<String, String> extraHeaders = new HashMap<>(1);
        extraHeaders.put("xdm", "android");
        loadUrlWithParams(url, extraHeaders);
    }

    /**
     * Stores the URL as pageUrl, which isOpenedHost and the share fallback both read later. An
     * empty URL shows the no-data view and leaves the share button hidden.
     */
    protected void loadUrlWithParams(String url, Map<String, String> extraHeaders) {
        pageUrl = url;
        if (!TextUtils.isEmpty(pageUrl)) {
            if (!pageUrl.startsWith("file:///")) {
                if (!hideShareButton) {
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
            showLoading();
            webView.loadUrl(pageUrl, extraHeaders);
        } else {
            showEmptyView();
        }
    }

    /**
     * Uses the page-supplied share info when it has a non-empty link; otherwise it uses pageUrl
     * and the intent extras.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sShareInfo == null || TextUtils.isEmpty(sShareInfo.link)) {
                String link = pageUrl;
                shareWebPage(link, shareTopic, shareIntro, shareImage);
            } else {
                shareWebPage(sShareInfo.link, sShareInfo.title, sShareInfo.desc, sShareInfo.imgUrl);
            }
        }
    };

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reloadPage();
        }
    };

    /**
     * Request code for the share screen, matched in onActivityResult.
     */
    public static final int REQUEST_SHARE = 12001;

    /**
     * An empty topic falls back to pageTitle and an empty intro becomes one space. It appends
     * t=userId&platform=2&source=shared after "&" if the URL already has "?", else after "?". For
     * example, ".../a?x=1" with user 42 becomes ".../a?x=1&t=42&platform=2&source=shared". Needs a
     * non-null url and current user.
     */
    private void shareWebPage(String url, String topic, String intro, String image) {
        String title = topic;
        if (TextUtils.isEmpty(title)) {
            title = pageTitle;
        }
        String content = intro;
        if (TextUtils.isEmpty(content)) {
            content = " ";
        }
        String linkUrl;
        if (url.contains("?")) {
            linkUrl = String.format(Locale.CHINESE, "%1$s&t=%2$s&platform=2&source=shared", url, String.valueOf(getCurrentUser().getUserId()));
        } else {
            linkUrl = String.format(Locale.CHINESE, "%1$s?t=%2$s&platform=2&source=shared", url, String.valueOf(getCurrentUser().getUserId()));
        }

        Intent intent = new Intent(this, ShareWebActivity.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_content", content);
        intent.putExtra("share_url", linkUrl);
        intent.putExtra("share_image_url", image);
        startActivityForResult(intent, REQUEST_SHARE);
    }

    /**
     * Maps the returned share_type to a number: WEIXIN is 1, SINA is 2, WEIXIN_CIRCLE is 3 and QQ
     * is 4. The page's shareCallback function receives that number as a quoted string; any other
     * media leaves 0 and makes no call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SHARE && data != null) {
                com.umeng.socialize.bean.SHARE_MEDIA shareMedia = (com.umeng.socialize.bean.SHARE_MEDIA) data.getSerializableExtra("share_type");
                int longTypeForJs = 0;
                switch (shareMedia) {
                    case WEIXIN:
                        longTypeForJs = 1;//分享到微信好友
                        break;
                    case SINA:
                        longTypeForJs = 2;//分享到微博
                        break;
                    case WEIXIN_CIRCLE:
                        longTypeForJs = 3;//分享到朋友圈
                        break;
                    case QQ:
                        longTypeForJs = 4;//分享到QQ好友
                        break;
                    default:
                        break;
                }
                if (webView != null && longTypeForJs != 0) {
                    webView.loadUrl("javascript:shareCallback('" + longTypeForJs + "')");
                }
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageLoading = true;
        }

        // Waits 100 ms before hiding the loading state or showing the error. Removing the pending
        // runnable first leaves only one queued when several pages finish in quick succession.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoading = false;
            if (!loadError) {
                webView.removeCallbacks(hideLoadingRunnable);
                webView.postDelayed(hideLoadingRunnable, 100);
            } else {
                webView.removeCallbacks(showErrorRunnable);
                webView.postDelayed(showErrorRunnable, 100);
            }
        }

        // Shows the error at once. The loadError it sets also makes the following onPageFinished
        // post showErrorRunnable.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pageLoading = false;
            showErrorView();
        }

        // Returning false for ".apk" lets the WebView handle it and call ApkDownloadListener.
        // Every other URL returns true and is handled here. A native route is tried first; if it
        // is not a route or fails to open, special schemes go to their handler. Web URLs load in
        // this view with the xdm and referer headers, and anything else goes to ACTION_VIEW, where
        // a missing handler is only printed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.endsWith(".apk")) {
                if (!UrlRouter.isNativeRoute(url) || !UrlRouter.openNativeRoute(WebActivity.this, url, "", false, false)) {
                    if (UrlRouter.isSpecialScheme(url)) {
                        UrlRouter.handleSpecialScheme(WebActivity.this, url);
                    } else if (UrlRouter.isWebUrl(url)) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("xdm", "android");
                        extraHeaders.put("referer", view.getOriginalUrl());
                        view.loadUrl(url, extraHeaders);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return !url.endsWith(".apk");
        }

        // Cancels the request on every SSL error, so such pages never load.
        @Override
        public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
            handler.cancel();
        }

    };

    /**
     * Clears loadError first. If the WebView has no URL yet, it loads pageUrl without extra
     * headers, or shows the error view when pageUrl is empty. Otherwise it reloads through script,
     * bypassing the cache.
     */
    protected void reloadPage() {
        loadError = false;
        if (TextUtils.isEmpty(webView.getUrl())) {
            if (!TextUtils.isEmpty(pageUrl)) {
                webView.loadUrl(pageUrl);
                emptyView.setBackgroundColor(Color.TRANSPARENT);
                emptyView.hide();
            } else {
                showErrorView();
            }
        } else {
            webView.loadUrl("javascript:window.location.reload(true);");
            emptyView.setBackgroundColor(Color.TRANSPARENT);
            emptyView.hide();
        }
    }

    /**
     * Hides the empty view over a transparent background so the WebView shows while the page
     * loads.
     */
    protected void showLoading() {
        loadError = false;
        emptyView.setBackgroundColor(Color.TRANSPARENT);
        emptyView.hide();
    }

    protected void hideLoading() {
        emptyView.hide();
    }

    /**
     * Marks the load as failed and shows the no-data message on a white background.
     */
    protected void showEmptyView() {
        loadError = true;
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.setEmptyStatus(R.string.no_data);
    }

    /**
     * Blanks the document body through script so no partial content is left under the white error
     * view.
     */
    protected void showErrorView() {
        loadError = true;
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.showError();
        webView.loadUrl("javascript:document.body.innerHTML=\"\";");
    }

    /**
     * Posted with a 100 ms delay by onPageFinished; they always run on the WebView's thread.
     */
    private Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    private Runnable showErrorRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorView();
        }
    };

    /**
     * Destroys the WebView and then clears the static share info and callback so a later
     * WebActivity does not inherit them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        clearStaticRefs();
    }

    private void clearStaticRefs() {
        sShareInfo = null;
        sJsCallback = null;
    }

    /**
     * Back first walks the WebView's history and leaves the activity only when there is no page to
     * go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Collects the file paths of the picked photos and uploads them; an empty or null selection
     * does nothing.
     */
    @Override
    public void onPhotosPicked(int requestCode, ArrayList<PhotoItem> photos) {
        if (photos == null || photos.size() == 0) {
            return;
        }
        ArrayList<String> list = new ArrayList<String>(photos.size());
        for (PhotoItem photo : photos) {
            list.add(photo.path);
        }
        uploadImages(list);
    }

    /**
     * Set by CODE_PICK_PHOTO and answered by uploadImages' success callback; cleared in onDestroy.
     */
    private static cn.pedant.SafeWebViewBridge.JsCallback sJsCallback;

    /**
     * Shows a progress dialog, then uploads with the "article" tag through start2. On success only
     * the first uploaded URL goes to the stored page callback and the domain is not used. If the
     * activity is finishing or has no WebView, it returns before touching the page.
     */
    private void uploadImages(ArrayList<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        showProgressDialog();

        ImageUploader uploader = new ImageUploader("article");
        uploader.setPaths(list);
        uploader.setCallback(new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess2(String domain, List<String> uploadUrls) {
                if (isFinishing() || webView == null) {
                    return;
                }
                if (uploadUrls != null && uploadUrls.size() > 0) {
                    if (sJsCallback != null) {
                        try {
                            sJsCallback.apply(new Object[]{uploadUrls.get(0)});
                        } catch (cn.pedant.SafeWebViewBridge.JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.show("上传图片失败");
                hideProgressDialog();
            }
        });
        uploader.start2();
    }

    /**
     * Launches without a share image; the topic becomes the page title and the intro the share
     * text.
     */
    public static void startWebActivity(Context context, String url, String topic, String intro) {
        startWebActivityWithImage(context, url, topic, intro, null);
    }

    public static void startWebActivityWithImage(Context context, String url, String topic, String intro, String image) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra(EXTRA_URL, url);
        i.putExtra(EXTRA_TITLE, topic);
        i.putExtra(EXTRA_INTRO, intro);
        i.putExtra(EXTRA_SHARE_IMAGE, image);
        context.startActivity(i);
    }

    /**
     * Sets EXTRA_IS_ACTIVITY, which makes initViews turn off the cache for the loaded page.
     */
    public static void startWebActivityAsActivity(Context context, String url, String topic, String intro, boolean isActivity) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra(EXTRA_URL, url);
        i.putExtra(EXTRA_TITLE, topic);
        i.putExtra(EXTRA_INTRO, intro);
        i.putExtra(EXTRA_IS_ACTIVITY, isActivity);
        context.startActivity(i);
    }

    public static void startWebActivityWithHideShare(Context context, String url, String topic, boolean hideShare) {
        startWebActivityWithFlags(context, url, topic, hideShare, false);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when asked, which starting an activity from a non-Activity
     * context requires.
     */
    public static void startWebActivityWithFlags(Context context, String url, String topic, boolean hideShare, boolean newTask) {
        Intent i = new Intent(context, WebActivity.class);
        i.putExtra(EXTRA_URL, url);
        i.putExtra(EXTRA_TITLE, topic);
        i.putExtra(EXTRA_HIDE_SHARE_BUTTON, hideShare);
        if (newTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
