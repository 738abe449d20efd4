/*
 * Configures and optionally starts media playback from a JS request. The media object is parsed
 * into a PlayInfo on the calling thread. A task is then posted to the handler that applies speed,
 * screen mode and play info to the PlayerManager singleton and answers the callback with OK. The
 * player is also given this handler and the progressFunc name, so it keeps a way to call back into
 * the page.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.player.PlayInfo;
import com.evrodor.module.player.PlayerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayMediaHandler extends BaseJsHandler {

    private static final int PLAY_TYPE = 1;

    public PlayMediaHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }


    @Override
    public boolean handle(final String params, final String callbackName) {
        // Null params return false without calling back.
        if (params == null) {
            return false;
        }
        try {
            final PlayInfo playInfo = new PlayInfo();
            JSONObject jsonObject = new JSONObject(params);
            // getJSONObject throws when media is missing, so such a request gets bad request. The
            // fields inside media are optional and default to an empty string or 0.
            JSONObject media = jsonObject.getJSONObject("media");
            playInfo.title = media.optString("title");
            playInfo.url = media.optString("url");
            playInfo.cover = media.optString("cover");
            playInfo.id = media.optInt("id");
            playInfo.platform = media.optInt("platform");
            playInfo.webUrl = media.optString("weburl");
            playInfo.extra = media.optString("extra");
            playInfo.mediaType = media.optInt("mtype");
            playInfo.progressFunc = jsonObject.optString("progressFunc");

            // Player changes run later on the handler's thread. Parsing has already succeeded, so
            // handle returns true before they are applied.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A rate that cannot be parsed is printed and ignored, and playback setup
                    // continues. For example, "1.5" sets 1.5 while "fast" changes nothing.
                    String rate = jsonObject.optString("rate");
                    if (!TextUtils.isEmpty(rate)) {
                        try {
                            PlayerManager.getInstance().setSpeedPlaying(Float.parseFloat(rate));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // optInt gives 0 when onscreen is absent, so some screen mode is always
                    // applied.
                    PlayerManager.getInstance().setScreenMode(jsonObject.optInt("onscreen"));
                    PlayerManager.getInstance().setPlayInfo(playInfo);
                    PlayerManager.getInstance().setJsBridge(PlayMediaHandler.this);
                    PlayerManager.getInstance().setJsCallbackName(playInfo.progressFunc);
                    // Playback starts only when autoplay is exactly 1. Otherwise the info is only
                    // loaded.
                    if (jsonObject.optInt("autoplay") == 1) {
                        PlayerManager.getInstance().play();
                    }
                    respondOk(callbackName);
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
