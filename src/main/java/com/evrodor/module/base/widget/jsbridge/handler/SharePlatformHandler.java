/*
 * Opens the share screen for a chosen set of platforms and reports the outcome to the page. The
 * page's platform codes are converted to native codes by toNativePlatform, and the share type
 * returned by the screen is converted back by toJsPlatform. After ShareActivity starts, a one-shot
 * web event listener waits for the activity result with request code 12001. It replies with the
 * platform on completion, or with error 999 otherwise.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * JS 分享到指定平台
 *
 * </pre>
 */
public class SharePlatformHandler extends BaseJsHandler {

    public SharePlatformHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, final String callbackId) {
        if (params != null) {
            try {
                JSONObject paramsObj = new JSONObject(params);
                // Stays null when "platforms" is absent and is passed to startShare as null.
                int[] sharePlatforms = null;
                if (paramsObj.has("platforms")) {
                    // getJSONArray and getInt throw JSONException when "platforms" is not an array
                    // or an element is not a number, which leads to bad request.
                    JSONArray streamsArray = paramsObj.getJSONArray("platforms");
                    // The array is sized to the input, so unknown codes leave 0 in their slot
                    // instead of being dropped. For example, [1, 7, 21] becomes [1, 0, 5].
                    sharePlatforms = new int[streamsArray.length()];
                    for (int i = 0; i < streamsArray.length(); i++) {
                        int platformType = toNativePlatform(streamsArray.getInt(i));
                        if (platformType > 0) {
                            sharePlatforms[i] = platformType;
                        }
                    }
                }

                // Missing fields become null here, unlike ShareHandler, which uses empty strings.
                final String link = paramsObj.optString("link", null);
                final String title = paramsObj.optString("title", null);
                final String desc = paramsObj.optString("desc", null);
                final String imgUrl = paramsObj.optString("imgUrl", null);
                final int[] finalSharePlatforms = sharePlatforms;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareActivity.startShare((Activity) webView.getContext(),
                                finalSharePlatforms, title, desc, link, imgUrl);
                        webView.addWebEventListener(new WebCaptureAdapter() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                super.onActivityResult(requestCode, resultCode, data);
                                // The listener removes itself on the first activity result of any
                                // request code. An unrelated result therefore ends the wait
                                // without any reply to the page.
                                webView.removeWebEventListener(this);
                                // request code of the share screen
                                if (requestCode == 12001) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        // Success is reported only when the screen sets
                                        // share_complete. RESULT_OK without that flag counts as a
                                        // failed share.
                                        if(data.getBooleanExtra("share_complete",false)) {
                                            int shareType = data.getIntExtra("share_type", -1);
                                            JSONObject resultJson = new JSONObject();
                                            try {
                                                // An unrecognised share_type is sent to the page as
                                                // platform -1.
                                                resultJson.put("platform", toJsPlatform(shareType));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            respondWithJson(callbackId, resultJson);
                                        }else{
                                            respondWithCode(callbackId, 999, "分享失败");
                                        }
                                    }else{
                                        respondWithCode(callbackId, 999, "分享失败");
                                    }
                                }
                            }
                        });
                    }
                });


                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                respondBadRequest(callbackId);
            }
        }

        return false;
    }

    /**
     * Codes 1 to 4 pass through unchanged and 21 maps to 5; any other code returns -1.
     */
    private int toNativePlatform(int jsPlatform) {
        switch (jsPlatform) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 21:
                return 5;
        }
        return -1;
    }

    /**
     * The inverse of toNativePlatform: 5 becomes 21, 1 to 4 are unchanged, and anything else is
     * -1. For example, a share_type of 5 reaches the page as platform 21.
     */
    private int toJsPlatform(int nativePlatform) {
        switch (nativePlatform) {
            case 5:
                return 21;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
        }
        return -1;
    }

}
