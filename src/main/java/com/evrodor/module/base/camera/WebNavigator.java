/*
 * Decides for each link whether it is an app route or a web address and starts the matching
 * screen. App routes become an ARouter postcard that carries every query value as an extra, and
 * anything else goes to WebActivity as its URL extra. The many public entry points funnel into two
 * workers, the five-argument open and the private six-argument openUrl, and both send app routes
 * to openAppRoute. Each worker adds the new-task flag when asked or when the context is not an
 * Activity. The parse helpers read query values back out of such links and give -1 when absent.
 */
package com.evrodor.module.base.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.RecipeRouter;
import com.evrodor.module.base.ui.WebActivity;

/**
 * Opens a link the way the app does everywhere: an app route (yeemiao://host/route/path?query) goes
 * to the ARouter page of its path, a web address goes to WebActivity.
 * The path (page source) travels as the "path" extra that BaseActivity reads.
 */
public class WebNavigator {

    /**
     * Compared without regard to case by isAppRoute, and used by getRecipeUrl to build links that
     * route back into the app.
     */
    public static final String APP_SCHEME = "yeemiao";

    /**
     * The same key carries a UrlBuilder from open and openAppRoute but a plain String from the
     * private openUrl's web branch, so a reader must allow for either type.
     */
    private static final String EXTRA_PATH = "path";

    /**
     * What a link led to; a link that carries a numeric "type" query parameter is a
     * TopicLinkSpan.
     */
    public static class Target {
        public final String url;

        public Target(String url) {
            this.url = url;
        }
    }

    /**
     * value always holds the whole link, the same as url, not only the type parameter.
     */
    public static class TopicLinkSpan extends Target {
        public final int type;
        public final String value;

        public TopicLinkSpan(String url, int type) {
            super(url);
            this.type = type;
            this.value = url;
        }
    }

    public static boolean isAppRoute(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return APP_SCHEME.equalsIgnoreCase(Uri.parse(url.trim()).getScheme());
    }

    public static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Same test as isWebUrl under another name.
     */
    public static boolean isUrl(String path) {
        return isWebUrl(path);
    }

    /**
     * True for a picture that is already uploaded (its web address or key), which
     * PublishContentActivity keeps as it is; false for a local file path (or file: uri), which it
     * uploads first.
     */
    public static boolean isLocal(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return !(path.startsWith("/") || path.startsWith("file:"));
    }

    public static void openAppRoute(Context context, String url, UrlBuilder path, boolean newTask) {
        // ARouter's own deep-link form: the uri's path is the route. ARouter puts only the query
        // values of the route's @Autowired fields into the extras (typed by those fields); every
        // value goes in here as the screens read their extras, a whole number as a long, other text
        // as a string, and ARouter retypes the @Autowired ones.
        Uri uri = Uri.parse(url.trim());
        // ARouter's build(Uri) takes the route from the uri's path, so the host part, such as
        // "app" in getRecipeUrl, does not choose the page.
        Postcard postcard = ARouter.getInstance().build(uri);
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            // A value that parses as a long goes in as a long, otherwise as a string. Example:
            // "?id=42&name=ab" gives id = 42L and name = "ab". An empty value, or a number too big
            // for a long, throws NumberFormatException and is stored as a string.
            try {
                postcard.withLong(name, Long.parseLong(value));
            } catch (NumberFormatException e) {
                postcard.withString(name, value);
            }
        }
        // The source path is added only when one was given, so a target screen may find no path
        // extra.
        if (path != null) {
            postcard.withSerializable(EXTRA_PATH, path);
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. Callers may also ask for it explicitly.
        if (newTask || !(context instanceof Activity)) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    /**
     * The link is opened first and only then classified. Empty url gives null and opens nothing,
     * but a null context still gets a Target even though open did nothing.
     */
    public static Target navigate(Context context, String url, UrlBuilder path, boolean newTask) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        open(context, url, path, newTask);
        String type = Uri.parse(url.trim()).getQueryParameter("type");
        // isDigitsOnly rejects a sign such as "-1". An empty "type=" or a number past int range
        // passes it but throws in parseInt, and is caught below so a plain Target is returned.
        if (type != null && TextUtils.isDigitsOnly(type)) {
            try {
                return new TopicLinkSpan(url, Integer.parseInt(type));
            } catch (NumberFormatException e) {
                // not a usable type; treated as a plain link
            }
        }
        return new Target(url);
    }

    public static void open(Context context, String url, UrlBuilder path, boolean newTask) {
        open(context, url, path, newTask, false);
    }

    /**
     * @param addParameter adds the signed-in user's token to the address (as the web pages read it:
     *                     xdmToken and token) before opening it
     */
    public static void open(Context context, String url, UrlBuilder path, boolean newTask, boolean addParameter) {
        // Returns quietly on a null context or empty url, so nothing opens and the caller is not
        // told.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // App routes leave before the token step, so addParameter has no effect on them.
        if (isAppRoute(url)) {
            openAppRoute(context, url, path, newTask);
            return;
        }
        if (addParameter) {
            String token = AccountManager.getInstance().getUser().getToken();
            if (!TextUtils.isEmpty(token)) {
                url = Uri.parse(url.trim()).buildUpon()
                        .appendQueryParameter("xdmToken", token)
                        .appendQueryParameter("token", token)
                        .build().toString();
            }
        }
        // Only the url and, when given, the path go to WebActivity here; no title or share flag is
        // set.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        if (path != null) {
            intent.putExtra(EXTRA_PATH, path);
        }
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Routes through the private openUrl with no source page and the share button off.
     */
    public static void open(Context context, String url, String title, boolean newTask) {
        openUrl(context, null, url, title, false, newTask);
    }

    public static void openUrl(Context context, String url) {
        open(context, url, (UrlBuilder) null, false);
    }

    public static void openUrl(Context context, String url, UrlBuilder path, boolean newTask) {
        open(context, url, path, newTask);
    }

    public static void openUrl(Context context, String url, String title, boolean newTask) {
        open(context, url, title, newTask);
    }

    /**
     * Opens url from the page at fromUrl (kept as the new page's source path), with its title and
     * the share button shown or not.
     */
    public static void openUrl(Context context, String fromUrl, String url, String title, boolean showShare) {
        openUrl(context, fromUrl, url, title, showShare, false);
    }

    /**
     * Unlike open, this worker takes the source as a String. For app routes it is wrapped by
     * UrlBuilder.createWithPath, for web pages it is put in as text, and an empty fromUrl adds no
     * path extra either way.
     */
    private static void openUrl(Context context, String fromUrl, String url, String title, boolean showShare, boolean newTask) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (isAppRoute(url)) {
            openAppRoute(context, url, TextUtils.isEmpty(fromUrl) ? null : UrlBuilder.createWithPath(fromUrl), newTask);
            return;
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        // Title and share flag are set only on this path. An app route reached from here carries
        // neither.
        intent.putExtra(WebActivity.EXTRA_TITLE, title);
        intent.putExtra(WebActivity.EXTRA_SHOW_SHARE_BUTTON, showShare);
        if (!TextUtils.isEmpty(fromUrl)) {
            intent.putExtra(EXTRA_PATH, fromUrl);
        }
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This and the following methods are aliases that pass their arguments unchanged to open.
     */
    public static void openUrlFromPage(Context context, String url, UrlBuilder path, boolean newTask) {
        open(context, url, path, newTask);
    }

    public static void openLink(Context context, String url, UrlBuilder path, boolean newTask) {
        open(context, url, path, newTask);
    }

    public static void openUrlWithTitle(Context context, String url, String title, boolean newTask) {
        open(context, url, title, newTask);
    }

    public static void openWeb(Context context, String url, String title, boolean newTask) {
        open(context, url, title, newTask);
    }

    public static void openWebPage(Context context, String url, String title, boolean newTask) {
        open(context, url, title, newTask);
    }

    /**
     * Here the title comes before the url, the reverse of the four-argument overloads, and no new
     * task is requested.
     */
    public static void openWebPage(Context context, String title, String url) {
        open(context, url, title, false);
    }

    /**
     * A deep link the app was started with (yeemiao:// route or web address in the intent data):
     * opens it and answers true; otherwise false.
     */
    public static boolean openFromIntent(Activity activity, Intent intent) {
        // Intents without data, or whose data has a scheme other than the app's or http(s), such
        // as content:, open nothing and answer false.
        if (intent == null || intent.getData() == null) {
            return false;
        }
        String url = intent.getData().toString();
        if (isAppRoute(url) || isWebUrl(url)) {
            // Opened from the given activity without a source path or a new task. Because of the
            // check above, open takes either its route or its web branch.
            open(activity, url, (UrlBuilder) null, false);
            return true;
        }
        return false;
    }

    public static String getRecipeUrl(long id) {
        return APP_SCHEME + "://app" + RecipeRouter.detailPath + "?id=" + id;
    }

    /**
     * The "id" query parameter of a link as a number, -1 when it has none.
     */
    public static long parseTopicId(String url) {
        // Example: "…?id=12" gives 12, while a missing id or "id=abc" gives -1.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        return parseLong(Uri.parse(url.trim()).getQueryParameter("id"));
    }

    /**
     * Same as parseTopicId under another name.
     */
    public static long parseId(String url) {
        return parseTopicId(url);
    }

    /**
     * Trims before parsing. An id that really is -1 looks the same as a missing or malformed one.
     */
    public static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
