// Stand-in for Umeng Social 4.x's com.umeng.socialize.weixin.media.CircleShareContent (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
