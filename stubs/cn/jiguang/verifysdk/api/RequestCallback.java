// Stand-in for JVerification's cn.jiguang.verifysdk.api.RequestCallback (not served by any
// registry): the SDK's result callback (code, result).
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
