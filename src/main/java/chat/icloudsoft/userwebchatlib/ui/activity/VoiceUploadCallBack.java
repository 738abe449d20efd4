package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;

/** An uploaded voice recording is announced on the socket, as an image is. */
class VoiceUploadCallBack extends ImageUploadCallBack {

    VoiceUploadCallBack(SessionDetailsActivity activity, MessBean bean, String msgId) {
        super("VoiceUploadCallBack", activity, bean, msgId, "voice", " upload", "语音发送失败");
    }
}
