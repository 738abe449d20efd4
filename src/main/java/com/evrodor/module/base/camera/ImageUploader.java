/*
 * Uploads a list of local image files one after another to Qiniu storage, each under a freshly
 * generated key, and reports all resulting keys at the end. For each file it gets a token through
 * fetchToken, then decodes and rotates the image on a worker thread and compresses it. The upload
 * itself starts from the UI thread. A successful upload advances uploadIndex and requests the next
 * token, until the last file triggers notifySuccess. Any failure reports an error and ends the
 * chain. Instances hold progress state, so the static helpers create a new one per call.
 */
package com.evrodor.module.base.camera;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.evrodor.common.util.BitmapUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader extends BaseImageUploader {
    /**
     * uploadIndex selects the file to upload next. uploadedKeys collects the server-returned key
     * for each finished file, in the same order as paths.
     */
    private List<String> paths = new ArrayList<>();
    private List<String> uploadedKeys = new ArrayList<>();
    private int uploadIndex = 0;
    /**
     * Set on the worker thread once a file starts processing and cleared in the upload completion
     * handler; start2 refuses to begin while it is set.
     */
    private volatile boolean uploading = false;

    public ImageUploader(String keyDirectory) {
        super(keyDirectory);
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void addPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            paths.add(path);
        }
    }


    @Override
    public void start2() {
        if (uploading) {
            return;
        }
        // With nothing to upload, no token is fetched and no callback fires.
        if (paths == null || paths.size() == 0) {
            return;
        }
        super.start2();
    }

    @Override
    protected void onTokenReceived(String token) {
        if (token != null) {
            // uploadIndex selects the file for this round, so each token lookup leads to the
            // upload of one file.
            uploadFile(token, paths.get(uploadIndex));
        } else {
            notifyError("获取七牛上传token失败");
        }
    }

    private void uploadFile(final String token, final String path) {
        File f = new File(path);
        // Decoding and compression run on a new thread. A missing path or a directory fails at
        // once.
        if (f.exists() && f.isFile()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploading = true;
                    Bitmap bitmap = BitmapUtils.decodeSampledFile(path, MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.RGB_565);
                    // Applies the rotation read from the file's EXIF data to the decoded bitmap;
                    // the null check after it covers a failed decode.
                    bitmap = ImageUtils.rotateBitmap(bitmap, ImageUtils.getExifRotation(path));
                    if (bitmap != null) {
                        byte[] bytes = BitmapUtils.compressToLimit(bitmap, 150);
                        // The width and height of the final bitmap, taken after rotation, go into
                        // the key name.
                        uploadBytes(token, bytes, bitmap.getWidth(), bitmap.getHeight());
                    } else {
                        notifyError("图片处理失败了,请重试");
                    }
                }
            }).start();
        } else {
            notifyError("文件不存在");
        }
    }

    /** With the API host setting, uploads go to that host (the backend stand-in). */
    static UploadManager uploadManager() {
        String apiHost = System.getProperty(ApiRequest.HOST_PROPERTY);
        HttpUrl upHost = apiHost == null || apiHost.isEmpty() ? null : HttpUrl.parse(apiHost);
        return upHost == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
                .useHttps(upHost.isHttps()).zone(new FixedZone(new String[]{upHost.host() + ":" + upHost.port()})).build());
    }

    private void uploadBytes(final String token, final byte[] bytes, final int width, final int height) {
        YeemiaoApp.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new UploadManager is built for every file, so a change to the host property
                // applies from the next upload on.
                UploadManager uploadManager = uploadManager();
                UpCompletionHandler callback = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            //上传成功
                            String addedKey = null;
                            try {
                                // If the response has no key, the exception is logged and null is
                                // still added, which keeps the keys aligned with the paths.
                                addedKey = response.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            uploadIndex++;
                            uploadedKeys.add(addedKey);
                            if (uploadIndex < paths.size()) {
                                // The next lookup goes through the token cache, so a token that is
                                // still valid is reused for the next file.
                                fetchToken();
                            } else {
                                notifySuccess(uploadedKeys);
                            }
                        } else {
                            //上传失败
                            notifyError("上传失败");
                            Log.d("ImageFileUploader", "ImageFileUploader ResponseInfo = " + info.toString());
                        }
                        uploading = false;
                    }
                };
                uploadManager.put(bytes, generateKey(width, height), token, callback, null);
            }
        });


    }

    /**
     * Wraps the single path in a list, so the callback receives a one-element key list.
     */
    public static void upload(String path, String keyDirectory, UploadCallback callback) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        uploadAll(paths, keyDirectory, callback);
    }

    public static void uploadAll(List<String> paths, String keyDirectory, UploadCallback callback) {
        ImageUploader imageUploader = new ImageUploader(keyDirectory);
        imageUploader.setPaths(paths);
        imageUploader.setCallback(callback);
        imageUploader.start2();
    }
}
