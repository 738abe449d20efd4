// Stand-in for Umeng Social 4.x's com.umeng.socialize.bean.SocializeConfig (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity):
// the service settings: the SSO handlers added (looked up by request code), the toast switch and
// the listeners, all held for real.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {
    private static final SocializeConfig sConfig = new SocializeConfig();

    /** The one config the handlers add themselves to and every service answers. */
    public static SocializeConfig getSocializeConfig() {
        return sConfig;
    }

    private final Map<Integer, UMSsoHandler> mSsoHandlers = new LinkedHashMap<>();
    private boolean mShowToast = true;
    private int mListenerCount;

    public void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            mSsoHandlers.put(handler.getRequestCode(), handler);
        }
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return mSsoHandlers.get(requestCode);
    }

    public void closeToast() {
        mShowToast = false;
    }

    public boolean isShowToast() {
        return mShowToast;
    }

    public void registerListener() {
        mListenerCount++;
    }

    public void cleanListeners() {
        mListenerCount = 0;
    }

    public int getListenerCount() {
        return mListenerCount;
    }
}
