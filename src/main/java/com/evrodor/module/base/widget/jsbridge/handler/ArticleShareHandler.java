/*
 * Opens an activity detail screen from a script request that carries an article id, a title and a
 * path. Parsing happens at once and the navigation is posted to the handler. Invalid JSON is
 * answered with a bad request and returns false.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleShareHandler extends BaseJsHandler {
    public ArticleShareHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackId) {
        if (data == null) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            // Missing fields fall back to defaults: articleId to -1, title to an empty string and
            // path to "WEB". The path reaches UrlBuilder.createWithPath only when the posted
            // runnable runs.
            final long articleId = object.optLong("articleId", -1);
            final String title = object.optString("title");
            final String path = object.optString("path", "WEB");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MotherRouter.openActivityDetail(webView.getContext(), articleId, title, UrlBuilder.createWithPath(path));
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
