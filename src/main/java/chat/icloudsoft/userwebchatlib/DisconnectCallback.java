/*
 * Passes the outcome of a reconnect attempt on to ChatServiceManager. Success goes to
 * notifyConnected, which hands the page listener the stored cache sequence, and failure goes to
 * notifyFailed with the failure text.
 */
package chat.icloudsoft.userwebchatlib;

import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.service.ChatServiceManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

/**
 * Result of reopening the chat socket after it broke: once open again, the chat service is told,
 * so the session is announced to the server anew.
 */
public class DisconnectCallback implements RequestCallBack<String> {
    private static final String TAG = "DisconnectCallback";
    private final WebSocketDisconnectBroadCast mReceiver;

    public DisconnectCallback(WebSocketDisconnectBroadCast receiver) {
        mReceiver = receiver;
    }

    @Override
    public void onSuccess(String data) {
        LogUtil.showLogI(TAG, "reconnected:" + data);
        // Goes through the same path as a first connect, so the listener announces the session
        // again from the saved sequence.
        ChatServiceManager.getInstance().notifyConnected();
    }

    @Override
    public void onFaile(int type, String mess) {
        LogUtil.showLogI(TAG, "reconnect failed:" + mess);
        ChatServiceManager.getInstance().notifyFailed(mess);
    }
}
