/*
 * Opens the screen for adding a health care record through ARouter, passing the plan id as
 * "childId" and the record id as "id".
 */
package com.evrodor.module.base.route;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 喂养
 */
public class CareRouter {

    public static final String addHealthCareRecordPath = "/care/activity/add_health_care_record";

    /**
     * 添加记录
     */
    public static void openAddHealthCareRecord(Context context, Long planId, Long recordId) {
        // Both Long arguments are unboxed by withLong, so a null planId or recordId throws
        // NullPointerException.
        Postcard postcard = ARouter.getInstance().build(addHealthCareRecordPath);
        postcard.withLong("childId", planId);
        postcard.withLong("id", recordId);
        postcard.navigation(context);
    }
}
