package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.FileUploader;
import chat.icloudsoft.userwebchatlib.service.XmlSocketSender;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

/**
 * Once the file is uploaded, the message announcing it (its download address) is sent on the
 * socket under the message's msgID.
 */
class VoiceUploadCallBack implements FileUploader.UploadCallback {
    private static final String TAG = "VoiceUploadCallBack";
    private final SessionDetailsActivity mActivity;
    private final MessBean mBean;
    private final String mMsgId;

    VoiceUploadCallBack(SessionDetailsActivity activity, MessBean bean, String msgId) {
        mActivity = activity;
        mBean = bean;
        mMsgId = msgId;
    }

    @Override
    public void onSuccess(String fileName) {
        String result = XmlTool.sendFileMessage(mBean, "voice", AppUtil.downLoadUrl + fileName);
        XmlSocketSender.getInstance().send(result);
        LogUtil.showLogI(TAG, mMsgId + ":" + result);
    }

    @Override
    public void onFailure(String reason) {
        LogUtil.showLogI(TAG, mMsgId + " upload failed:" + reason);
        mActivity.showToast("语音发送失败");
    }
}
