/*
 * Tip card telling the user their appointment time has passed; the detail button reads 查看 and a
 * click opens the appointment detail for this child.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.yeemiao.R;

public class ExpiredAppointmentTip extends BaseTipView implements View.OnClickListener {

    public ExpiredAppointmentTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ek;
    }

    @Override
    void initViews() {
        setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        detailTextSetter.setDetailBtnText("查看");
        // The hint view is looked up on each refresh instead of being cached in initViews; its
        // text is fixed.
        TextView hintView = (TextView) findViewById(R.id.a2d);
        hintView.setText("您的预约时间已过");
    }

    @Override
    public void onTipClick(View v) {
        super.onTipClick(v);
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens if AppointmentRepository holds no appointment for this child.
        Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
        if (appointment != null) {
            AppointmentRouter.openAppointmentDetail(getContext(), appointment.getAppointmentId(), appointment.getChildId());
        }
    }

    @Override
    protected void onPageShown() {
        super.onPageShown();
        // Logged each time the pager shows this tip or its child changes while shown.
        Analytics.onEvent("index_yuyueguohao_s");
    }
}
