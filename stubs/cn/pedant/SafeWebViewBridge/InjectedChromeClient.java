// Stand-in for SafeWebViewBridge's cn.pedant.SafeWebViewBridge.InjectedChromeClient (not served by
// any registry): a small working replacement. It injects the bridge object window.<name> into
// each page once it has loaded a quarter of the way, and answers the bridge's prompt() calls by
// running the Java method through JsCallJava.
package cn.pedant.SafeWebViewBridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class InjectedChromeClient extends WebChromeClient {
    private final JsCallJava jsCallJava;
    private boolean isInjected;

    public InjectedChromeClient(String injectedName, Class<?> injectedCls) {
        jsCallJava = new JsCallJava(injectedName, injectedCls);
    }

    public InjectedChromeClient(JsCallJava jsCallJava) {
        this.jsCallJava = jsCallJava;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress <= 25) {
            isInjected = false;
        } else if (!isInjected) {
            view.loadUrl(jsCallJava.getPreloadInterfaceJS());
            isInjected = true;
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.confirm(jsCallJava.call(view, message));
        return true;
    }
}
