/*
 * Shows an appointment's QR code full screen and polls for its ticket code. The screen closes at
 * once when the "qrinfo" extra is empty, and a tap on the content view closes it. While it is
 * open, QrCodePoller calls fetchTicketCode; any non-null result returns RESULT_OK with the
 * appointment code and finishes. A null result or a failure retries after 5000 ms, until onDestroy
 * removes the poller.
 */
package com.evrodor.module.appointment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

/**
 * 预约二维码展示
 */
@Route(path = "/appointment/activity/rqcode")
public class AppointmentQrCodeActivity extends BaseActivity implements View.OnClickListener {

    private long childId;
    private long hospitalId;
    private String appointmentCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);
        String qrCodeNumber = getIntent().getStringExtra("qrinfo");
        String qrDesc = getIntent().getStringExtra("qrdesc");
        appointmentCode = getIntent().getStringExtra("appointmentCode");
        // Missing extras default to -1 and are passed to fetchTicketCode unchanged.
        hospitalId = getIntent().getLongExtra("appointmentHospitalId", -1);
        childId = getIntent().getLongExtra("childId", -1);

        // Finishing here skips the layout; onResume does not run, so the poller stays null and
        // onDestroy checks for that.
        if (TextUtils.isEmpty(qrCodeNumber)) {
            finish();
            return;
        }

        setContentView(R.layout.cs);

        RemoteImageView qrCodeImage = (RemoteImageView) findViewById(R.id.a74);
        TextView tv_qrcode_desc = (TextView) findViewById(R.id.a76);

        findViewById(com.umeng.R.id.content).setOnClickListener(this);

        // The same dimension is used for width and height, so the code is drawn square.
        int defaultWidth = (int) getResources().getDimension(R.dimen.kn);
        BarcodeUtils.createQrCode(qrCodeNumber, defaultWidth, defaultWidth, qrCodeImage);
        tv_qrcode_desc.setText(qrDesc);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.umeng.R.id.content) {
            finish();
        }
    }

    private QrCodePoller poller;

    @Override
    protected void onResume() {
        super.onResume();
        // The poller is created once and reused, so removeRunnable can match it. Removing before
        // posting keeps a second resume from starting a second loop.
        if (poller == null) {
            poller = new QrCodePoller();
        }
        removeRunnable(poller);
        postRunnable(poller);
    }

    class QrCodePoller implements ResultCallback<String>, Runnable {
        @Override
        public void onSuccess(int requestType, String response, boolean isFromCache) {
            onCodeReceived(requestType, response, isFromCache);
        }

        @Override
        public void run() {
            AppointmentRepository.getInstance().fetchTicketCode(childId, hospitalId, appointmentCode, this);
        }

        public void onCodeReceived(int requestType, String response, boolean isFromCache) {
            handleResult(response);
        }

        @Override
        public void onFail(int requestType, String message) {
            handleResult(null);
        }

        void handleResult(String codeResult) {
            // Stops the loop once the screen is finishing, so no result is set and no retry is
            // queued.
            if (isFinishing()) {
                return;
            }

            // Any non-null response counts as a result; its content is not inspected, only the
            // appointment code is sent back.
            if (codeResult != null) {
                Intent data = new Intent();
                data.putExtra("appointmentCode", appointmentCode);
                AppointmentQrCodeActivity.this.setResult(RESULT_OK, data);
                AppointmentQrCodeActivity.this.finish();
            } else {
                // Null results and failures both retry every 5000 ms. Only onDestroy removes the
                // pending run, so polling is not stopped in onPause.
                AppointmentQrCodeActivity.this.postRunnableDelayed(this, 5000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (poller != null) {
            removeRunnable(poller);
        }
    }
}
