/*
 * The listener lives in one static field shared by every receiver instance, so registering
 * replaces the previous listener. It is also reachable after clearing only by registering again.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network change receiver of the chat: tells the one registered listener whether a network is
 * available, when the listener is registered and on every connectivity broadcast after that.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static ConnectChangeListener sListener;

    public interface ConnectChangeListener {
        void onConnectSuccess(boolean isNetWorkState);
    }

    /** registers the listener and tells it the network state of now */
    public static void getConnectChangeListener(ConnectChangeListener listener) {
        sListener = listener;
        Context context = ContextHelper.getContext();
        if (listener != null && context != null) {
            // The listener hears the current state at once, so it need not wait for a change.
            // Without a context from AppUtil.init it hears nothing until the first broadcast.
            listener.onConnectSuccess(NetworkUtil.isNetworkAvailable(context));
        }
    }

    public static void setCleanConnectChangeListener() {
        sListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is copied to a local, so the null check and the call see the same listener
        // even if it is cleared meanwhile.
        ConnectChangeListener listener = sListener;
        if (listener != null) {
            listener.onConnectSuccess(NetworkUtil.isNetworkAvailable(context));
        }
    }
}
