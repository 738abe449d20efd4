/*
 * Generic single-method callback that receives a result of type T on success.
 */
package chat.icloudsoft.userwebchatlib.callback;

public interface MessCallBack<T> {
    public void onSuccess(T data);
}
