/*
 * Opens the main activity, optionally on a given tab and at an anchor. The tab helpers all end in
 * openMainWithTab, which always adds FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing main
 * activity are finished. It adds NEW_TASK only when newStack is true.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

/**
 * 首页路由
 */
public class MainRouter {

    public static final String MAIN = "/app/activity/main";


    public static void openMain(Context context, boolean newStack) {
        // Tab 0 with a null anchor. The helpers use tab numbers 0 to 3, all sent under "tab".
        openMainWithTab(context, 0, null, newStack);
    }

    public static void openMainAtAnchor(Context context, String anchor, boolean newStack) {
        openMainWithTab(context, 0, anchor, newStack);
    }

    public static void openMainTab1(Context context, boolean newStack) {
        openMainWithTab(context, 1, null, newStack);
    }

    public static void openMainTab1(Context context, String anchor, boolean newStack) {
        openMainWithTab(context, 1, anchor, newStack);
    }

    public static void openMainTab2(Context context, boolean newStack) {
        openMainWithTab(context, 2, null, newStack);
    }

    public static void openMainTab2(Context context, String anchor, boolean newStack) {
        openMainWithTab(context, 2, anchor, newStack);
    }

    public static void openMainTab3(Context context, boolean newStack) {
        openMainWithTab(context, 3, null, newStack);
    }

    /**
     * Uses the same flags as openMainWithTab but sends no "tab" or "anchor" extras, so the page
     * sees those keys as missing.
     */
    public static void openMainClearStack(Context context, boolean newStack) {
        int flags = newStack ? Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP :
                Intent.FLAG_ACTIVITY_CLEAR_TOP;
        BaseRouter.newPostcard(MAIN)
                .addFlags(flags)
                .navigation(context);
    }

    private static void openMainWithTab(Context context, int tab, String anchor, boolean newStack) {
        int flags = newStack ? Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP :
                Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // anchor may be null; withString stores the null under "anchor" rather than omitting the
        // key.
        BaseRouter.newPostcard(MAIN)
                .withInt("tab", tab)
                .withString("anchor", anchor)
                .addFlags(flags)
                .navigation(context);
    }


}
