/*
 * Shows a QR code built from the qrinfo extra, with the qrdesc extra as text beneath it, and
 * closes when the content view is tapped.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.StatusBarUtils;
import com.evrodor.yeemiao.util.ZXCodeUtils;

/**
 * 显示二维码
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.qr_code_image) ImageView codeImageView; // 二维码图片
    @BindView(R.id.qr_desc) TextView codeDesc; // 提示内容


    /**
     * qrinfo is the text encoded into the code; an empty or missing value makes the screen close
     * at once.
     */
    public static void launch(Context context, String qrinfo, String qrdesc) {
        Intent intent = new Intent(context, QRCodeActivity.class);
        intent.putExtra("qrinfo", qrinfo);
        intent.putExtra("qrdesc", qrdesc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String qrinfo = getIntent().getStringExtra("qrinfo");
        String qrdesc = getIntent().getStringExtra("qrdesc");
        // finish() runs before any layout is set, so ButterKnife never binds and the view fields
        // stay null.
        if (TextUtils.isEmpty(qrinfo)) {
            finish();
        } else {
            setContentView(R.layout.activity_qr_code);
            ButterKnife.bind(this);
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.black));

            // The code is square, with its side taken from the w520 dimension in pixels, and it is
            // drawn into codeImageView.
            int qrCodeW = (int) getResources().getDimension(R.dimen.w520);
            ZXCodeUtils.createQRCodeInto(this, qrinfo, qrCodeW, qrCodeW, codeImageView);
            codeDesc.setText(qrdesc);
        }

    }

    @Override
    @OnClick(R.id.content)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content:
                finish();
                break;
        }
    }
}
