/*
 * Lets code outside the socket package mark the chat socket not connected; the next connect then
 * closes and replaces it.
 */
package chat.icloudsoft.userwebchatlib.data.remote.socket;

/**
 * Sets the state that ConnectionManager keeps of the chat socket.
 */
public class SocketStateUtil {

    /** marks the socket not connected, so the next connect opens a new one */
    public static void setDisconnected() {
        ConnectionManager.getInstance().setConnected(false);
    }
}
