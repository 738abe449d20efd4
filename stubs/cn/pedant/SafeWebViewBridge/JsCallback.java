// Stand-in for SafeWebViewBridge's cn.pedant.SafeWebViewBridge.JsCallback (not served by any
// registry): a small working replacement. A JavaScript function passed to a bridged Java method
// arrives as a JsCallback; apply(args...) calls that function in the page
// (window.<name>.callback(index, permanent, args...)). It throws JsCallbackException once the
// WebView is gone or a non-permanent callback was already used.
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class JsCallback {
    private static final String CALLBACK_JS_FORMAT = "javascript:%s.callback(%d, %d %s);";

    private final WeakReference<WebView> webViewRef;
    private final String injectedName;
    private final int index;
    private boolean permanent;
    private boolean used;

    public JsCallback(WebView view, String injectedName, int index) {
        this.webViewRef = new WeakReference<>(view);
        this.injectedName = injectedName;
        this.index = index;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public void apply(Object... args) throws JsCallbackException {
        final WebView view = webViewRef.get();
        if (view == null) {
            throw new JsCallbackException("the WebView related to the JsCallback has been recycled");
        }
        if (used && !permanent) {
            throw new JsCallbackException("the JsCallback isn't permanent, cannot be called more than once");
        }
        used = true;
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                sb.append(",");
                if (arg == null) {
                    sb.append("null");
                } else if (arg instanceof String) {
                    sb.append(JSONObject.quote((String) arg));
                } else if (arg instanceof Number || arg instanceof Boolean) {
                    sb.append(arg);
                } else {
                    sb.append(arg.toString());
                }
            }
        }
        final String js = String.format(java.util.Locale.US, CALLBACK_JS_FORMAT, injectedName, index, permanent ? 1 : 0, sb);
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(js);
            }
        });
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}
