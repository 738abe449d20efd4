/*
 * Shows a QR code with a title in a modal dialog built from its own layout. Back and outside
 * touches can't cancel it; a click on the view with id ir reaches onClick, which calls
 * safeDismiss. Callers create the dialog, then pass the code and title through showQrcode.
 */
package com.evrodor.module.appointment.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.widget.QrcodeView;
import com.evrodor.yeemiao.R;

public class AppointmentQrcodeDialog extends BaseDialog implements View.OnClickListener {
    private QrcodeView qrcodeView;
    private TextView titleView;

    public AppointmentQrcodeDialog(Activity activity) {
        super(activity, R.style.b);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.ey, null);
        inflate.findViewById(R.id.ir).setOnClickListener(this);
        this.qrcodeView = (QrcodeView) inflate.findViewById(R.id.a7a);
        this.titleView = (TextView) inflate.findViewById(R.id.a78);
        setContentView(inflate);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void showQrcode(String qrcode, String title) {
        this.qrcodeView.setQrcode(qrcode);
        // The QrcodeView's loading state is hidden right after the code is set.
        this.qrcodeView.hideLoading();
        this.titleView.setText(title);
    }

    @Override
    public void onClick(View view) {
        safeDismiss();
    }
}
