/*
 * Sends one file as a multipart POST and reports the name the server stored it under through
 * UploadCallback. The static factories fix the file and an optional type. execute builds the body
 * and queues the call on OkHttp's threads, and both outcomes pass through post, which switches to
 * the main looper. A success needs an HTTP 2xx status and a non-blank body; the trimmed body is
 * the file name.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picture or voice file to the chat's file server (AppUtil.uploadUrl) as the multipart
 * part "file". The server answers with the name it keeps the file under; the file is then
 * downloaded from AppUtil.downLoadUrl + that name. The callback runs on the main thread.
 */
public class FileUploader {
    private static final String TAG = "FileUploader";
    /**
     * One client shared by all uploads, so connections and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final File mFile;
    private final String mType;

    public interface UploadCallback {
        void onSuccess(String fileName);

        void onFailure(String reason);
    }

    /**
     * Protected so FileTypeUploader can pass a type; a null mType means no "type" form field.
     */
    protected FileUploader(File file, String type) {
        mFile = file;
        mType = type;
    }

    public static FileUploader upload(File file) {
        return new FileUploader(file, null);
    }

    /**
     * Each call sends a new request. The file body is read when OkHttp writes the request, so the
     * file must still exist at that point.
     */
    public void execute(final UploadCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", mFile.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), mFile));
        if (mType != null) {
            body.addFormDataPart("type", mType);
        }
        Request request = new Request.Builder().url(AppUtil.uploadUrl).post(body.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.showLogI(TAG, "upload failed:" + e);
                // String.valueOf keeps the reason non-null: an exception with no message gives the
                // text "null".
                post(callback, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Trimmed so whitespace around the server's answer does not become part of the
                // file name. A missing body becomes empty text, which counts as a failure.
                String text = response.body() == null ? "" : response.body().string().trim();
                if (response.isSuccessful() && text.length() > 0) {
                    post(callback, text, null);
                } else {
                    // Example: a 200 response with a blank body is reported as "HTTP 200".
                    post(callback, null, "HTTP " + response.code());
                }
                response.close();
            }
        });
    }

    /**
     * A non-null fileName selects onSuccess, so every failure path passes null for it.
     */
    private static void post(final UploadCallback callback, final String fileName, final String reason) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (fileName != null) {
                    callback.onSuccess(fileName);
                } else {
                    callback.onFailure(reason);
                }
            }
        });
    }
}
