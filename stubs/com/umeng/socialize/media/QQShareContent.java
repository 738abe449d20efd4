// Stand-in for Umeng Social 4.x's com.umeng.socialize.media.QQShareContent (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
