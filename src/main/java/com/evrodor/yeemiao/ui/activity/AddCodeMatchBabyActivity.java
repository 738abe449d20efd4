/*
 * A variant of the match-baby screen that identifies a child by a typed or scanned code. initUI
 * reveals the code input and wires the scan button to a capture activity. The scan result fills
 * the code field, after first being decoded through the API when regionType is 1. submit relates
 * the child with type 2 after a scan and type 1 otherwise, and switchMatchWay passes the current
 * fields to the phone-number variant.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.StringResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;

public class AddCodeMatchBabyActivity extends AddMatchBabyActivity {

    private static final int REQUEST_QRCODE = 1;

    private View.OnClickListener onQRcode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AddCodeMatchBabyActivity.this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_QRCODE);
        }
    };

    /**
     * Set once a scan result arrives, and read by submit to choose the relate type.
     */
    protected boolean isQrCode = false;

    @Override
    protected void initUI() {
        super.initUI();
        codeLayout.setVisibility(View.VISIBLE);
        qcode.setOnClickListener(onQRcode);
        setSwitchMatchText("用手机号同步");
        // Region type 2 hides switchTipLayout.
        if (regionType == 2) {
            switchTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean checkContent() {
        String childNo = code.getText().toString();
        // Only a non-empty code passes; an empty code shows a toast and returns false.
        if (StringUtils.isEmpty(childNo)) {
            ToastMaster.shortToast("请输入儿童编码或者条形码~");
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QRCODE && resultCode == RESULT_OK) {
            final String qrcode = data.getStringExtra("QRCode");
            // Region type 1 resolves the scanned text to a child code on the server before filling
            // the field; other region types put the scanned text into the field unchanged.
            if (regionType == 1) {
                API.decodeChildCode(this, regionId, qrcode, new ResponseListener<StringResponse>() {
                    @Override
                    public void onSuccess(StringResponse response) {
                        if (response != null && !StringUtils.isEmpty(response.getData())) {
                            code.setText(response.getData());
                        } else {
                            ToastMaster.shortToast("扫码失败，没找对应的码~");
                        }
                    }
                });
            } else {
                code.setText(qrcode);
            }
            // Set immediately, before any asynchronous decode has returned.
            isQrCode = true;
        }
    }

    @Override
    protected void submit() {
        String childNo = code.getText().toString();
        int relateType = 1;
        // Relate type 2 needs both a scan and a non-empty field; for example, a scan followed by
        // clearing the field sends type 1.
        if (!isQrCode || StringUtils.isEmpty(childNo)) {
            relateType = 1;
        } else {
            relateType = 2;
        }
        relate(null, childNo, relateType);
    }

    @Override
    protected void switchMatchWay() {
        AddPhoneMatchBabyActivity.launch(this,childId, babyBirthday, code.getText().toString(), regionId, regionType);
        // Finishes after launching so that only the phone variant remains open.
        finish();
    }

    public static void launch(Activity context, long regionId, int regionType) {
        // A fresh match has no child id (-1), no birthday and no code.
        launch(context,-1, null, null, regionId, regionType);
    }

    public static void launch(Activity context, long childId,String birthDay, String fchildno, long regionId, int regionType) {
        Intent intent = new Intent(context, AddCodeMatchBabyActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra("child_birth", birthDay);
        intent.putExtra("child_fchildno", fchildno);
        intent.putExtra("region_id", regionId);
        intent.putExtra("region_type", regionType);
        context.startActivity(intent);
    }
}
