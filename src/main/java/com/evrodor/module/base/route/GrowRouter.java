/*
 * Opens the growth module's screens through ARouter. Each public method builds a Postcard for a
 * route, puts the caller's values in under fixed extra keys, and calls navigation with the given
 * context. The shorter openHome overloads fill in defaults and pass through to the six-argument
 * form. openRecord builds its route by formatting RECORD_TEMPLATE, so the page it opens and the
 * type that page receives can differ. Every method adds FLAG_ACTIVITY_NEW_TASK only when newTask
 * is true, which Android requires when the context is not an Activity.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;

import java.util.Locale;

/**
 * 生长模块路由配置
 */
public class GrowRouter {
    /**
     * =============================
     * 生长模块的Activity
     * =============================
     */

    public static final String HOME = "/grow/activity/home";
    public static final String CHART = "/grow/activity/chart";
    public static final String REMIND_LIST = "/grow/activity/remind/list";
    /**
     * Takes one %d. The RECORD_nnnn constants below are this template already filled with their
     * numbers, so a route that openRecord formats can match one of them.
     */
    public static final String RECORD_TEMPLATE = "/grow/activity/record/%d";
    public static final String RECORD_4000 = "/grow/activity/record/4000";
    public static final String RECORD_4100 = "/grow/activity/record/4100";
    public static final String RECORD_4300 = "/grow/activity/record/4300";
    public static final String RECORD_4700 = "/grow/activity/record/4700";
    public static final String RECORD_4200 = "/grow/activity/record/4200";
    public static final String RECORD_4800 = "/grow/activity/record/4800";
    public static final String RECORD_4400 = "/grow/activity/record/4400";
    public static final String RECORD_LIST = "/grow/activity/recordList/";
    public static final String RECORD_5000 = "/grow/activity/record/5000";
    public static final String RECORD_5100 = "/grow/activity/record/5100";


    /**
     * Sends -1 as the child id and 0 as the tab, and passes a tailLabel of 0 through
     * GrowthLog.getType.
     */
    public static Object openHome(Context context, UrlBuilder path, boolean newTask) {
        return openHome(context, -1L, 0, 0, path, newTask);
    }

    public static Object openHome(Context context, Long childId, UrlBuilder path, boolean newTask) {
        return openHome(context, childId, 0, 0, path, newTask);
    }

    public static Object openHome(Context context, Long childId, int tailLabel, UrlBuilder path, boolean newTask) {
        return openHome(context, childId, 0, tailLabel, path, newTask);
    }

    /**
     * A null childId leaves the "childId" extra out entirely, whereas the first overload sends -1.
     */
    public static Object openHome(Context context, Long childId, int tab, int tailLabel, UrlBuilder path, boolean newTask) {
        Postcard postcard = ARouter.getInstance().build(HOME);
        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (childId != null) {
            postcard.withLong("childId", childId.longValue());
        }
        // The "code" extra carries GrowthLog.getType(tailLabel), not the raw tailLabel, so the
        // page reads the converted value.
        postcard.withInt("tab", tab)
                .withInt("code", GrowthLog.getType(tailLabel))
                .withSerializable("path", path);
        return postcard.navigation(context);
    }

    /**
     * childId is unboxed with longValue, so the caller must pass a non-null id here, unlike
     * openHome.
     */
    public static Object openChart(Context context, Long childId, int type, UrlBuilder path, boolean newTask) {
        Postcard postcard = ARouter.getInstance().build(CHART);

        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.withLong("childId", childId.longValue())
                .withInt("tab", type)
                .withSerializable("path", path)
                .navigation(context);
    }

    public static Object openRemindList(Context context, int tab, boolean newTask) {
        Postcard postcard = ARouter.getInstance().build(REMIND_LIST);

        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The tab argument goes out under the key "id", not "tab".
        return postcard.withInt("id", tab)
                .navigation(context);
    }

    /**
     * childId must be non-null because it is unboxed. type is sent unconverted under "code",
     * whereas openHome converts its value with GrowthLog.getType first.
     */
    public static Object openRecordList(Context context, Long childId, int type, boolean newTask) {
        Postcard postcard = ARouter.getInstance().build(RECORD_LIST);
        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.withLong("childId", childId.longValue())
                .withInt("code", type)
                .navigation(context);
    }

    /**
     * 打开生长记录页面，isToGrowStatistics默认为true
     *
     * @param context
     * @param type        生长类型
     * @param childId     孩子id
     * @param lastRecord  生长统计的记录
     * @param currentPath 当前页的路径
     * @param newTask     是否需要另起栈
     * @return
     */
    public static Object openRecord(Context context, int type, long childId, GrowStatisticRecord lastRecord, UrlBuilder currentPath, boolean newTask) {
        return openRecord(context, type, childId, lastRecord, true, currentPath, newTask);
    }

    /**
     * 打开生长记录页面，体重、身高、头围类型统一使用5000对应的页面
     *
     * @param context
     * @param type             生长类型
     * @param childId          孩子id
     * @param lastRecord       生长统计的记录
     * @param toGrowStatistics 是否从生长统计页面进入
     * @param currentPath      当前页的路径
     * @param newTask          是否需要另起栈
     * @return
     */
    public static Object openRecord(Context context, int type, long childId, GrowStatisticRecord lastRecord, boolean toGrowStatistics, UrlBuilder currentPath, boolean newTask) {
        int dirType;
        // Every type for which GrowthLog.isWeightHeightHeadType is true shares the page routed
        // from 5000. Any other type routes to a page built from its own number.
        if (GrowthLog.isWeightHeightHeadType(type)) {
            dirType = 5000;
        } else {
            dirType = type;
        }
        // Locale.CHINESE pins the formatting locale, so %d prints ASCII digits whatever the device
        // locale is. The number inserted is GrowthLog.getType(dirType).
        String recordUrl = String.format(Locale.CHINESE, RECORD_TEMPLATE, GrowthLog.getType(dirType));
        Postcard postcard = ARouter.getInstance().build(recordUrl);
        postcard.withLong("childId", childId);
        postcard.withBoolean("isToGrowStatistics", toGrowStatistics);
        postcard.withSerializable("record", lastRecord);
        postcard.withSerializable("path", currentPath);
        // The "type" extra comes from the caller's original type, not dirType. This lets the
        // shared 5000 page still tell which of the grouped types it was opened for.
        postcard.withInt("type", GrowthLog.getType(type));
        if (newTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);
    }
}
