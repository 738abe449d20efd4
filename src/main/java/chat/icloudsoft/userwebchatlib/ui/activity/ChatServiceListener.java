/*
 * Receives ChatServiceManager's outcomes, which arrive on the socket's thread, and moves both onto
 * the activity's UI thread. Success starts the welcome document from the given sequence; failure
 * closes the waiting dialog and shows a toast.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.service.ChatServiceManager;

/**
 * Once the socket to the customer service is open, the session is announced (welcome document
 * with the user's properties) from the given cache sequence.
 */
class ChatServiceListener implements ChatServiceManager.OnChatServiceListener {
    private final SessionDetailsActivity mActivity;

    ChatServiceListener(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onServiceConnected(final String sequence) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.welcomeImcc(sequence);
            }
        });
    }

    @Override
    public void onServiceFailed(String reason) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets a failure arrive before any dialog exists.
                if (mActivity.mSmallDialog != null) {
                    mActivity.mSmallDialog.dismiss();
                }
                mActivity.showToast("连接客服失败,请稍后再试");
            }
        });
    }
}
