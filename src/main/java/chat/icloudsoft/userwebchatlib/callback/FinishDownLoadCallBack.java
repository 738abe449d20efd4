/*
 * Callback that receives a finished download's file name and path as two strings.
 */
package chat.icloudsoft.userwebchatlib.callback;

/**
 * 描述: 下载完成后的回调
 */


public interface FinishDownLoadCallBack {
    public void FinishDownLoad(String fileName, String filePath);
}
