/*
 * Binds a list row that shows an appointment's take-number code, prefixed with 取号码, and a QR image
 * when the code type is 1. The QR image's click handler comes from outside through
 * setQrClickListener. Rows whose tag is not an Appointment are left as previously bound.
 */
package com.evrodor.module.appointment.widget;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/*
 显示取号码和二维码
 **/
public class AppointmentQrHolder extends GenericHolder<RangeKey> {

    private final TextView takeNumView;
    private final RemoteImageView qrImage;

    public AppointmentQrHolder(View itemView) {
        super(itemView);
        takeNumView = (TextView) itemView.findViewById(R.id.bz);
        qrImage = (RemoteImageView) itemView.findViewById(R.id.cp);
    }

    public void setQrClickListener(View.OnClickListener listener) {
        qrImage.setOnClickListener(listener);
    }

    @Override
    public void bindData(int position, RangeKey data) {
        if (data.tag instanceof Appointment) {
            Appointment appointment = (Appointment) data.tag;
            takeNumView.setVisibility(View.VISIBLE);
            takeNumView.setText(String.format("取号码 %s", appointment.getFormatTakeNumCode()));
            // Code type 1 shows the QR code at the square R.dimen.cy size and uses one text size
            // and colour pair. Any other type hides the QR code and switches the text to the other
            // pair, so both branches reset the styling on a recycled row.
            if (appointment.getCodeType() == 1) {
                qrImage.setVisibility(View.VISIBLE);
                takeNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.jg));
                takeNumView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.e6));
                BarcodeUtils.createQrCode(appointment.getQrstr(), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.cy), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.cy), qrImage);
            } else {
                qrImage.setVisibility(View.GONE);
                takeNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.k0));
                takeNumView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.e4));
            }

        }
    }
}
