/*
 * Shows or hides the two action buttons of an appointment list item, based on the Appointment
 * carried in the bound RangeKey's tag. bindData sets both buttons' visibility on every bind, and
 * the owning list attaches click handling through the two listener setters. When the next-visit
 * button is shown, an analytics event is sent whose value is the hospital's code, fetched
 * asynchronously through HospitalCache.
 */
package com.evrodor.module.appointment.widget;

import android.view.View;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class AppointmentActionViewHolder extends GenericHolder<RangeKey> {
    private Appointment appointment;
    private final RoundRectTextView nextVisitButton;
    private final RoundRectTextView statusButton;

    public AppointmentActionViewHolder(View view) {
        super(view);
        this.statusButton = (RoundRectTextView) view.findViewById(R.id.gn);
        this.nextVisitButton = (RoundRectTextView) view.findViewById(R.id.cg);
    }

    @Override
    public void bindData(int i, RangeKey rangeKey) {
        // Keys whose tag is not an Appointment change nothing, so the buttons keep the visibility
        // left by the previous bind.
        if (rangeKey.tag instanceof Appointment) {
            this.appointment = (Appointment) rangeKey.tag;
            if (this.appointment.isTodayCanAppointmentNext()) {
                this.nextVisitButton.setVisibility(0);
                // Fires on every bind that shows the button, so scrolling the item back into view
                // reports the event again.
                reportEvent("appointment_xiayizhen_s");
            } else {
                this.nextVisitButton.setVisibility(8);
            }
            // Status 1 is the only value that shows the status button; visibility 0 and 8 are
            // View.VISIBLE and View.GONE.
            if (this.appointment.getStatus() == 1) {
                this.statusButton.setVisibility(0);
            } else {
                this.statusButton.setVisibility(8);
            }
        }
    }

    public void setStatusButtonListener(View.OnClickListener onClickListener) {
        this.statusButton.setOnClickListener(onClickListener);
    }

    public void setNextVisitButtonListener(View.OnClickListener onClickListener) {
        this.nextVisitButton.setOnClickListener(onClickListener);
    }

    /**
     * Looks up the hospital of the appointment bound at call time and tracks eventKey with the
     * hospital code as its value; a failure or a null hospital sends nothing.
     */
    private void reportEvent(final String eventKey) {
        HospitalCache.getInstance().refreshHospital(this.appointment.getHospitalId(), new ResultCallback<Hospital>() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onSuccess(int code, Hospital hospital, boolean fromCache) {
                if (hospital != null) {
                    Analytics.trackEventWithValue(eventKey, hospital.getCode());
                }
            }
        });
    }
}
