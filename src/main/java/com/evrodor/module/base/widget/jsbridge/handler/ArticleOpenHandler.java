/*
 * Opens the comment list for an article id sent from page script. The JSON is parsed on the
 * calling thread, and the navigation is posted to the handler so it runs on that handler's looper.
 * A malformed payload gets a bad-request reply and false instead.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleOpenHandler extends BaseJsHandler {
    public ArticleOpenHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackId) {
        if (data == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            // optLong yields 0 when "articleId" is absent, so a payload of {} still navigates,
            // with id 0.
            final long articleId = object.optLong("articleId");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MotherRouter.openCommentList(webView.getContext(), articleId, true);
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
