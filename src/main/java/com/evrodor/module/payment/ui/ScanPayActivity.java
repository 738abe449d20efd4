/*
 * Scanner screen that treats a decoded QR code as an order code, asks the server for that order
 * and, if the lookup returns data, opens the vaccine payment screen with it. Decoding, the camera
 * preview, the inactivity timer and the beep all come from the inherited capture activity. If the
 * lookup returns no data or fails, the preview restarts after 1000 ms so the user can scan again.
 */
package com.evrodor.module.payment.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.Result;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.yeemiao.R;

/**
 *
 * 扫码付款
 */
@Route(path = "/payment/activity/scan")
public class ScanPayActivity extends CaptureActivity {

    /**
     * 控件初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the inherited title and hint texts are replaced, after super.onCreate has built the
        // scanner views.
        titleView.setText(R.string.scan_qrcode_order);
        tipView.setText(R.string.scan_qrcode_get_order);
    }

    /**
     * 扫码成功
     */
    @Override
    public void handleDecode(Result result, Bundle barcode) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        queryOrder(result.getText());
    }

    /**
     * 发送查询订单请求
     *
     * @param orderCode 扫码结果
     */
    private void queryOrder(final String orderCode) {
        ApiClient.queryScanOrder(this, orderCode, new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                //跳转支付界面
                if (response.getData() != null) {
                    // Non-null data opens payment and this scanner is finished, so Back does not
                    // return to it.
                    PayVaccineActivity.start(ScanPayActivity.this, response.getData());
                    ScanPayActivity.this.finish();
                } else {
                    restartPreviewAfterDelay(1000);
                }
            }

            @Override
            public void onError(ApiException error) {
                // Code "004" shows an order-mismatch dialog in place of the default error
                // handling; either way scanning resumes after 1000 ms.
                if ("004".equals(error.getCode())) {
                    ConfirmDialog.present(ScanPayActivity.this, R.string.order_not_match, null);
                } else {
                    super.onError(error);
                }
                restartPreviewAfterDelay(1000);
            }
        });
    }
}
