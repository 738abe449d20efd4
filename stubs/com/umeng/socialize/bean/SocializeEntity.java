// Stand-in for Umeng Social 4.x's com.umeng.socialize.bean.SocializeEntity (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity):
// the share entity a post reports; the stand-in's posts report none.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
