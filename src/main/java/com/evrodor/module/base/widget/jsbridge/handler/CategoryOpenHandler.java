/*
 * Opens an activity list for a category code and name sent from page script, always with the
 * source "WEB" and the flag true. The JSON is read at once and the navigation is posted to the
 * handler. Bad JSON gets a bad-request reply and false.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryOpenHandler extends BaseJsHandler {
    public CategoryOpenHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackId) {
        if (data == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            // Absent keys give empty strings rather than null, so the list still opens; {} yields
            // code "" and name "".
            final String code = object.optString("code");
            final String categoryName = object.optString("categoryName");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MotherRouter.openActivityList(webView.getContext(), code, categoryName, "WEB", true);
                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            respondBadRequest(callbackId);
            return false;
        }
    }
}
