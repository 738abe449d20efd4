/*
 * Returns to the splash page with CLEAR_TOP, closing any activities above an existing splash
 * instance, and returns navigation's result.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

public class SplashRouter {
    public static final String splashPath = "/app/activity/splash";

    public static Object openSplash(Context context) {
        return BaseRouter.newPostcard(splashPath)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context);
    }

}
