/*
 * Generic request callback: onSuccess delivers data of type T, and onFaile delivers an int type
 * with a message.
 */
package chat.icloudsoft.userwebchatlib.callback;

/**
 * 描述: 请求回调接口
 */

public interface RequestCallBack<T> {
    void onSuccess(T data);

    void onFaile(int type, String mess);
}
