// Stand-in for JVerification's cn.jiguang.verifysdk.api.JVerifyUIClickCallback (not served by any
// registry): click callback of a custom view on the SDK's sign-in page.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
