/*
 * Forwards the text unchanged to the wrapped callback. When that callback is null it does nothing,
 * so callers may pass null.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.callback.MessCallBack;

/**
 * Hands the text of each message received while the chat page is closed to the unread-message
 * callback.
 */
public class MessageNotifyCallback implements MessCallBack<String> {
    private final MessCallBack<String> mCallback;

    public MessageNotifyCallback(MessCallBack<String> callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(String data) {
        if (mCallback != null) {
            mCallback.onSuccess(data);
        }
    }
}
