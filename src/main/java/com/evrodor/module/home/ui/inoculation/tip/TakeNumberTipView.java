/*
 * Tip shown when an appointment needs a take-number code: its text depends on whether the
 * appointment time has come, and a tap shows the formatted take-number code in a TipDialog. It
 * turns on the parent's polling, so onCodeLoaded receives the ticket code once the repository
 * returns one and replaces the tip text with highlighted text.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.home.widget.TipDialog;
import com.evrodor.yeemiao.R;

public class TakeNumberTipView extends AppointmentPollingTipView implements View.OnClickListener {
    private TextView tipText;
    private TipDialog numberDialog;

    public TakeNumberTipView(Context context, long childId, BaseTipView.DetailTextSetter detailTextSetter) {
        super(context, childId, true, detailTextSetter);
    }

    @Override
    protected void initViews() {
        tipText = findViewById(R.id.a2d);
    }

    @Override
    public void refresh() {
        // Makes the whole tip clickable, updates the text and clears the banner message through
        // detailTextSetter.
        setOnClickListener(this);
        inflateLayout();
        detailTextSetter.setDetailBtnText("");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After super starts polling, the text is set again for the current appointment state.
        inflateLayout();
    }

    private void inflateLayout() {
        // tipText is null until initViews has run, so earlier calls do nothing.
        if (tipText != null) {
            if (AppointmentRepository.getInstance().getAppointment(childId).isTimeUp()) {
                tipText.setText("预约时间已到了\n请输取号码取号");
            } else {
                tipText.setText("预约时间快到了\n请输取号码取号");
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
        String number = AppointmentRepository.getInstance().getAppointment(childId).getFormatTakeNumCode();
        // Any dialog already showing is dismissed first, so repeated taps leave at most one open;
        // an empty code opens none.
        if (numberDialog != null && numberDialog.isShowing()) {
            numberDialog.dismiss();
        }
        if (!TextUtils.isEmpty(number)) {
            // The cast requires that the view was created with an Activity context.
            numberDialog = new TipDialog(((Activity) getContext()), number);
            numberDialog.show();
        }
    }


    @Override
    public void onCodeLoaded(String numberStr) {
        // An empty code, or a code that arrives before initViews has run, changes nothing.
        if (!TextUtils.isEmpty(numberStr) && tipText != null) {
            detailTextSetter.setDetailBtnText("");
            String tip = String.format("", numberStr);
            tipText.setText(highlightText(0xFFFFFA00, tip));
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.eh;
    }
}
