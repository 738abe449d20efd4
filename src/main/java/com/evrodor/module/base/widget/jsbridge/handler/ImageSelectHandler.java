/*
 * Lets page script pick images and receive the result as JSON. handle reads the options inside a
 * posted runnable and opens the source dialog inherited from ImagePickerHandler. The three
 * overridden hooks then answer through the inherited title field: success with source, datatype,
 * domain and image list, failure with a server error, and cancel with code 999.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.widget.jsbridge.MWebView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSelectHandler extends ImagePickerHandler {

    public ImageSelectHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(final String data, final String callbackId) {
        if (callbackId == null) {
            // 需要回调,否则不响应
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // These defaults apply when data cannot be parsed. A parse error midway keeps
                // whatever was read before it, so the sources array may be filled only in part,
                // with the remaining entries left at 0.
                int[] sources = null;
                String datatype = "base64";
                int max = 1;
                int cameraDevice = 1;
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.has("sources")) {
                        JSONArray array = object.getJSONArray("sources");
                        sources = new int[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            int source = array.getInt(i);
                            sources[i] = source;
                        }
                    }
                    // optString without a default returns an empty string when "datatype" is
                    // missing. For {"sources":[1,2],"max":3} the dialog gets sources {1,2},
                    // datatype "", max 3 and cameraDevice 1.
                    datatype = object.optString("datatype");
                    max = object.optInt("max", 1);
                    cameraDevice = object.optInt("cameraDevice", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showSourceDialog(sources, callbackId, datatype, max, cameraDevice);
            }
        });
        return true;
    }

    @Override
    protected void onUploadSuccess(String domain, List<String> imgs) {
        JSONObject object = new JSONObject();
        try {
            // pickType and sourceType are inherited fields. A JSONException here leaves the object
            // partly filled, but it is still sent.
            object.put("source", pickType);
            object.put("datatype", sourceType);
            object.put("domain", domain);
            JSONArray array = new JSONArray(imgs);
            object.put("imgs", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        respondWithJson(title, object);
    }

    @Override
    protected void onUploadFailed(String msg) {
        respondServerError(title, msg);
    }

    @Override
    protected void onPickCancel() {
        respondWithCode(title, 999, "用户取消");
    }
}
