// Stand-in for JVerification's cn.jiguang.verifysdk.api.PreLoginListener (not served by any
// registry).
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
