package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.service.ChatServiceManager;
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;

/**
 * With a network, the chat service is connected (an open socket just closes the loading dialog);
 * without one the loading dialog closes and the user is told.
 */
class SessionConnectChangeListener implements ConnectionChangeReceiver.ConnectChangeListener {
    private final SessionDetailsActivity mActivity;

    SessionConnectChangeListener(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onConnectSuccess(final boolean isNetWorkState) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNetWorkState) {
                    if (ConnectionManager.getInstance().isConnected()) {
                        if (mActivity.mSmallDialog != null) {
                            mActivity.mSmallDialog.dismiss();
                        }
                        // Returning here keeps an already open socket from being connected a
                        // second time.
                        return;
                    }
                    // The loading dialog stays up after this call; SessionRequestCallBack closes
                    // it when the server answers or the socket fails.
                    ChatServiceManager.getInstance().connect();
                } else {
                    if (mActivity.mSmallDialog != null) {
                        mActivity.mSmallDialog.dismiss();
                    }
                    mActivity.showToast("请检查网络····");
                }
            }
        });
    }
}
