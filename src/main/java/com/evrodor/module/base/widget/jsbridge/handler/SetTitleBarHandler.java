/*
 * Updates the host activity's title text and title-bar background from a page request. The JSON is
 * parsed on the calling thread, and the UI change is posted to the handler. The change takes
 * effect only when the WebView's context is an ActionBarActivity. A successful call never answers
 * the callback; only malformed JSON does, with bad request.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTitleBarHandler extends BaseJsHandler {

    public SetTitleBarHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String params, final String callbackName) {
        if (params == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // The null fallbacks make a missing key skip the matching update.
            final String title = jsonObject.optString("title", null);
            final String color = jsonObject.optString("color", null);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (webView.getContext() instanceof ActionBarActivity) {
                            ActionBarActivity activity = (ActionBarActivity) webView.getContext();
                            if (!TextUtils.isEmpty(color)) {
                                // parseColor throws IllegalArgumentException for an unknown
                                // string, and it is caught below. Because the color runs before
                                // the title, a bad color also leaves the title unchanged.
                                int backgroundColor = Color.parseColor(color);
                                // A value of exactly 0, such as "#00000000", is ignored and the
                                // current background stays.
                                if (backgroundColor != Color.TRANSPARENT) {
                                    activity.getTitleBar().setTopBarBackgroundColor(backgroundColor);
                                }
                            }
                            if (!TextUtils.isEmpty(title)) {
                                activity.setTitle(title);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            respondBadRequest(callbackName);
        }
        return false;
    }
}
