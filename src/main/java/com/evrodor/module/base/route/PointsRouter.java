/*
 * Launch helpers for the points pages: my points, market, detail and sign-in. Each method starts
 * from CLEAR_TOP and ORs in NEW_TASK when openNewTask is set, which callers starting from a
 * non-activity context need. The my-points and sign entries also forward a UrlBuilder under the
 * path key.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import com.evrodor.module.base.analytics.UrlBuilder;

/**
 * 积分模块的Router
 */
public class PointsRouter {
    public static final String myPointsPath = "/points/activity/my_points";
    public static final String marketPath = "/points/activity/market";
    public static final String pointsDetailPath = "/points/activity/detail";
    public static final String pointsSignPath = "/points/activity/sign";


    public static void openMyPoints(Context context, UrlBuilder path, boolean openNewTask) {
        int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;

        if (openNewTask) {
            // Example: CLEAR_TOP 0x04000000 | NEW_TASK 0x10000000 gives 0x14000000, which is
            // passed to addFlags as one value.
            flag |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }

        // -1 for both animations is ARouter's unset value, so no transition override is applied.
        BaseRouter.newPostcard(myPointsPath)
                .addFlags(flag)
                .withSerializable("path", path)
                .withTransition(-1, -1)
                .navigation(context);
    }

    public static void openPointsMarket(Context context, boolean openNewTask) {
        int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;

        if (openNewTask) {
            flag |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        BaseRouter.newPostcard(marketPath)
                .addFlags(flag)
                .navigation(context);
    }

    public static void openPointsDetail(Context context, boolean openNewTask) {
        int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;

        if (openNewTask) {
            flag |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        BaseRouter.newPostcard(pointsDetailPath)
                .addFlags(flag)
                .navigation(context);
    }

    public static void openPointsSign(Context context, int showModel,
                                      UrlBuilder path, boolean openNewTask) {
        // The plain sign entry always sends the data string "1".
        openPointsSignWithData(context, showModel, "1", path, openNewTask);
    }

    public static void openPointsSignWithData(Context context, int showModel, String data,
                                              UrlBuilder path, boolean openNewTask) {
        int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        if (openNewTask) {
            flag |= Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        // showModel is sent as an int extra, and path is sent under the same key as in
        // openMyPoints.
        BaseRouter.newPostcard(pointsSignPath)
                .withString("data", data)
                .withSerializable("path", path)
                .withInt("showModel", showModel)
                .addFlags(flag)
                .navigation(context);
    }


}
