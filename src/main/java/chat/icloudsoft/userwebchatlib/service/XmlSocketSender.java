/*
 * Singleton over ConnectionManager.send that logs xml it could not send. Unlike
 * ImMessageSender.sendXml, it reports failure only through its return value and calls no callback.
 */
package chat.icloudsoft.userwebchatlib.service;

import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

/**
 * Writes a chat message's xml to the chat socket.
 */
public class XmlSocketSender {
    private static final String TAG = "XmlSocketSender";
    private static XmlSocketSender sInstance;

    public static synchronized XmlSocketSender getInstance() {
        if (sInstance == null) {
            sInstance = new XmlSocketSender();
        }
        return sInstance;
    }

    /** false when the socket is not open and the xml was not sent */
    public boolean send(String xml) {
        // No queue: xml sent while the socket is closed is dropped, and resending is up to the
        // caller.
        boolean sent = ConnectionManager.getInstance().send(xml);
        if (!sent) {
            LogUtil.showLogI(TAG, "not sent:" + xml);
        }
        return sent;
    }
}
