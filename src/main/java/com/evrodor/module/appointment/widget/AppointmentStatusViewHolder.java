/*
 * Sets an appointment item's status line, choosing a text and a leading icon from the
 * appointment's integer status on each bind. Keys whose tag is not an Appointment leave the line
 * unchanged.
 */
package com.evrodor.module.appointment.widget;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class AppointmentStatusViewHolder extends GenericHolder<RangeKey> {
    private final TextView titleText;

    public AppointmentStatusViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.cx);
    }

    @Override
    public void bindData(int i, RangeKey rangeKey) {
        if (rangeKey.tag instanceof Appointment) {
            int status = ((Appointment) rangeKey.tag).getStatus();
            // Status 6 is handled outside the switch with icon ky and text bj; 0 to 4 each have
            // their own pair, and any other value, such as 5 or -1, falls to the default of icon
            // l0 with text bl. For example, status 4 gives icon kz and text bg.
            if (status != 6) {
                switch (status) {
                    case 0:
                        setStatusTextAndIcon(R.drawable.l0, R.string.sg);
                        return;
                    case 1:
                        setStatusTextAndIcon(R.drawable.l0, R.string.bn);
                        return;
                    case 2:
                        setStatusTextAndIcon(R.drawable.kz, R.string.bk);
                        return;
                    case 3:
                        setStatusTextAndIcon(R.drawable.l0, R.string.ph);
                        return;
                    case 4:
                        setStatusTextAndIcon(R.drawable.kz, R.string.bg);
                        return;
                    default:
                        setStatusTextAndIcon(R.drawable.l0, R.string.bl);
                        return;
                }
            }
            setStatusTextAndIcon(R.drawable.ky, R.string.bj);
        }
    }

    /**
     * Puts the drawable on the left of the title and passes null for the other three sides, which
     * clears any drawable set there.
     */
    private void setStatusTextAndIcon(int iconRes, int textRes) {
        this.titleText.setText(textRes);
        this.titleText.setCompoundDrawables(ImageUtils.getDrawable(this.itemView.getContext(), iconRes), null, null, null);
    }
}
