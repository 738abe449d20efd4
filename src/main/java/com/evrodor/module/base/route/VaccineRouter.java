/*
 * Launch helpers for the vaccine pages: next-plan setting, inoculation confirmation, the vaccine
 * table, vaccine detail, rules and knowledge. The table is reached through one path, with
 * overloads that differ only in how the child id is handled, the type int, and whether NEW_TASK is
 * requested through BaseRouter.newPostcardWithNewTask. The detail overload without a tab sends tab
 * id 0.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.evrodor.module.base.analytics.UrlBuilder;

/**
 * 疫苗模块的Router
 */
public class VaccineRouter {

    public static final String nextPlanSetPath = "/vaccine/activity/next_plan_set";
    public static final String confirmInoculatePath = "/vaccine/activity/confirm_inoculate";
    public static final String vaccineTablePath = "/vaccine/activity/vaccine_table";
    public static final String vaccineDetailPath = "/vaccine/activity/vaccine_detail";
    public static final String vaccineRulePath = "/vaccine/activity/vaccine_rule";
    public static final String vaccineKnowledgePath = "/vaccine/activity/vaccine_knowledge";

    public static void openNextPlanSet(Context context, long childId, boolean openNewTask) {

        // NEW_TASK is added before the child id; the order does not matter because addFlags ORs
        // flags into the postcard.
        Postcard postCard = BaseRouter.newPostcard(nextPlanSetPath);
        if (openNewTask) {
            postCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postCard.withLong("childId", childId).navigation(context);
    }


    public static void openNextPlanSetWithButton(Context context, long childId, boolean fromHomeSetButton) {
        // The key is formHomeSetButton exactly as written, and the receiving page must read that
        // same key.
        BaseRouter.newPostcard(nextPlanSetPath)
                .withLong("childId", childId)
                .withBoolean("formHomeSetButton", fromHomeSetButton)
                .navigation(context);
    }

    public static void openConfirmInoculate(Context context, long childId) {
        BaseRouter.newPostcard(confirmInoculatePath)
                .withLong("childId", childId)
                .navigation(context);
    }

    public static void openVaccineTableDefault(Context context, boolean newTask) {
        // -1 is the child-id value used when no child is given; the cast makes the literal box to
        // Long.
        openVaccineTable(context, (long) -1, newTask);
    }

    public static void openVaccineTableForChild(Context context, long childId) {
        openVaccineTable(context, childId, false);
    }

    public static Object openVaccineTable(Context context, Long childId, boolean newTask) {
        // A null childId becomes -1, so openVaccineTable(ctx, null, b) and
        // openVaccineTableDefault(ctx, b) send the same extras.
        return BaseRouter.newPostcardWithNewTask(vaccineTablePath, newTask)
                .withLong("childId", childId != null ? childId : -1)
                .navigation(context);
    }


    /**
     * openVaccineTable sends no type extra, so the page falls back to its own default; this method
     * and the next two set type to 0, 1 and 2.
     */
    public static Object openVaccineTableType0(Context context, long childId, boolean newTask) {
        return BaseRouter.newPostcardWithNewTask(vaccineTablePath, newTask)
                .withLong("childId", childId)
                .withInt("type", 0)
                .navigation(context);
    }

    public static Object openVaccineTableType1(Context context, long childId, boolean newTask) {
        return BaseRouter.newPostcardWithNewTask(vaccineTablePath, newTask)
                .withLong("childId", childId)
                .withInt("type", 1)
                .navigation(context);
    }

    public static Object openVaccineTableType2(Context context, long childId, boolean newTask) {
        return BaseRouter.newPostcardWithNewTask(vaccineTablePath, newTask)
                .withLong("childId", childId)
                .withInt("type", 2)
                .navigation(context);
    }

    public static void openVaccineDetail(Context context, long childId, String yeemiaoId,
                                         String yeemiaoName, UrlBuilder urlBuilder) {
        // When no tab is chosen, tab id 0 is sent under yeemiaoDescTabId.
        openVaccineDetailWithTab(context, childId, yeemiaoId, yeemiaoName, 0L, urlBuilder);
    }

    public static void openVaccineDetailWithTab(Context context, long childId, String yeemiaoId,
                                                String yeemiaoName, long tabId, UrlBuilder urlBuilder) {
        // CLEAR_TOP closes any pages above an existing detail page in the task, so repeated opens
        // do not pile up detail pages.
        BaseRouter.newPostcard(vaccineDetailPath)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withLong("childId", childId)
                .withString("yeemiaoId", yeemiaoId)
                .withString("yeemiaoName", yeemiaoName)
                .withLong("yeemiaoDescTabId", tabId)
                .withSerializable("path", urlBuilder)
                .navigation(context);
    }

    public static void openVaccineRule(Context context, boolean openNewTask) {
        // CLEAR_TOP is added on top of whatever flags newPostcardWithNewTask has already set.
        BaseRouter.newPostcardWithNewTask(vaccineRulePath, openNewTask)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context);
    }

    public static void openVaccineKnowledge(Context context) {
        BaseRouter.newPostcard(vaccineKnowledgePath)
                .navigation(context);
    }


}
