/*
 * Binds a list row that shows an appointment's take-number code, an optional QR image and, on the
 * day of the appointment, an extra take-number entry with its button. bindData reads the
 * Appointment from the row's RangeKey tag, stores it in the appointment field and toggles the
 * views. trackHospitalCode then uses that stored appointment to look up its hospital and log an
 * analytics event. Click handlers for the QR image and the entry button come from outside through
 * the two setters. The source value, fixed at construction, decides whether the entry may appear
 * at all.
 */
package com.evrodor.module.appointment.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
 * 显示预约的取号码与二维码
 */
public class AppointmentCodeHolder extends GenericHolder<RangeKey> {

    private final TextView takeNumView;
    private final RemoteImageView qrImage;
    private final View qrContainer;
    private final RoundRectTextView quhaoButton;
    private final ImageView hintIconLeft;
    private final ImageView hintIconRight;
    private final View hintDivider;
    private final LinearLayout container;
    /**
     * Last bound appointment; it is set in bindData before trackHospitalCode reads its hospital
     * id.
     */
    private Appointment appointment;
    /**
     * Must be non-empty for the take-number entry to show; an empty or null source keeps the entry
     * hidden on every row.
     */
    private final String source;

    public AppointmentCodeHolder(View itemView, String source) {
        super(itemView);
        takeNumView = (TextView) itemView.findViewById(R.id.bz);
        qrImage = (RemoteImageView) itemView.findViewById(R.id.cp);
        qrContainer = itemView.findViewById(R.id.cq);
        quhaoButton = (RoundRectTextView) itemView.findViewById(R.id.cn);
        hintIconLeft = (ImageView) itemView.findViewById(R.id.iw);
        hintIconRight = (ImageView) itemView.findViewById(R.id.iu);
        hintDivider = itemView.findViewById(R.id.ix);
        container = (LinearLayout) itemView.findViewById(R.id.it);
        this.source = source;
    }

    public void setQrClickListener(View.OnClickListener listener) {
        qrImage.setOnClickListener(listener);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        quhaoButton.setOnClickListener(listener);
    }


    @Override
    public void bindData(int position, RangeKey data) {
        // Rows whose tag is not an Appointment are skipped entirely, so their views keep whatever
        // state the previous bind left.
        if (data.tag instanceof Appointment) {
            appointment = (Appointment) data.tag;
            takeNumView.setVisibility(View.VISIBLE);
            takeNumView.setText(appointment.getFormatTakeNumCode());
            // Code type 1 shows a QR code, drawn square because the same R.dimen.cy size is passed
            // for width and height; any other type hides both the image and its frame.
            if (appointment.getCodeType() == 1) {
                qrImage.setVisibility(View.VISIBLE);
                qrContainer.setVisibility(View.VISIBLE);
                BarcodeUtils.createQrCode(appointment.getQrstr(), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.cy), itemView.getContext().getResources().getDimensionPixelSize(R.dimen.cy), qrImage);
            } else {
                qrImage.setVisibility(View.GONE);
                qrContainer.setVisibility(View.GONE);
            }

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Fresh params are built on
            // each bind so margins from a recycled row never carry over, and both branches below
            // apply them.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1, -2);
            // The appointment date is parsed as yyyy-MM-dd and compared with the current time; a
            // difference of 0 days counts as today.
            boolean isToday = DateUtils2.daysBetween(DateUtils2.parseDate(appointment.getDate(), "yyyy-MM-dd").getTime(), System.currentTimeMillis()) == 0;
            //预约日期为今日、状态为1且 source 不为空时显示取号入口
            if (appointment.getStatus() == 1 && isToday && !TextUtils.isEmpty(source)) {
                containerParams.setMargins(getDimenPixel(R.dimen.ij), getDimenPixel(R.dimen.cj), getDimenPixel(R.dimen.ij), 0);
                container.setLayoutParams(containerParams);
                container.setBackgroundResource(R.drawable.f2);
                quhaoButton.setVisibility(View.VISIBLE);
                hintIconLeft.setVisibility(View.VISIBLE);
                hintIconRight.setVisibility(View.VISIBLE);
                hintDivider.setVisibility(View.VISIBLE);
                // Runs on every bind that reaches this branch, so scrolling the row back into view
                // logs the event again.
                trackHospitalCode("appointment_quhao_s");
            } else {
                container.setBackgroundResource(R.drawable.ey);
                quhaoButton.setVisibility(View.GONE);
                hintIconLeft.setVisibility(View.GONE);
                hintIconRight.setVisibility(View.GONE);
                hintDivider.setVisibility(View.GONE);
                containerParams.setMargins(getDimenPixel(R.dimen.ij), 0, getDimenPixel(R.dimen.ij), 0);
                container.setLayoutParams(containerParams);
            }
        }
    }

    /**
     * Resolves the size through the application instance's resources rather than the item view's
     * context.
     */
    private int getDimenPixel(@DimenRes int id) {
        return YeemiaoApp.getInstance().getResources().getDimensionPixelSize(id);
    }

    //预约取号按钮埋点
    private void trackHospitalCode(String s) {
        // The result arrives through the callback. The event is logged only when a non-null
        // Hospital comes back, with its code as the value; on failure nothing is logged.
        HospitalCache.getInstance().refreshHospital(appointment.getHospitalId(), new ResultCallback() {

            @Override
            public void onSuccess(int code, Object result, boolean isCache) {
                onHospitalLoaded(code, (Hospital) result, isCache);
            }

            public void onHospitalLoaded(int code, Hospital result, boolean isCache) {
                if (result != null) {
                    Analytics.trackEventWithValue(s, result.getCode());
                }
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
    }
}
