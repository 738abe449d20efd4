/*
 * Abstract base for handlers that answer calls made from a web page's script. A subclass
 * implements handle. It replies by invoking a named JavaScript callback on the MWebView through
 * callJs, passing one JSON string that holds a numeric "code" plus either "data" on success or
 * "msg" on error. respondOk goes through respondWithData. respondBadRequest and respondServerError
 * go through respondWithCode. onFinish is an empty hook that subclasses may override.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 抽象的js handler
 */

public abstract class BaseJsHandler {
    /**
     * Values written into the "code" field of replies built here; only CODE_OK, CODE_BAD_REQUEST
     * and CODE_SERVER_ERROR are used in this class.
     */
    public static final int CODE_OK = 200;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_UNKNOWN = 999;

    protected MWebView webView;
    /**
     * Supplied by the caller; subclasses post work onto it, as StopPlayerHandler does.
     */
    protected Handler handler;


    public BaseJsHandler(Handler handler, MWebView webView) {
        this.webView = webView;
        this.handler = handler;
    }

    /**
     * 调用js回调
     */
    public void callJs(final String callbackName, final Object... params) {
        // A null result callback is passed, so any value the script returns is not delivered back.
        webView.callJsWithArgs(callbackName, null, params);
    }


    public String callJsForResult(String callbackName, MWebView.JsResultCallback callback, Object... params) {
        // Unlike callJs, the callback receives the script's result, and the return value of
        // callJsWithArgs is handed back to the caller.
        return webView.callJsWithArgs(callbackName, callback, params);
    }

    /**
     * 成功返回信息
     */
    public void respondWithData(String callbackName, String data) {
        try {
            JSONObject json = new JSONObject();
            // For example, respondWithData("cb", "x") invokes cb with the single argument
            // {"code":200,"data":"x"}.
            json.put("code", CODE_OK);
            json.put("data", data);
            callJs(callbackName, json.toString());
        } catch (JSONException e) {
            // A JSONException is only printed, and callJs is then skipped, so the page receives no
            // reply.
            e.printStackTrace();
        }
    }

    /**
     * 成功返回信息
     */
    public void respondWithJson(String callbackName, JSONObject data) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", CODE_OK);
            // Here "data" is nested as a JSON object rather than being a string value.
            json.put("data", data);
            callJs(callbackName, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 仅仅返回200，代表无错误信息
     */
    public void respondOk(String callbackName) {
        // Sends {"code":200,"data":""}.
        respondWithData(callbackName, "");
    }

    /**
     * 返回服务器错误
     */
    public void respondServerError(String callbackName, String msg) {
        respondWithCode(callbackName, CODE_SERVER_ERROR, msg);
    }

    /**
     * 返回请求参数错误
     */
    public void respondBadRequest(String callbackName) {
        respondWithCode(callbackName, CODE_BAD_REQUEST, " request parameter error !");
    }

    /**
     * 指定错误码回调
     */
    public void respondWithCode(String callbackName, int code, String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            // Error replies carry "msg" in place of "data".
            json.put("msg", message);
            callJs(callbackName, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用开始
     */
    public abstract boolean handle(String data, String callbackname);

    /**
     * js调用结束
     */
    public void onFinish() {
    }

}
