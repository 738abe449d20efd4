/*
 * Opens the vaccine feedback page and its list. Both are built with
 * BaseRouter.newPostcardWithNewTask and always get FLAG_ACTIVITY_CLEAR_TOP, so activities above an
 * existing instance in the task are finished.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

/**
 * 疫苗反馈模块路由
 */
public class VaccineFeedbackRouter {

    /**
     * 疫苗反馈模块的Activity
     */
    public static final String VACCINE_FEEDBACK = "/vaccine/activity/vaccine_feedback";
    public static final String VACCINE_FEEDBACK_LIST = "/vaccine/activity/vaccine_feedback_list";


    /**
     * 打开疫苗反馈页面
     *
     * @param context
     * @param newStack
     */
    public static void openVaccineFeedback(Context context, long childId, boolean newStack) {

        // childId is a primitive long here, so there is no null case and no -1 default as in
        // HospitalRouter.
        BaseRouter.newPostcardWithNewTask(VACCINE_FEEDBACK, newStack).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withLong("childId", childId)
                .navigation(context);
    }

    /**
     * 打开疫苗反馈列表
     *
     * @param context
     * @param newStack
     */
    public static void openVaccineFeedbackList(Context context, boolean newStack) {

        // Sends no extras; only the flags differ with newStack.
        BaseRouter.newPostcardWithNewTask(VACCINE_FEEDBACK_LIST, newStack)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context);
    }

}
