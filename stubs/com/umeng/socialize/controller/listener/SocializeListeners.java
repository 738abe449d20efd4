// Stand-in for Umeng Social 4.x's com.umeng.socialize.controller.listener.SocializeListeners
// (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity): the post listener.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
