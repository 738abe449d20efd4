/*
 * Full-screen display of a QR code built from the "qrinfo" extra, with an optional caption from
 * "qrdesc". The screen raises window brightness while open and sets it back to the system value on
 * destroy. A tap on the content view closes it.
 */
package com.evrodor.module.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.yeemiao.R;

public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
    RemoteImageView qrImageView;
    TextView descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set during the base class's setup.
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);
        String info = getIntent().getStringExtra("qrinfo");

        String desc = getIntent().getStringExtra("qrdesc");
        // Without QR text, the screen closes before any layout is set; the caption may be null,
        // which TextView shows as empty.
        if (TextUtils.isEmpty(info)) {
            finish();
            return;
        }
        setContentView(R.layout.cs);
        qrImageView = (RemoteImageView) findViewById(R.id.a74);
        descView = (TextView) findViewById(R.id.a76);
        findViewById(com.umeng.R.id.content).setOnClickListener(this);

        // One dimension is used for both width and height, so the code is square.
        int size = (int) getResources().getDimension(R.dimen.kn);

        BarcodeUtils.createQrCode(info, size, size, qrImageView);

        descView.setText(desc);

        setScreenBrightness(this, 0.8f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting, undoing the 0.8
        // set in onCreate.
        setScreenBrightness(this, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.umeng.R.id.content) {
            finish();
        }
    }

    public static void start(Context context, String info, String desc) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("qrinfo", info);

        intent.putExtra("qrdesc", desc);
        // NEW_TASK lets callers start this from a non-Activity Context such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
