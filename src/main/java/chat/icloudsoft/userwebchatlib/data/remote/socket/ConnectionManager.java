/*
 * Holds the single WebSocket to the chat server and its open flag, both changed under this
 * object's lock. connect opens a socket, and its listener feeds every frame to the request
 * callback and to ImMessageSender. When an open socket ends, onBroken clears the flag and sends
 * the reconnect broadcast. Each listener callback first checks that its socket is still the
 * current mWebSocket, so sockets that were replaced, or dropped by disconnect, cannot change the
 * state or trigger a broadcast.
 */
package chat.icloudsoft.userwebchatlib.data.remote.socket;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.service.ImMessageSender;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

/**
 * The WebSocket to the chat server (address given to {@link AppUtil#init}). Every text frame the
 * server sends goes to the request callback and to {@link ImMessageSender}. An open socket that
 * breaks or that the server closes (not one closed by {@link #disconnect}) is announced with the
 * local broadcast the chat page's WebSocketDisconnectBroadCast hears, which opens it again.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /** type given to onFaile when the socket could not be opened or broke */
    public static final int TYPE_CONNECT_FAILED = 1;

    /**
     * Created on first getInstance and kept for the process.
     */
    private static ConnectionManager sInstance;
    private final OkHttpClient mClient = new OkHttpClient();
    private WebSocket mWebSocket;
    /**
     * Written under the lock, but read without it in isConnected and send.
     */
    private boolean mConnected;
    /**
     * Receives every frame and every socket failure, alongside ImMessageSender.
     */
    private RequestCallBack<String> mRequestCallBack;

    public static synchronized ConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    public void setRequestCallBack(RequestCallBack<String> callBack) {
        mRequestCallBack = callBack;
    }

    public void removeRequestCallBack() {
        mRequestCallBack = null;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** marks the socket open or not; a socket marked not open is opened anew by connect */
    synchronized void setConnected(boolean connected) {
        mConnected = connected;
    }

    /**
     * Opens the socket unless it is open; connectCallBack hears once whether it opened
     * (onSuccess with the address) or failed (onFaile).
     */
    public synchronized void connect(final RequestCallBack<String> connectCallBack) {
        // Example: a second connect while the socket is open calls onSuccess right away on the
        // caller's thread and opens no new socket.
        if (mConnected && mWebSocket != null) {
            if (connectCallBack != null) {
                connectCallBack.onSuccess(AppUtil.wsUrl);
            }
            return;
        }
        // A socket left from an earlier attempt, such as one marked not connected by
        // setConnected(false), is closed first. Because mWebSocket is then replaced, its later
        // callbacks fail the identity checks.
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
        }
        Request request = new Request.Builder().url(AppUtil.wsUrl).build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            // Per-socket flag: once onOpen has run, a later failure is not reported to
            // connectCallBack, so that callback hears at most one outcome.
            private boolean mOpened;

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ConnectionManager.this) {
                    // Ignores a socket that connect or disconnect has already replaced or dropped;
                    // its connectCallBack then never hears onSuccess.
                    if (webSocket != mWebSocket) {
                        return;
                    }
                    mConnected = true;
                }
                mOpened = true;
                LogUtil.showLogI(TAG, "connected:" + AppUtil.wsUrl);
                if (connectCallBack != null) {
                    connectCallBack.onSuccess(AppUtil.wsUrl);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                LogUtil.showLogI(TAG, "receive:" + text);
                // Read once into a local so a concurrent removeRequestCallBack cannot null it
                // between the check and the call.
                RequestCallBack<String> callBack = mRequestCallBack;
                if (callBack != null) {
                    callBack.onSuccess(text);
                }
                // Every frame also goes to ImMessageSender, which tells messages from replies.
                ImMessageSender.getInstance().onReceive(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answering the server's close completes the handshake, after which onClosed runs
                // and onBroken clears the state.
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                onBroken(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // State is cleared before the callbacks run, so a callback that calls connect
                // again opens a fresh socket instead of getting the early onSuccess.
                onBroken(webSocket);
                LogUtil.showLogI(TAG, "connect failed:" + t);
                if (connectCallBack != null && !mOpened) {
                    connectCallBack.onFaile(TYPE_CONNECT_FAILED, String.valueOf(t.getMessage()));
                }
                RequestCallBack<String> callBack = mRequestCallBack;
                if (callBack != null) {
                    callBack.onFaile(TYPE_CONNECT_FAILED, String.valueOf(t.getMessage()));
                }
            }
        });
    }

    /** the socket ended: if it was the open one, marks it closed and tells the chat page */
    private synchronized void onBroken(WebSocket webSocket) {
        // A socket nulled by disconnect or replaced by connect stops here, so closing one on
        // purpose sends no broadcast.
        if (webSocket != mWebSocket) {
            return;
        }
        boolean wasOpen = mConnected;
        mConnected = false;
        // Only a socket that had opened triggers the broadcast. An attempt that never opened is
        // reported only through the callbacks, so repeated refused attempts do not each broadcast.
        if (wasOpen) {
            LocalBroadcastManager.getInstance(ContextHelper.getContext())
                    .sendBroadcast(new Intent(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY));
        }
    }

    /** sends one text frame; false when the socket is not open */
    public boolean send(String text) {
        // Local copy because disconnect may null the field on another thread.
        WebSocket webSocket = mWebSocket;
        if (webSocket == null || !mConnected) {
            LogUtil.showLogI(TAG, "not connected, not sent:" + text);
            return false;
        }
        // OkHttp's send returns false when the frame cannot be queued, for example when the socket
        // is already closing.
        return webSocket.send(text);
    }

    /** closes the socket of the chat */
    public static void disconnect() {
        ConnectionManager manager = getInstance();
        synchronized (manager) {
            if (manager.mWebSocket != null) {
                // The field is nulled under the lock before the close callbacks arrive, so
                // onBroken ignores this socket and sends no reconnect broadcast.
                manager.mWebSocket.close(1000, null);
                manager.mWebSocket = null;
            }
            manager.mConnected = false;
        }
    }
}
