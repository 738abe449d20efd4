/*
 * Handles the end of an upload, for pictures by default and for other kinds through the long
 * constructor. On success it builds the announcing xml with XmlTool.sendFileMessage from the bean,
 * the kind and the download address, and writes it to the socket. On failure it logs the reason
 * and shows failText. FileUploader calls it on the main thread, so the toast needs no thread
 * switch.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.FileUploader;
import chat.icloudsoft.userwebchatlib.service.XmlSocketSender;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

/**
 * Once the file is uploaded, the message announcing it (its download address) is sent on the
 * socket under the message's msgID. Voice and file messages go the same way, with their own kind.
 */
class ImageUploadCallBack implements FileUploader.UploadCallback {
    private final String tag;
    private final SessionDetailsActivity mActivity;
    private final MessBean mBean;
    private final String mMsgId;
    /**
     * The kind of file passed to XmlTool.sendFileMessage, for example "img" or "file".
     */
    private final String kind;
    /**
     * Text placed between msgId and " failed" in the failure log, for example " upload".
     */
    private final String upload;
    private final String failText;

    ImageUploadCallBack(SessionDetailsActivity activity, MessBean bean, String msgId) {
        this("ImageUploadCallBack", activity, bean, msgId, "img", " upload", "图片发送失败");
    }

    ImageUploadCallBack(String tag, SessionDetailsActivity activity, MessBean bean, String msgId, String kind, String upload, String failText) {
        this.tag = tag;
        mActivity = activity;
        mBean = bean;
        mMsgId = msgId;
        this.kind = kind;
        this.upload = upload;
        this.failText = failText;
    }

    @Override
    public void onSuccess(String fileName) {
        // Example: a server name "a.jpg" gives AppUtil.downLoadUrl followed by "a.jpg" as the
        // address.
        String result = XmlTool.sendFileMessage(mBean, kind, AppUtil.downLoadUrl + fileName);
        // The result is not checked. XmlSocketSender only logs unsent xml, so the user sees no
        // toast when the socket is closed.
        XmlSocketSender.getInstance().send(result);
        LogUtil.showLogI(tag, mMsgId + ":" + result);
    }

    @Override
    public void onFailure(String reason) {
        LogUtil.showLogI(tag, mMsgId + upload + " failed:" + reason);
        mActivity.showToast(failText);
    }
}
