/*
 * Uploads a list of local image files one at a time to Qiniu storage and reports the resulting
 * keys to a listener. startUpload resets the index and key list, then checkTokenAndUpload makes
 * sure the shared QiNiuTokenKeeper holds a token, fetching one through API if not.
 * compressAndUploadImg then decodes and JPEG-compresses the current file on a new thread, and
 * postUpload hands the bytes to the Qiniu UploadManager. Each successful completion advances
 * currentUploadIndex and loops back to checkTokenAndUpload until the list is exhausted, while any
 * failure ends the chain through postFail. The volatile isUploading flag keeps a second batch from
 * starting while one is running.
 */
package com.evrodor.yeemiao.manager;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ImageTokenResponse;
import com.evrodor.yeemiao.util.BitmapDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  七牛云图片上传
 */
public class ImageUploader {
    /**
     * Bounds handed to BitmapDecoder.decodeSampledWithSize, so the bitmap is sampled toward about
     * 720 by 1280 before it is compressed.
     */
    private static final int PHOTO_MAX_WIDTH = 720;
    private static final int PHOTO_MAX_HEIGHT = 1280;

    /**
     * Read by index during a batch; setImagePathList stores the caller's list reference, so later
     * changes to that list affect a running batch.
     */
    private List<String> imagePathList = new ArrayList<>();
    /**
     * Recreated on every startUpload, so keys from an earlier batch are never carried into the
     * next result.
     */
    private List<String> imageKeyList = new ArrayList<>();
    private String imageDomain;
    private UploadListener listener;
    /**
     * Index into imagePathList of the file being uploaded; it only advances after a successful
     * upload.
     */
    private int currentUploadIndex = 0;

    public ImageUploader() {
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setImagePathList(List<String> photoPathList) {
        // A null list makes startUpload return without starting anything or calling the listener.
        this.imagePathList = photoPathList;
    }

    public void addImagePath(String imagePath) {
        // Null or empty paths are dropped here, so they never reach the File check in
        // compressAndUploadImg.
        if (!TextUtils.isEmpty(imagePath)) {
            imagePathList.add(imagePath);
        }
    }

    /**
     * Returns silently, with no listener callback, when a batch is already running or there are no
     * paths.
     */
    public void startUpload() {
        if (isUploading)
            return;

        if (imagePathList == null || imagePathList.size() == 0) {
            return;
        }
        isUploading = true;
        currentUploadIndex = 0;
        imageKeyList = new ArrayList<>();
        checkTokenAndUpload();
    }
    /**
     * Runs before every file, and the keeper drops its token after 10 minutes, so a long batch may
     * fetch a new token part way through.
     */
    private void checkTokenAndUpload() {
        if (QiNiuTokenKeeper.getDefaultKeeper().getImageToken() == null) {
            API.getImageToken(null, new ResponseListener<ImageTokenResponse>() {
                @Override
                public void onSuccess(ImageTokenResponse response) {
                    // Storing the token and domain in the shared keeper lets later files, and
                    // other uploader instances, reuse them without another request.
                    QiNiuTokenKeeper.getDefaultKeeper().setImageToken(response.getData().token, response.getData().domain);
                    imageDomain = response.getData().domain;
                    compressAndUploadImg(imagePathList.get(currentUploadIndex));
                }

                @Override
                public void onError(HError error) {
                    postFail("获取七牛上传token失败");
                }
            });
        } else {
            imageDomain = QiNiuTokenKeeper.getDefaultKeeper().getImageDomain();
            compressAndUploadImg(imagePathList.get(currentUploadIndex));
        }
    }

    /**
     * A missing path or a directory fails at once on the calling thread; decoding and compression
     * otherwise run on a new thread, away from the caller.
     */
    private void compressAndUploadImg(final String filePath) {
        File pic = new File(filePath);
        if (pic.exists() && pic.isFile()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is already set by startUpload and is cleared once the batch
                    // succeeds or fails.
                    isUploading = true;
                    Bitmap bitmap = null;
                    // RGB_565 stores 2 bytes per pixel instead of 4, which halves the bitmap's
                    // memory.
                    bitmap = BitmapDecoder.decodeSampledWithSize(filePath, PHOTO_MAX_WIDTH, PHOTO_MAX_HEIGHT, Bitmap.Config.RGB_565);
                    if (bitmap != null) {
                        byte[] bytes = compressImageToByte(bitmap, 150);
                        postUpload(bytes);
                    } else {
                        postFail("图片处理失败了,请重试~");
                    }
                }
            }).start();
        } else {
            postFail("文件不存在~");
        }
    }

    /**
     * Volatile because the worker thread writes it while startUpload reads it from another thread.
     */
    private volatile boolean isUploading = false;

    private void postUpload(final byte[] bytes) {
        // The upload is started from a runnable passed to the app's post method, and the
        // completion handler below drives the rest of the batch.
        YeemiaoApp.getInstance().post(new Runnable() {

            @Override
            public void run() {
                UploadManager uploadManager = new UploadManager();
                UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // If the response has no "key", a null is still added, so the key list
                        // stays aligned with the path list.
                        if (info.isOK()) {
                            String imageKey = null;
                            try {
                                imageKey = response.getString("key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Example: with 3 paths, the third success makes the index 3, which is
                            // not below 3, so postSuccess runs.
                            currentUploadIndex++;
                            imageKeyList.add(imageKey);
                            if (currentUploadIndex < imagePathList.size()) {
                                checkTokenAndUpload();
                            } else {
                                postSuccess(imageKeyList);
                            }
                        } else {
                            // One failed file ends the batch; keys already collected are not
                            // passed to the listener.
                            postFail("上传失败");
                        }
                    }
                };
                // No key is given here, so the stored key is read back from the response's "key"
                // field; the token is read from the keeper at this moment.
                uploadManager.put(bytes, null, QiNiuTokenKeeper.getDefaultKeeper().getImageToken(), upCompletionHandler, null);
            }
        });
    }

    private void postSuccess(final List<String> imageKeys) {
        // Cleared before the listener runs, because the callback is posted for later, so a
        // listener may start a new batch from onSuccess.
        isUploading = false;
        if (listener != null) {
            YeemiaoApp.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(imageKeyList, imageDomain);
                }
            });
        }
    }

    private void postFail(final String msg) {
        isUploading = false;
        if (listener != null) {
            YeemiaoApp.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    listener.onFailed(msg);
                }
            });
        }
    }

    /**
     * Starts at JPEG quality 80 and drops by 5 while the size in whole KB is above minKB, stopping
     * once quality reaches 10, so there are at most 14 re-encodes. Integer division means 150 KB
     * plus up to 1023 bytes still counts as 150 and ends the loop.
     */
    private byte[] compressImageToByte(Bitmap bitmap, int minKB) {
        int options = 80;
        ByteArrayOutputStream byte_array_out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, byte_array_out);
        byte[] bytes = byte_array_out.toByteArray();
        while (bytes.length / 1024 > minKB) {
            options -= 5;
            byte_array_out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, byte_array_out);
            bytes = byte_array_out.toByteArray();
            if (options <= 10) {
                break;
            }
        }
        return byte_array_out.toByteArray();
    }

    /**
     * A single process-wide cache of the upload token and its domain, shared by every
     * ImageUploader.
     */
    public static class QiNiuTokenKeeper {
        private String imageToken;
        private String imageDomain;
        private long tokenUpdatedTime;

        /**
         * 600000 ms, measured in uptime.
         */
        private static final int EXPIRED_INTERVAL = 1000 * 60 * 10;// 10分钟
        private static QiNiuTokenKeeper defaultKeeper;

        private QiNiuTokenKeeper() {
        }

        public static QiNiuTokenKeeper getDefaultKeeper() {
            if (defaultKeeper == null) {
                defaultKeeper = new QiNiuTokenKeeper();
            }
            return defaultKeeper;
        }

        /**
         * The time is only stamped for a non-null token, so clearing the token does not extend the
         * expiry.
         */
        public void setImageToken(String imageToken, String imageDomain) {
            this.imageToken = imageToken;
            this.imageDomain = imageDomain;
            if (imageToken != null) {
                tokenUpdatedTime = SystemClock.uptimeMillis();
            }
        }

        /**
         * Once more than 10 minutes of uptime have passed since the last set, both fields are
         * cleared and null is returned. A new keeper has tokenUpdatedTime 0, so on a device up for
         * more than 10 minutes it reports no token until one is set.
         */
        public String getImageToken() {
            if (SystemClock.uptimeMillis() - tokenUpdatedTime > EXPIRED_INTERVAL) {
                imageToken = null;
                imageDomain = null;
            }
            return imageToken;
        }

        public String getImageDomain() {
            if (SystemClock.uptimeMillis() - tokenUpdatedTime > EXPIRED_INTERVAL) {
                imageToken = null;
                imageDomain = null;
            }
            return imageDomain;
        }
    }


    /**
     * Both callbacks arrive through the app's post method, never directly from the worker thread.
     */
    public interface UploadListener {
        void onSuccess(List<String> imageKeys, String imageDomain);

        void onFailed(String msg);
    }
}
