/*
 * Builds a javascript: call string from a function name and raw argument text and runs it in an
 * MWebView, optionally wrapping it so the page reports the value back through returnDateBridge.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.os.Build;

class JsEvaluateTask implements Runnable {

    private String bridgeName;
    private String funcName;
    private String funcArgs;
    private String returnData;
    private boolean returnFlag;
    private MWebView webView;

    JsEvaluateTask(MWebView webView, String bridgeName, String funcName, String funcArgs, String returnData, boolean returnFlag) {
        this.webView = webView;
        this.bridgeName = bridgeName;
        this.funcName = funcName;
        this.funcArgs = funcArgs;
        this.returnFlag = returnFlag;
        this.returnData = returnData;
    }

    @Override
    public void run() {
        // The webView is cleared after the first run, so running the task again does nothing.
        if (webView != null) {
            String func = null;
            // Example: funcName "load" and funcArgs "1,'a'" give "javascript:load(1,'a');";
            // funcArgs goes in verbatim, so it must already be JS expression text.
            if (!returnFlag) {
                func = String.format("javascript:%1$s(%2$s);", funcName, funcArgs);
            } else {
                // With returnFlag set, the value goes to bridgeName.returnDateBridge(returnData,
                // value, true), matching YMJSCallbackInterface.returnDateBridge(type, data,
                // result); if the call throws, an empty string with false is sent instead.
                func = String.format("javascript:try { %1$s.returnDateBridge(\"%2$s\",%3$s(%4$s),true); } catch (error) { %5$s.returnDateBridge(\"%6$s\",'',false); }",
                        bridgeName, returnData, funcName, funcArgs, bridgeName, returnData);
            }
            // evaluateJavascript exists only from API 19, so older devices run the script as a
            // javascript: URL.
            if (Build.VERSION.SDK_INT < 19) {
                webView.loadUrl(func);
            } else {
                webView.evaluateJavascript(func, null);
            }
            webView = null;
        }
    }

}
