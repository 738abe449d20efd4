/*
 * Routes to the expert consultation screens: doctor list, doctor detail, question detail and
 * message reply. Doctor detail takes a full DBDoctor, so openDoctorDetailById first loads the
 * doctor through DoctorRepository and navigates only from its callback. Question detail sets each
 * id only when it is non-null and returns the navigation result.
 */
package com.evrodor.module.base.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.askdoctor.DoctorRepository;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.vo.Msg;

/**
 * 专家咨询
 */
public class DoctorRouter {

    public static final String detailPath = "/doctor/activity/detail";
    public static final String listPath = "/doctor/activity/list";
    public static final String questionDetailPath = "/doctor/activity/question/detail";
    public static final String replyPath = "/doctor/activity/message/reply";

    /**
     * 专家列表
     */
    public static void openList(Context context, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(listPath);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    public static void openDoctorDetailById(final Context context, Long doctorId, final boolean isNewTask) {
        // loadDoctor receives the Activity when context is one and null otherwise; the callback
        // still navigates with the original context.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Navigation happens only from this callback, once loadDoctor reports a loaded doctor.
        DoctorRepository.getInstance().loadDoctor(activity, doctorId, new DoctorRepository.DoctorLoadCallback() {
            @Override
            public void onLoaded(DBDoctor doctor, boolean isCache) {
                // A null doctor shows a "doctor not found" toast instead of navigating.
                if (doctor != null) {
                    openDoctorDetail(context, doctor, isNewTask);
                } else {
                    ToastUtils.showToast("未找到医生");
                }
            }

            @Override
            public void onNotFound() {

            }
        });

    }

    /**
     * 专家详情
     */
    public static void openDoctorDetail(Context context, DBDoctor doctor, boolean isNewTask) {
        // The whole DBDoctor is passed as a Serializable under "doctor".
        Postcard postcard = ARouter.getInstance().build(detailPath).withSerializable("doctor", doctor);
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postcard.navigation(context);
    }

    /**
     * 问题详情
     */
    public static Object openQuestionDetail(Context context, Long questionId, Long doctorId, boolean isNewTask) {
        Postcard postcard = ARouter.getInstance().build(questionDetailPath);
        // A null id is left unset rather than mapped to -1, so only the ids actually given reach
        // the screen.
        if (questionId != null) {
            postcard.withLong("questionId", questionId);
        }
        if (doctorId != null) {
            postcard.withLong("doctorId", doctorId);
        }
        if (isNewTask) {
            postcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return postcard.navigation(context);
    }

    public static void openQuestionDetailById(Context context, Long questionId, boolean isNewTask) {
        // Passes a null doctorId, so only "questionId" can be set.
        openQuestionDetail(context, questionId, null, isNewTask);
    }

    /**
     * 回复
     */
    public static void openMessageReply(Context context, Msg data) {
        // The whole Msg travels as a Serializable under "data".
        Postcard postcard = ARouter.getInstance().build(replyPath);
        postcard.withSerializable("data", data);
        postcard.navigation(context);
    }
}
