// Stand-in for Umeng Social 4.x's com.umeng.socialize.sso.SinaSsoHandler (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5650;

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
