/*
 * Opens the informed-consent pages through ARouter paths. One is an HTML page that receives a
 * region, a hospital code and a vaccine list; the other is a vaccine-choice page that receives a
 * child id, a hospital id and, optionally, a waiting-sign data object. Each launch carries
 * FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in the task is reused and the activities above
 * it are cleared.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.WaitSignData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 告知同意书Router
 */
public class InformedConsentRouter {

    public static final String informedConsentHtmlPath = "/pager/activity/informed_consent_html";
    public static final String chooseVaccinePath = "/pager/activity/informed_consent_choose_vaccine";

    public static void openInformedConsentHtml(Context context, long regionId, String hospitalCode, ArrayList<DBVaccine> vaccines) {
        // The cast only matches withSerializable's parameter type; the list and every DBVaccine in
        // it are put into the launch extras.
        BaseRouter.newPostcard(informedConsentHtmlPath)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withLong("regionId", regionId)
                .withString("hospitalCode", hospitalCode)
                .withSerializable("data", (Serializable) vaccines)
                .navigation(context);
    }

    public static void openChooseVaccine(Context context, long childId, Long hospitalId, boolean openNewTask) {

        // A null hospitalId is sent as -1, so the receiving page must treat -1 as no hospital.
        Postcard postCard = BaseRouter.newPostcard(chooseVaccinePath)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withLong("childId", childId)
                .withLong("hospitalId", hospitalId != null ? hospitalId : -1);
        if (openNewTask) {
            postCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        postCard.navigation(context);
    }

    public static void openChooseVaccineWithData(Context context, long childId, long hospitalId, WaitSignData data) {
        BaseRouter.newPostcard(chooseVaccinePath)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withLong("childId", childId)
                .withLong("hospitalId", hospitalId)
                .withSerializable("data", data)
                .navigation(context);
    }
}
