/*
 * Scanner screen for web pages that hosts a CaptureFragment for live camera decoding and, when the
 * caller asks, an album button that decodes a barcode from one picked photo. Both paths end in
 * handleDecode from the base class. Callers launch it through startCapture, whose boolean becomes
 * the "switch" extra read in onCreate. Picked photos come back from PhotoPicker by way of
 * onActivityResult and then onPhotosPicked, which decodes off the main thread.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dtr.zxing.activity.BaseCaptureActivity;
import com.dtr.zxing.activity.CaptureFragment;
import com.google.zxing.Result;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPicker;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;

/**
 * @描述: 网页使用的扫描页面
 */
public class WebCaptureActivity extends BaseCaptureActivity implements View.OnClickListener, PhotoPicker.PickerHost {

    /**
     * Created in onCreate and used by both the album click and onActivityResult, so it must exist
     * before any result arrives.
     */
    private PhotoPicker photoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds);
        photoHelper = new PhotoPicker(this);
        // A missing "switch" extra defaults to false, which hides the album button and leaves it
        // without a click listener.
        boolean showAlbum = getIntent().getBooleanExtra("switch", false);
        findViewById(R.id.aib).setOnClickListener(this);
        if (showAlbum) {
            findViewById(R.id.aid).setVisibility(View.VISIBLE);
            findViewById(R.id.aid).setOnClickListener(this);
        } else {
            findViewById(R.id.aid).setVisibility(View.GONE);
        }

        startScan();
    }

    private void startScan() {
        Bundle bundle = new Bundle();
        bundle.putString("tips", "将二维码/条码放入框内，即可自动扫描");
        replaceFragment(R.id.jr, CaptureFragment.class, bundle).setOnScanListener(new CaptureFragment.OnScanListener() {
            // Live scan results go straight to handleDecode, the same call the album path makes
            // after decoding a photo.
            @Override
            public void onScanSuccess(Result result) {
                WebCaptureActivity.this.handleDecode(result);
            }

            @Override
            public void onScanError(int errorCode) {
                // A camera error leaves nothing to scan, so both the OK button and cancelling the
                // dialog close the screen; errorCode is not used.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebCaptureActivity.this);
                builder.setTitle("宝贝助手");
                builder.setMessage("相机打开出错，请稍后重试");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebCaptureActivity.this.finish();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        WebCaptureActivity.this.finish();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aib:
                finish();
                break;
            case R.id.aid:
                // Requests a pick with a count of 1; onPhotosPicked only ever reads index 0 of
                // what comes back.
                photoHelper.startMultiPick(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is handed to PhotoPicker unfiltered; picked photos then come back
        // through onPhotosPicked.
        photoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPhotosPicked(int requestCode, final ArrayList<PhotoItem> photos) {
        // A null or empty list does nothing, and no loading indicator is shown for it.
        if (photos != null && photos.size() > 0) {
            showLoading();
            // Decoding a file is done off the main thread; the result is posted back with
            // runOnUiThread because hideLoading, the toasts and handleDecode touch the UI.
            new Thread() {
                @Override
                public void run() {
                    final Result result = BarcodeUtils.decodeFromPath(photos.get(0).path);
                    WebCaptureActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading indicator is hidden before either outcome is reported.
                            hideLoading();
                            // A null result from BarcodeUtils means nothing was recognised; only a
                            // toast is shown and the screen stays open for another try.
                            if (result != null) {
                                ToastUtils.showToast("识别成功");
                                WebCaptureActivity.this.handleDecode(result);
                            } else {
                                ToastUtils.showToast("未识别到内容");
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Started with startActivityForResult, so the outcome returns to the caller under requestCode;
     * showAlbum becomes the "switch" extra.
     */
    public static void startCapture(Activity activity, int requestCode, boolean showAlbum) {
        Intent yIntent = new Intent(activity, WebCaptureActivity.class);
        yIntent.putExtra("switch", showAlbum);
        activity.startActivityForResult(yIntent, requestCode);
    }

}
