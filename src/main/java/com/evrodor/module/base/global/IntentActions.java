/*
 * Holds the action strings and extra key that broadcast senders share with MainReceiver, which
 * matches incoming intents against them.
 */
package com.evrodor.module.base.global;

public class IntentActions {
    public static final String ACTION_LOGIN_OUT = "com.evrodor.yeemiao.intent.global.login_out";
    public static final String ACTION_SHOW_NOTIFICATION = "com.evrodor.yeemiao.intent.global.show.notification";
    public static final String EXTRA_KEY = "com.evrodor.yeemiao.intent.global.EXTRA";
}
