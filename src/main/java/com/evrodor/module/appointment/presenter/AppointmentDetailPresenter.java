/*
 * Handles the side actions of the appointment detail screen for its activity. Callers set the
 * vaccinated and paid flags, and vaccinated decides whether a state change shows the activity's
 * second empty view or its loading indicator. The confirmation dialogs pass the user's choice to
 * the caller's callback. A push-permission guide can be scheduled for later and cancelled until it
 * runs, and the tracking methods build and send analytics events.
 */
package com.evrodor.module.appointment.presenter;

import android.view.View;

import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.appointment.ui.AppointmentDetailActivity;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class AppointmentDetailPresenter {

    private final AppointmentDetailActivity activity;

    /**
     * Defaults to false; requestCancel, confirmVaccine and checkVaccineCode use the empty view
     * when it is false and the loading indicator when it is true.
     */
    private boolean vaccinated;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean paid;

    /**
     * Holds the scheduled guide task from schedulePushReminder until the task runs, so
     * cancelPushReminder can remove it.
     */
    private Runnable pendingPushRunnable;

    public AppointmentDetailPresenter(AppointmentDetailActivity activity) {
        this.activity = activity;
    }

    public boolean getVaccinated() {
        return vaccinated;
    }

    public void setVaccinated(boolean vaccinated) {
        this.vaccinated = vaccinated;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean getPaid() {
        return paid;
    }

    public void requestCancel() {
        if (!vaccinated) {
            activity.getEmptyView2().showEmptyLayout();
        } else {
            activity.showLoading();
        }
    }

    public void confirmVaccine() {
        if (!vaccinated) {
            activity.getEmptyView2().hide();
        } else {
            activity.hideLoading();
        }
    }

    public void checkVaccineCode(String hospitalCode) {
        if (!vaccinated) {
            // The error state is shown with the hospital code, and a tap on it reloads the
            // appointment through onDialogConfirm.
            activity.getEmptyView2().showErrorStatus(hospitalCode, (o)->onDialogConfirm(o));
        } else {
            activity.hideLoading();
        }
    }

    private void onDialogConfirm(View view) {
        activity.loadAppointment();
    }

    /**
     * The text asks the user to press "confirm vaccination" only after the shot is given, and the
     * callback receives the choice.
     */
    public void showVaccineDialog(DialogListener.DialogCallback callback) {
        IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(activity)
                .setText("请接种后再点击“确认接种”，否则将影响本次预约取号")
                .setConfirmText("确认接种")
                .setCancelText("还未接种")
                .setCallback(callback)
                .build();
        iconTextDialog.show();
    }

    public void schedulePushReminder() {
        // Nothing is scheduled unless the app settings ask for the notice; otherwise the guide
        // shows after a 3000 ms delay.
        if (AppSettings.getInstance().shouldPromptNotice()) {
            pendingPushRunnable = new Runnable() {
                @Override
                public void run() {
                    // The field is cleared before the guide appears, so a later cancelPushReminder
                    // finds nothing to remove.
                    pendingPushRunnable = null;
                    Analytics.onEvent("yuyue_push_s");
                    showPushGuideDialog();
                }
            };
            activity.postRunnableDelayed(pendingPushRunnable, 3000);
        }
    }

    public void cancelPushReminder() {
        // If the task already ran or was never scheduled, the field is null and nothing happens.
        if (pendingPushRunnable != null) {
            activity.removeRunnable(pendingPushRunnable);
        }
    }

    /**
     * Each of the two buttons only logs its own analytics event here; the TipView is shown in the
     * activity's content frame.
     */
    private void showPushGuideDialog() {
        new TipView()
                .setMessageRes(R.string.kw)
                .addListener(new TipView.TipListener() {
                    @Override
                    public void onSecondaryClick(TipView tipView) {
                        Analytics.onEvent("yuyue_push_qianwangkaiqi_c");
                    }

                    @Override
                    public void onPrimaryClick(TipView tipView) {
                        Analytics.onEvent("yuyue_push_zanbukaiqi_c");
                    }
                })
                .show(activity.getContentFrame());
    }

    /**
     * The text warns that cancelling will also delete the unpaid order, and the callback receives
     * the user's choice.
     */
    public void showUnpaidCancelDialog(DialogListener.DialogCallback callback) {
        IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(activity)
                .setText("该预约包含未支付订单\n取消预约同时这个订单将被删除哦!")
                .setConfirmText("确定")
                .setCancelText("再想一想")
                .setCallback(callback)
                .build();
        iconTextDialog.show();
    }

    /**
     * The text says a paid appointment needs a refund before it can be cancelled, and confirming
     * is labelled "go to refund".
     */
    public void showRefundDialog(DialogListener.DialogCallback callback) {
        IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(activity)
                .setText("该预约单已支付，申请退款后\n才可以取消预约哦！")
                .setConfirmText("去退款")
                .setCancelText("取消")
                .setCallback(callback)
                .build();
        iconTextDialog.show();
    }

    public void trackHospitalCode(Long hospitalId, final String eventId) {
        // The hospital is refreshed asynchronously, and the event is sent only when the refresh
        // succeeds with a non-null hospital; failures are ignored.
        HospitalCache.getInstance().refreshHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int resultId, Hospital hospital, boolean immediately) {
                if (hospital != null) {
                    Analytics.trackEventWithValue(eventId, hospital.getCode());
                }
            }

            @Override
            public void onFail(int resultId, String msg) {
            }
        });
    }

    public void trackCancelAppointment(String appCode, int reason, boolean ret) {
        // The success flag is sent as 1 or 0.
        EventBuilder.create("appointment_do_cancel")
                .withAppointmentCode(appCode)
                .withReason(reason)
                .withSuccess(ret ? 1 : 0)
                .send();
    }

    public void trackAppointmentResult(boolean success, String type, Long childId, List<DBAppointmentVaccine> vaccines, String appCode, long duration) {
        // A successful result and a detail view are logged under different event names.
        String eventType = success ? "appointment_chenggong_v" : "appointment_xiangqing_v";
        StringBuilder vccCodeBuilder = new StringBuilder();
        if (vaccines != null && vaccines.size() > 0) {
            for (DBAppointmentVaccine vcc : vaccines) {
                // Each code gets a leading comma, so codes A and B give ",A,B"; a null or empty
                // list gives "".
                vccCodeBuilder.append(",").append(vcc.getVaccCode());
            }
        }
        EventBuilder builder = EventBuilder.create(eventType);
        builder.withType(type);
        builder.withChildId(childId);
        builder.withVccId(vccCodeBuilder.toString());
        builder.withAppointmentCode(appCode);
        builder.withDuration(duration);
        builder.send();
    }
}
