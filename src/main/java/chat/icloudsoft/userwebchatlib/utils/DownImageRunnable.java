/*
 * run blocks its calling thread while the image downloads. The file is written by
 * HttpUtil.httpGetImage, shared with the other download runnables.
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.io.File;

import chat.icloudsoft.userwebchatlib.callback.FinishDownImageCallBack;

/**
 * Downloads a image of the chat from url into file (on the thread that runs it); the callback hears
 * when the file has been written.
 */
public class DownImageRunnable implements Runnable {
    private final String url;
    private final File file;
    private final FinishDownImageCallBack callBack;

    public DownImageRunnable(String url, File file, FinishDownImageCallBack callBack) {
        this.url = url;
        this.file = file;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        HttpUtil.httpGetImage(url, file);
        // Success means only that the file exists and is not empty. A failed download is never
        // reported to the callback.
        if (callBack != null && file.exists() && file.length() > 0) {
            callBack.FinishDownLoad(file);
        }
    }
}
