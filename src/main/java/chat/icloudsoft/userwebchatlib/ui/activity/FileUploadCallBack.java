package chat.icloudsoft.userwebchatlib.ui.activity;

import java.io.File;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.FileUploader;
import chat.icloudsoft.userwebchatlib.service.XmlSocketSender;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

/**
 * Once the chosen file is uploaded, the message announcing it is sent on the socket under the
 * message's msgID.
 */
class FileUploadCallBack implements FileUploader.UploadCallback {
    private static final String TAG = "FileUploadCallBack";
    private final SessionDetailsActivity mActivity;
    private final File mFile;
    private final MessBean mBean;
    private final String mMsgId;

    FileUploadCallBack(SessionDetailsActivity activity, File file, MessBean bean, String msgId) {
        mActivity = activity;
        mFile = file;
        mBean = bean;
        mMsgId = msgId;
    }

    @Override
    public void onSuccess(String fileName) {
        String result = XmlTool.sendFileMessage(mBean, "file", AppUtil.downLoadUrl + fileName);
        XmlSocketSender.getInstance().send(result);
        LogUtil.showLogI(TAG, mMsgId + ":" + result);
    }

    @Override
    public void onFailure(String reason) {
        LogUtil.showLogI(TAG, mMsgId + " upload of " + mFile.getPath() + " failed:" + reason);
        mActivity.showToast("文件发送失败");
    }
}
