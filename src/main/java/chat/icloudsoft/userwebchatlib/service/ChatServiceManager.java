/*
 * Links the chat socket to one page listener. connect asks ConnectionManager for an open socket
 * and turns the outcome into notifyConnected or notifyFailed, which DisconnectCallback also calls
 * after a reconnect. With no listener set, both notifications are dropped. The sequence is read
 * from shared preferences at the moment of notifying, so it is whatever was stored last.
 */
package chat.icloudsoft.userwebchatlib.service;

import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

/**
 * The session with the customer service: opens the chat socket and tells the listener when the
 * socket is open (with the cache sequence the session goes on from) or could not be opened.
 * Listener calls come on the socket's thread.
 */
public class ChatServiceManager {
    private static ChatServiceManager sInstance;
    /**
     * A single listener; setListener replaces any previous one.
     */
    private OnChatServiceListener mListener;

    public interface OnChatServiceListener {
        void onServiceConnected(String sequence);

        void onServiceFailed(String reason);
    }

    public static synchronized ChatServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatServiceManager();
        }
        return sInstance;
    }

    public void setListener(OnChatServiceListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }

    /** opens the socket (an open one is reused) and then tells the listener */
    public void connect() {
        // A new callback on each call. When the socket is already open, ConnectionManager calls
        // onSuccess at once on the caller's thread.
        ConnectionManager.getInstance().connect(new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                notifyConnected();
            }

            @Override
            public void onFaile(int type, String mess) {
                notifyFailed(mess);
            }
        });
    }

    /** the socket is open: the listener gets the stored cache sequence ("0" before any) */
    public void notifyConnected() {
        // Local copy so removeListener on another thread cannot null it between the check and the
        // call.
        OnChatServiceListener listener = mListener;
        if (listener != null) {
            listener.onServiceConnected(SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0"));
        }
    }

    public void notifyFailed(String reason) {
        // Same local-copy guard as notifyConnected; the reason may be the text "null" when the
        // socket error had no message.
        OnChatServiceListener listener = mListener;
        if (listener != null) {
            listener.onServiceFailed(reason);
        }
    }
}
