package chat.icloudsoft.userwebchatlib.ui.activity;

import java.io.File;
import java.util.UUID;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.FileUploader;
import chat.icloudsoft.userwebchatlib.service.XmlSocketSender;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

/**
 * A file sent again: once uploaded, a new file message (new msgID) is sent and the user told.
 */
class RepeatFileUploadCallBack implements FileUploader.UploadCallback {
    private final SessionDetailsActivity mActivity;
    private final File mFile;

    RepeatFileUploadCallBack(SessionDetailsActivity activity, File file) {
        mActivity = activity;
        mFile = file;
    }

    @Override
    public void onSuccess(String fileName) {
        // Only the sequence, the host and customer numbers, the msgID, the datetime and the local
        // path are set on this bean; the file's kind and address are passed to sendFileMessage
        // separately.
        MessBean bean = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.RequestBean.MessageBean message = new MessBean.ImccBean.RequestBean.MessageBean();
        // The sequence comes from the same preference key that SessionRequestCallBack writes from
        // the server's cache-sequence; "0" is used when nothing has been stored yet.
        request.setSequence(SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0"));
        request.setHostimnumber(mActivity.hostNum);
        request.setCustimnumber(mActivity.custId);
        request.setmsgID(UUID.randomUUID().toString());
        message.setDatetime("" + System.currentTimeMillis());
        request.setMessage(message);
        request.setimgPath(mFile.getPath());
        imcc.setRequest(request);
        bean.setImcc(imcc);
        // The address is AppUtil.downLoadUrl with the name returned by the uploader appended; for
        // example, a returned "a.pdf" is added to the end of that base.
        XmlSocketSender.getInstance().send(XmlTool.sendFileMessage(bean, "file", AppUtil.downLoadUrl + fileName));
        mActivity.showToast("发送成功");
    }

    @Override
    public void onFailure(String reason) {
        mActivity.showToast("发送失败");
    }
}
