// Stand-in for Umeng Share's com.umeng.socialize.common.SocializeConstants (not served by any
// registry).
package com.umeng.socialize.common;

public class SocializeConstants {
    public static boolean SHOW_ERROR_CODE = false;
}
