/*
 * Tip card telling the user to take a queue number at the ticket machine, with wording that
 * depends on whether the appointment time has come; it has no click action.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.yeemiao.R;

public class PickupNumberTip extends BaseTipView implements View.OnClickListener {
    private TextView hintView;

    /**
     * Cached by updateHint so onPageShown can pick the analytics event matching the text shown.
     */
    private boolean timeUp;

    public PickupNumberTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ei;
    }

    @Override
    void initViews() {
        hintView = (TextView) findViewById(R.id.a2d);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-evaluated on attach, since the appointment may have reached its time while the tip
        // was detached.
        updateHint();
    }

    @Override
    public void refresh() {
        // The click listener is set on every refresh, but onClick does nothing.
        setOnClickListener(this);
        updateHint();
    }

    private void updateHint() {
        // The null check skips the update if initViews has not run yet.
        if (hintView != null) {
            detailTextSetter.setDetailBtnText("去\n取号");
            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
            timeUp = appointment.isTimeUp();
            if (timeUp) {
                hintView.setText("预约时间已到了\n请去取号机扫描接种卡取号");
            } else {
                hintView.setText("预约时间快到了\n请去取号机扫描接种卡取号");
            }
        }
    }

    @Override
    public void onTipClick(View v) {
        onClick(v);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        if (timeUp) {
            Analytics.onEvent("index_yuyueshijianyidao_s");
        } else {
            Analytics.onEvent("index_quhao_yuyuebianma_s");
        }
    }
}
