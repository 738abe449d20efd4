/*
 * Tip card prompting the user to scan the appointment QR code for a queue number, and switching to
 * show the current queue number once onCodeLoaded reports one. updateHint resets the tip to its
 * prompt text and clears the queued flag; onCodeLoaded sets the queued state, after which clicks
 * do nothing until the next updateHint. Otherwise a click opens the QR code screen for this
 * child's appointment.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.yeemiao.R;

public class QrCodeTip extends AppointmentPollingTipView implements View.OnClickListener {

    private TextView hintView;
    private boolean timeUp;
    private boolean queued;

    public QrCodeTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        // true: the queue number is polled while the tip is attached.
        super(context, childId, true, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ej;
    }

    @Override
    void initViews() {
        hintView = (TextView) findViewById(R.id.a2d);
        setOnClickListener(this);
    }

    @Override
    public void setChildId(long childId) {
        // An unchanged id returns before the parent runs, so no refresh or shown event happens for
        // a repeated call.
        if (this.childId == childId) return;
        super.setChildId(childId);
    }

    @Override
    public void refresh() {
        updateHint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateHint();
    }

    private void updateHint() {
        if (hintView != null) {
            detailTextSetter.setDetailBtnText("去\n取号");
            // Each hint update clears the queued state, so a refresh or reattach shows the scan
            // prompt until onCodeLoaded reports a number again.
            queued = false;
            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
            timeUp = appointment.isTimeUp();
            if (timeUp) {
                hintView.setText("预约时间已到\n请扫描二维码取号");
            } else {
                hintView.setText("预约时间快到了\n请扫描二维码取号");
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
        // Once a queue number is shown, tapping the tip does nothing.
        if (queued) {
            return;
        }
        Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
        AppointmentRouter.openQrCode((Activity) getContext(), childId, appointment.getHospitalId(), appointment.getAppointmentCode(), appointment.getQrstr(), "接种当天，凭此二维码即可获取预约号", -1);
    }

    @Override
    public void onCodeLoaded(String queueNumberText) {
        // Empty or null text leaves the current hint untouched. For "12" the hint becomes 当前排号12
        // with only 12 colored.
        if (TextUtils.isEmpty(queueNumberText)) {
            return;
        }
        if (hintView != null) {
            queued = true;
            detailTextSetter.setDetailBtnText("排队");
            String msg = String.format("当前排号%s", queueNumberText);
            hintView.setText(highlightText(0xFFFFFA00, msg));
        }
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        if (timeUp) {
            Analytics.onEvent("index_endtime_yuyue_s");
        } else {
            Analytics.onEvent("index_quhao_yuyueerweima_s");
        }
    }
}
