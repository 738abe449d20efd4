/*
 * A home-page tip card saying today is an inoculation day, whose click behaviour depends on the
 * child's next plan. refresh sets the fixed text and picks the detail-button label, and records in
 * userPlan whether the next plan is a user plan; onClick later reads that flag. A click on the g1
 * view for a user plan opens a yes/no dialog, and every other click opens the inoculation message
 * page built from the next plan. In the dialog, a child that is not synchronized is routed to the
 * confirm or plan-setting screens, and a synchronized child has its plan closed on the server and
 * its vaccination info resynced.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.yeemiao.R;

/**
 * 接种提醒
 */
public class InoculationTipView extends BaseTipView implements View.OnClickListener {

    private TextView tipText;

    /**
     * Written only by refresh and read by onClick; it stays false until refresh runs, so earlier
     * clicks always open the message page.
     */
    private boolean userPlan;

    public InoculationTipView(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected void initViews() {
        tipText = findViewById(R.id.a2d);
        setOnClickListener(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ev;
    }

    @Override
    public void refresh() {
        tipText.setText("今天记得带宝宝去接种");

        Child child = getChild();
        if (child != null) {
            // A user plan gets the "complete inoculation" label and routes the g1 click to the
            // confirmation dialog; every other case, including no child, gets "view".
            if (child.getNextPlan().isUserPlan()) {
                detailTextSetter.setDetailBtnText("完成\n接种");
                userPlan = true;
            } else {
                detailTextSetter.setDetailBtnText("查看");
                userPlan = false;
            }
        } else {
            detailTextSetter.setDetailBtnText("查看");
            userPlan = false;
        }
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        Analytics.onEvent("index_today_jiezhong_s");
    }

    @Override
    public void onTipClick(View view) {
        super.onTipClick(view);
        // Tip clicks go through the same onClick so the tip and the view's own click listener
        // share one dispatch.
        onClick(view);
    }

    @Override
    public void onClick(View v) {
        Child child = getChild();
        if (child != null) {
            // Only the g1 view checks userPlan; any other view, including this tip view itself
            // (registered in initViews), opens the message page.
            if (v.getId() == R.id.g1) {
                if (userPlan) {
                    showConfirmDialog();

                } else {
                    sendInoculateMessage(child);
                }
            } else {
                sendInoculateMessage(child);
            }
        }

    }

    private void showConfirmDialog() {
        // The cast requires the view to have been created with an Activity context, otherwise it
        // throws ClassCastException.
        IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder((Activity) getContext());
        builder.setText("今天您带宝宝去接种了吗?").setConfirmText("去接种了")
                .setCancelText("未去接种").setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        Child child = getChild();
                        if (child != null) {
                            // isQuick is true on confirm and false on cancel; unsynchronized
                            // children skip the server call and open a screen instead.
                            if (!child.isSynchronized()) {
                                VaccineRouter.openConfirmInoculate(getContext(), childId);
                            } else {
                                closeNextPlan(child, true);
                            }
                        }
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        Child child = getChild();
                        if (child != null) {
                            if (!child.isSynchronized()) {
                                VaccineRouter.openNextPlanSet(getContext(),childId,false);
                            } else {
                                closeNextPlan(child, false);
                            }
                        }
                        return super.onCancel();
                    }
                });
        builder.build().show();
    }

    /**
     * 取消自定义接种计划
     */
    private void closeNextPlan(final Child child, boolean isQuick) {
        // Sends the plan's inoculation time and vaccine list as closed; success re-reads the child
        // through getChild before syncing, and failure toasts the returned message.
        final NextPlan nextPlan = child.getNextPlan();
        child.setNextPlanClosed(nextPlan.getInoculateTime(), isQuick, nextPlan.getPlanVaccineList(),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(int code, Void data, boolean fromCache) {
                        getChild().syncVaccinationInfo(null, true);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtils.showToast(msg);
                    }
                });
    }

    private void sendInoculateMessage(Child child) {
        NextPlan nextPlan = child.getNextPlan();
        // Builds a read message of type 2 whose extra JSON holds child id, date and vaccines; e.g.
        // an appointment plan without appointment vaccines yields the appointment time but the
        // plan's vaccine list.
        Msg message = new Msg();
        message.messageType = 2;
        Msg.InoculateExtra extra = new Msg.InoculateExtra();
        extra.childId = child.getId();
        if (nextPlan.isAppointmentPlan()) {
            extra.inoculateDate = nextPlan.getAppointmentInoculateTime();
            if (nextPlan.hasAppointmentVaccine()) {
                extra.vaccines = nextPlan.getAppointmentVaccineList();
            } else {
                extra.vaccines = nextPlan.getPlanVaccineList();
            }

        } else {
            extra.inoculateDate = nextPlan.getInoculateTime();
            extra.vaccines = nextPlan.getPlanVaccineList();
        }
        Msg.ExtraContent content = new Msg.ExtraContent();
        content.extra = GsonUtils.toJson2(extra);
        message.read = true;
        message.contents = content;
        MessageRouter.openMessage(getContext(), message, null, false, true);
        AnalyticsTracker.onEvent("e0393");
    }


}
