// Stand-in for JVerification's cn.jiguang.verifysdk.api.AuthPageEventListener (not served by any
// registry): events of the SDK's sign-in page.
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
