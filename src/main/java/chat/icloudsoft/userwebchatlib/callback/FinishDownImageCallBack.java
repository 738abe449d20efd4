/*
 * Single-method callback that receives the downloaded image as a File.
 */
package chat.icloudsoft.userwebchatlib.callback;

import java.io.File;

/**
 * 描述: 图片下载完成后的回调
 */


public interface FinishDownImageCallBack {
    public void FinishDownLoad(File bitmap);
}
