/*
 * Signature screen where the user draws on a SignaturePad, preloaded with any signature already in
 * PaperImageCache. The clear button empties the pad and drops the cached signature. Submit
 * requires a non-empty pad and the CAMERA permission. It then logs ACTION_SUBMIT_SIGNATURE, caches
 * the pad's bitmap and finishes with RESULT_OK and no extras. Without the permission,
 * EasyPermissions asks for it under request code 123 and runs submitSignature again once it is
 * granted.
 */
package com.evrodor.module.paper.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.paper.tracking.OperationLog;
import com.evrodor.module.paper.tracking.PaperImageCache;
import com.evrodor.module.paper.widget.SignaturePad;
import com.evrodor.yeemiao.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ICSignaturePadActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private SignaturePad signaturePad;
    private View hintView;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl);
        findViewById(R.id.ec).setOnClickListener(this);
        code = getIntent().getStringExtra("code");
        trackEvent("zqtys_signature_v", code, null);
        signaturePad = (SignaturePad) findViewById(R.id.ad9);
        hintView = findViewById(R.id.aph);
        // The hint is shown only on the blank callback, and hidden when signing completes or the
        // pad is cleared.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onSigned() {
                hintView.setVisibility(View.GONE);
            }

            @Override
            public void onClear() {
                hintView.setVisibility(View.GONE);
            }

            @Override
            public void onBlank() {
                hintView.setVisibility(View.VISIBLE);
            }
        });
        // Restores a signature cached by an earlier submit, so reopening the screen shows it
        // again.
        if (PaperImageCache.getSignature() != null) {
            signaturePad.setSignatureBitmap(PaperImageCache.getSignature());
        }
        findViewById(R.id.a9l).setOnClickListener(this);
        findViewById(R.id.a2e).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ec:
                finish();
                break;
            case R.id.a9l:
                // Clearing also removes the cached signature, so pressing back after this leaves
                // no signature in the cache.
                signaturePad.clear();
                AnalyticsTracker.onEvent("e0467");
                Analytics.trackEventWithValue("zqtys_re-signature_c", code);
                PaperImageCache.clearSignature();
                break;
            case R.id.a2e:
                AnalyticsTracker.onEvent("e0466");
                Analytics.trackEventWithValue("zqtys_signature_c", code);
                // An empty pad only shows a toast and keeps the user on this screen.
                if (signaturePad.isEmpty()) {
                    ToastUtils.showToast("请输入签名~");
                } else {
                    submitSignature();
                }
                break;
        }
    }

    /**
     * EasyPermissions calls this annotated method again after every permission requested with code
     * 123 is granted, so the user need not tap submit twice; the code here must match the one in
     * the request.
     */
    @AfterPermissionGranted(123)
    private void submitSignature() {
        String[] perms = {Manifest.permission.CAMERA};
        // The signature is stored only once the CAMERA permission is held.
        if (EasyPermissions.hasPermissions(this, perms)) {
            OperationLog.getInstance().record(OperationLog.ACTION_SUBMIT_SIGNATURE);
            PaperImageCache.setSignature(signaturePad.getSignatureBitmap());
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder(this, 123, perms).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on to EasyPermissions.onRequestPermissionsResult together with this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }
}
