/*
 * Reuses ImageUploadCallBack with kind "file", its own log tag and failure toast, and the file's
 * path in the failure log.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import java.io.File;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;

/** An uploaded chosen file is announced on the socket, as an image is. */
class FileUploadCallBack extends ImageUploadCallBack {

    FileUploadCallBack(SessionDetailsActivity activity, File file, MessBean bean, String msgId) {
        super("FileUploadCallBack", activity, bean, msgId, "file", " upload of " + file.getPath(), "文件发送失败");
    }
}
