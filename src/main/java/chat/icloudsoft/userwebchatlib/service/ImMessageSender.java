/*
 * Singleton that writes xml documents to the chat socket and sorts the frames ConnectionManager
 * passes to onReceive. A frame parsed into a response carrying a message goes to the message
 * listener and to the notify callback. Every other frame, including text that fails to parse, goes
 * to the send callback as a reply. The three callbacks are plain replaceable fields:
 * clearListeners keeps the notify callback, and close drops all three.
 */
package chat.icloudsoft.userwebchatlib.service;

import com.google.gson.Gson;

import chat.icloudsoft.userwebchatlib.callback.MessCallBack;
import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

/**
 * Sends &lt;imcc&gt; documents over the chat socket and hands what the server sends back to the
 * listeners: a message of the service (a &lt;response&gt; carrying a &lt;message&gt;) to the message
 * listener and the notify callback, any other reply to the send callback.
 */
public class ImMessageSender {
    private static final String TAG = "ImMessageSender";
    /** type given to onFaile when a document could not be sent */
    public static final int TYPE_SEND_FAILED = 2;

    private static ImMessageSender sInstance;
    /**
     * Gson instance that onReceive reuses to turn each frame's converted JSON into a MessBean.
     */
    private final Gson mGson = new Gson();
    private RequestCallBack<String> mSendCallback;
    private MessCallBack<MessBean> mMessageListener;
    private MessCallBack<String> mNotifyCallback;

    public static synchronized ImMessageSender getInstance() {
        if (sInstance == null) {
            sInstance = new ImMessageSender();
        }
        return sInstance;
    }

    /** sends one xml document; the send callback hears a failure */
    public void sendXml(String xml) {
        // No queue and no retry: a document sent while the socket is closed is lost after the
        // failure report.
        if (!ConnectionManager.getInstance().send(xml)) {
            RequestCallBack<String> callback = mSendCallback;
            if (callback != null) {
                // The unsent xml itself is passed as the failure text.
                callback.onFaile(TYPE_SEND_FAILED, xml);
            }
        }
    }

    /** one callback at a time hears the reply to the last message sent */
    public void setSendCallback(RequestCallBack<String> sendCallback) {
        mSendCallback = sendCallback;
    }

    public void setMessageListener(MessCallBack<MessBean> messageListener) {
        mMessageListener = messageListener;
    }

    public void setNotifyCallback(MessCallBack<String> notifyCallback) {
        mNotifyCallback = notifyCallback;
    }

    public void clearListeners() {
        // The notify callback is kept, so incoming messages still reach it after the page's
        // listeners are gone.
        mSendCallback = null;
        mMessageListener = null;
    }

    public void close() {
        mSendCallback = null;
        mMessageListener = null;
        mNotifyCallback = null;
    }

    /** a text frame from the server */
    public void onReceive(String xml) {
        MessBean bean = null;
        try {
            // A RuntimeException from conversion or parsing is caught, leaving bean null, so
            // malformed text takes the reply path below.
            bean = mGson.fromJson(XmlTool.xml2JSON(xml), MessBean.class);
        } catch (RuntimeException e) {
            LogUtil.showLogI(TAG, "not a message:" + xml);
        }
        // A response without a message, or any request or command, counts as a reply rather than a
        // message.
        if (bean != null && bean.getImcc() != null && bean.getImcc().getResponse() != null
                && bean.getImcc().getResponse().getMessage() != null) {
            MessCallBack<MessBean> listener = mMessageListener;
            if (listener != null) {
                listener.onSuccess(bean);
            }
            MessCallBack<String> notify = mNotifyCallback;
            if (notify != null) {
                // Only the message content goes to the notify callback, not the whole bean.
                notify.onSuccess(bean.getImcc().getResponse().getMessage().getContent());
            }
        } else {
            RequestCallBack<String> callback = mSendCallback;
            if (callback != null) {
                // The raw frame text is passed on, not the parsed bean.
                callback.onSuccess(xml);
            }
        }
    }
}
