/*
 * Tip card counting down the days to the child's next vaccination and opening its notes on click.
 * refresh takes the day count from the appointment when the next plan is an appointment plan,
 * otherwise from the plan, and keeps it in leftDays. onPageShown and the click handler both read
 * that value to choose between the one-day and other analytics events. A click opens either the
 * appointment detail or a locally built notice message, depending on which vaccine lists exist.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.yeemiao.R;

public class UpcomingInoculationTip extends BaseTipView implements View.OnClickListener {

    private TextView hintView;

    private int leftDays;

    public UpcomingInoculationTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.eq;
    }

    @Override
    void initViews() {
        setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.a2d);
    }

    @Override
    public void refresh() {
        Child child = getChild();
        NextPlan nextPlan = child.getNextPlan();
        if (nextPlan.isAppointmentPlan()) {
            leftDays = nextPlan.getAppointmentLeftDays();
        } else {
            leftDays = nextPlan.getLeftDays();
        }
        // With leftDays 3 the text is 还有 3 天就要接种了 followed by the notice line, and only 3 is
        // colored.
        String msg = String.format("还有 %d 天就要接种了\n点击查看注意事项", leftDays);
        SpannableString spannableString = highlightText(0xFFFFFA00, msg);
        hintView.setText(spannableString);
        detailTextSetter.setDetailBtnText("查看");
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        // One day left logs the flow2 event; any other count, including 0, logs flow1.
        if (leftDays == 1) {
            Analytics.onEvent("index_flow2_tixing_s");
        } else {
            Analytics.onEvent("index_flow1_tixing_s");
        }
    }

    @Override
    public void onTipClick(View v) {
        super.onTipClick(v);
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        openInoculateNotice();
    }

    private void openInoculateNotice() {
        // Logged before the child check, so it fires even when no child is found.
        AnalyticsTracker.onEvent("e0395");
        Child child = getChild();
        if (child == null) {
            return;
        }
        NextPlan nextPlan = child.getNextPlan();
        // An appointment plan with neither appointment nor planned vaccines has nothing to list,
        // so the appointment detail opens instead.
        if (nextPlan.isAppointmentPlan() && !nextPlan.hasAppointmentVaccine() && !nextPlan.hasPlanVaccine()) {
            Appointment appointment = child.getAppointment();
            AppointmentRouter.openAppointmentDetail(getContext(), appointment.getAppointmentId(), appointment.getChildId());
        } else {
            Msg msg = new Msg();
            msg.messageType = 2;

            Msg.InoculateExtra extra = new Msg.InoculateExtra();
            // Uses the field childId where InoculateRecordTip uses child.getId(); otherwise the
            // message is built the same way, but with type 2.
            extra.childId = childId;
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

            Msg.ExtraContent extraContent = new Msg.ExtraContent();
            extraContent.extra = GsonUtils.toJson2(extra);

            msg.read = true;
            msg.contents = extraContent;
            MessageRouter.openMessage(getContext(), msg, null, false, true);
        }
        // The click event uses leftDays from the last refresh, not a freshly computed count.
        if (leftDays == 1) {
            Analytics.onEvent("index_flow2_tixing_c");
        } else {
            Analytics.onEvent("index_flow1_tixing_c");
        }
    }
}
