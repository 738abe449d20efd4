// Stand-in for Umeng Share's com.umeng.socialize.bean.SHARE_MEDIA (Umeng share is not served by
// any registry): the share/login platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE,
    QQ,
    QZONE,
    SINA,
    MORE;

    public String getName() {
        return name().toLowerCase(java.util.Locale.US);
    }
}
