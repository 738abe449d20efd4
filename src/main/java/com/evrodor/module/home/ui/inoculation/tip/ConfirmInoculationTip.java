/*
 * Tip card that asks whether the child was taken to the planned vaccination and records the
 * answer. refresh compares the next plan's date with today to pick the question and, for past
 * dates, a highlighted since-date line; a click shows a confirm dialog built from those two texts.
 * The dialog's answers either route to other vaccine screens or close the plan through
 * Child.setNextPlanClosed, depending on whether the child is synchronized.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.yeemiao.R;

import java.util.Calendar;

public class ConfirmInoculationTip extends BaseTipView implements View.OnClickListener {

    private TextView questionView;
    private TextView pastDaysView;

    public ConfirmInoculationTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.et;
    }

    @Override
    void initViews() {
        setOnClickListener(this);
        pastDaysView = (TextView) findViewById(R.id.ky);
        questionView = (TextView) findViewById(R.id.ag0);
    }

    @Override
    public void refresh() {
        detailTextSetter.setDetailBtnText("完成\n接种");
        Child child = getChild();
        if (child != null) {
            // The plan date is parsed with the day-only pattern and compared with today after its
            // time of day is cleared, so equal millis means the plan is today, a smaller value
            // means it has passed, and a larger one means it is still ahead.
            String date = child.getNextPlan().getInoculateTime();
            long longTime = DateUtils2.parseDate(date, "yyyy-MM-dd").getTime();
            Calendar calendar = Calendar.getInstance();
            DateUtils2.clearTimeOfDay(calendar);
            long calTime = calendar.getTimeInMillis();
            if (longTime == calTime) {
                questionView.setText("今天您带孩子去接种了吗？");
                pastDaysView.setVisibility(View.GONE);
            } else if (calTime > longTime) {
                pastDaysView.setVisibility(View.VISIBLE);
                // The reformatted date has three digit runs (year, month, day), so highlightText
                // colors each of them separately.
                String pastDays = String.format("%s至今", DateUtils2.convertDateFormat(date, "yyyy-MM-dd", "yyyy年MM月dd日"));
                pastDaysView.setText(highlightText(0xFFFFFA00, pastDays));
                questionView.setText("您带孩子去接种了吗？");
            } else {
                questionView.setText("您带孩子去接种了吗？");
                pastDaysView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTipClick(View v) {
        super.onTipClick(v);
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the tip to have been created with an Activity context.
        IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder((Activity) getContext());
        String msg = String.format("%1$s%2$s", pastDaysView.getText(), questionView.getText());
        // Both buttons follow the same split: an unsynchronized child is sent to a screen (confirm
        // inoculation, or set the next plan again), a synchronized one has its plan closed in
        // place, with true meaning inoculated.
        builder.setText(msg).setConfirmText("去接种了").setCancelText("未去接种").setCallback(new DialogListener.DialogCallback() {
            @Override
            public boolean onConfirm() {
                final Child child = getChild();
                if (child != null) {
                    if (!child.isSynchronized()) {
                        VaccineRouter.openConfirmInoculate(getContext(), childId);
                    } else {
                        setInoculationClosed(child, true);
                    }
                }
                return super.onConfirm();
            }

            @Override
            public boolean onCancel() {
                final Child child = getChild();
                if (child != null) {
                    if (!child.isSynchronized()) {
                        VaccineRouter.openNextPlanSet(getContext(), childId, false);
                    } else {
                        setInoculationClosed(child, false);
                    }
                }
                return super.onCancel();
            }
        });
        builder.buildDialog().show();
    }

    private void setInoculationClosed(Child child, boolean inoculated) {
        final NextPlan nextPlan = child.getNextPlan();
        // The plan's own date and planned vaccine list are passed, not the appointment ones. On
        // success the child is looked up again and its vaccination info resynced; on failure the
        // returned message is shown as a toast.
        child.setNextPlanClosed(nextPlan.getInoculateTime(), inoculated, nextPlan.getPlanVaccineList(), new ResultCallback() {
            @Override
            public void onSuccess(int taskId, Object data, boolean showSuccess) {
                handleSuccess(taskId, (Void) data, showSuccess);
            }

            public void handleSuccess(int taskId, Void data, boolean showSuccess) {
                ConfirmInoculationTip.this.getChild().syncVaccinationInfo(null, true);
            }

            @Override
            public void onFail(int taskId, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        Analytics.onEvent("index_flow_qujiezhongle_s");
    }
}
