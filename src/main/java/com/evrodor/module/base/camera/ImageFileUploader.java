/*
 * Compresses a bitmap given through setBitmap into JPEG bytes and uploads them to Qiniu storage,
 * reporting the stored key through the base uploader's callbacks. After start2, the base class
 * delivers a token to onTokenReceived, which compresses on a new thread and passes the upload to
 * the app's post call. The Qiniu completion handler then reports success or error and clears the
 * uploading flag.
 */
package com.evrodor.module.base.camera;

import android.graphics.Bitmap;
import android.util.Log;

import com.evrodor.common.util.BitmapUtils;
import com.evrodor.module.base.YeemiaoApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 压缩并上传图片
 */
public class ImageFileUploader extends BaseImageUploader {

    private Bitmap bitmap;

    /**
     * Read by start2 and written by the worker thread and the completion handler; volatile so each
     * thread sees the latest value.
     */
    private volatile boolean uploading = false;

    public ImageFileUploader(String prefix) {
        super(prefix);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void start2() {
        // Starting again while an upload is running returns without requesting a new token.
        if (uploading) {
            return;
        }
        super.start2();
    }

    @Override
    protected void onTokenReceived(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploading = true;
                // bitmap must be set before the token arrives, because it is read here and again
                // for its width and height.
                byte[] jpeg = BitmapUtils.compressToLimit(bitmap, 150);
                sendToServer(token, jpeg, bitmap.getWidth(), bitmap.getHeight());
            }
        }).start();

    }

    private void sendToServer(final String token, final byte[] data, final int width, final int height) {

        final YeemiaoApp yeemiaoApp = YeemiaoApp.getInstance();

        yeemiaoApp.post(new Runnable() {
            @Override
            public void run() {
                com.qiniu.android.storage.UploadManager uploadManager = ImageUploader.uploadManager();

                com.qiniu.android.storage.UpCompletionHandler upCompletionHandler = new com.qiniu.android.storage.UpCompletionHandler() {
                    @Override
                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            try {
                                // The response's key field becomes the only element of the result
                                // list.
                                String hash = response.getString("key");
                                ArrayList<String> results = new ArrayList<>();
                                results.add(hash);
                                notifySuccess(results);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                notifyError("上传失败");
                            }
                        } else {
                            notifyError("上传失败");
                            Log.d("ImageFileUploader", "ImageFileUploader ResponseInfo = " + info.toString());
                        }
                        uploading = false;
                    }
                };

                uploadManager.put(data, generateKey(width, height), token, upCompletionHandler, null);
            }
        });


    }

}
