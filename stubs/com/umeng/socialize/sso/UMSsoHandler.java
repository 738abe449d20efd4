// Stand-in for Umeng Social 4.x's com.umeng.socialize.sso.UMSsoHandler (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity):
// an SSO handler that adds itself to the shared config under its request code. No platform client
// is reached, so an authorisation result changes nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private boolean mAdded;

    /** The request code the handler's results come back with (the stand-in's own numbering). */
    public abstract int getRequestCode();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
        mAdded = true;
    }

    public boolean isAdded() {
        return mAdded;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
