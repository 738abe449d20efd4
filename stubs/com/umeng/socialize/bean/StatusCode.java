// Stand-in for Umeng Social 4.x's com.umeng.socialize.bean.StatusCode (Umeng Social 4.x, not served by any registry; used only by the old yeemiao ShareActivity and LoginActivity):
// the codes a post reports.
package com.umeng.socialize.bean;

public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
    /** A post that could not be made (the stand-in: no platform client installed). */
    public static final int ST_CODE_ERROR = 40002;
}
