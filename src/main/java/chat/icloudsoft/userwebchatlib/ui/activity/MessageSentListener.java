package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean.RequestBean;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

/**
 * Hears the server's reply to the message just sent; a message that could not be sent is
 * reported to the user.
 */
class MessageSentListener implements RequestCallBack<String> {
    private static final String TAG = "MessageSentListener";
    private final SessionDetailsActivity mActivity;
    private final RequestBean mRequest;

    MessageSentListener(SessionDetailsActivity activity, RequestBean request) {
        mActivity = activity;
        mRequest = request;
    }

    @Override
    public void onSuccess(String data) {
        LogUtil.showLogI(TAG, "sent " + mRequest.getmsgID() + ":" + data);
    }

    @Override
    public void onFaile(int type, String mess) {
        // The type and mess arguments are not used; only the msgID identifies the failure in the
        // log.
        LogUtil.showLogI(TAG, "not sent " + mRequest.getmsgID());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showToast("消息发送失败");
            }
        });
    }
}
