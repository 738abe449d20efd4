// Stand-in for Umeng Share's com.umeng.socialize.Config (not served by any registry): global
// switches the app sets.
package com.umeng.socialize;

public class Config {
    public static boolean dialogSwitch = true;
    public static String REDIRECT_URL = "";
}
