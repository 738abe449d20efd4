/*
 * Launch helpers for the payment pages; each builds an ARouter postcard for one path and fills in
 * the extras that page reads.
 */
package com.evrodor.module.base.route;

import android.content.Context;
import android.content.Intent;

/**
 * 支付模块的Router
 */
public class PaymentRouter {

    public static final String vaccinePayNotOpenPath = "/payment/activity/vaccine_pay_not_open";
    public static final String vaccinePayPath = "/payment/activity/vaccine_pay";
    public static final String orderListPath = "/payment/activity/order_list";
    public static final String vaccinePayDetailPath = "/payment/activity/vaccine_pay_detail";

    public static void openVaccinePayDetail(Context context, String orderNo) {
        // The order number is put as a Serializable extra under order_no, not as a string extra.
        BaseRouter.newPostcard(vaccinePayDetailPath)
                .withSerializable("order_no", orderNo)
                .navigation(context);
    }

    public static void openOrderList(Context context) {
        // With CLEAR_TOP, an order list already in the task is brought back and the pages above it
        // are closed, instead of a second copy being stacked.
        BaseRouter.newPostcard(orderListPath)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context);
    }

    public static void openVaccinePay(Context context, long childId, String hospitalName, String hospitalCode,
                                      String appointmentCode, String appointmentTime) {
        // The extra keys must match the names the pay page reads; childId is a long and the rest
        // are strings, any of which may be null.
        BaseRouter.newPostcard(vaccinePayPath)
                .withLong("childId", childId)
                .withString("hospitalName", hospitalName)
                .withString("hospitalCode", hospitalCode)
                .withString("appointmentTime", appointmentTime)
                .withString("appointmentCode", appointmentCode)
                .navigation(context);
    }

    public static void openVaccinePayNotOpen(Context context) {
        BaseRouter.newPostcard(vaccinePayNotOpenPath)
                .navigation(context);
    }
}
