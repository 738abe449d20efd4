/*
 * Starts a code scan for page script once camera permission is held. handle stores the callback id
 * and album flag, then posts startScan. With permission, startScan opens WebCaptureActivity and
 * listens on the web view for its result. Without it, startScan asks EasyPermissions and listens
 * for the permission result, which is passed back to EasyPermissions; that either calls
 * onPermissionsDenied or reruns startScan through @AfterPermissionGranted(123). Both values are
 * fields, so a later call changes what a pending scan answers to.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureActivity;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class QrScanHandler extends BaseJsHandler implements EasyPermissions.PermissionCallbacks {

    /**
     * Matched in onActivityResult to tell the capture result apart from other activity results
     * delivered to the web view.
     */
    static final int SCAN_REQUEST_CODE = 8974;
    /**
     * Created on the first missing permission and reused after that. It is removed once the scan
     * starts or the permission is denied.
     */
    private WebCaptureAdapter permissionCallback;

    private String callbackId;
    /**
     * Passed to startCapture as true only when it equals 1. Empty data leaves the previous value
     * in place, 0 at first.
     */
    private int albumFlag = 0;

    public QrScanHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackId) {
        if (callbackId == null) {
            return false;
        }
        this.callbackId = callbackId;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                albumFlag = object.optInt("enablePhotoAlbum");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
        // No reply is sent here; the answer goes later through the stored callback id, by
        // respondWithJson or respondServerError.
        return false;
    }

    /**
     * EasyPermissions reruns this once request 123 is fully granted, so it takes no arguments and
     * reads the stored fields instead.
     */
    @AfterPermissionGranted(123)
    public void startScan() {
        Context context = webView.getContext();
        boolean hasPermission = EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA);
        if (hasPermission) {
            // The permission flow is over once the camera is allowed, so the forwarding listener
            // is dropped.
            webView.removeWebEventListener(permissionCallback);
            WebCaptureActivity.startCapture((Activity) webView.getContext(), SCAN_REQUEST_CODE, albumFlag == 1);
            // This one-shot listener removes itself only on a result with SCAN_REQUEST_CODE, so
            // unrelated results leave it registered.
            webView.addWebEventListener(new WebCaptureAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    if (requestCode == SCAN_REQUEST_CODE) {
                        webView.removeWebEventListener(this);
                        if (resultCode == Activity.RESULT_OK) {
                            // The extras are copied into {"codeType":...,"result":...}. A null
                            // extra leaves its key out, since org.json put with a null value
                            // removes the mapping.
                            String type = data.getStringExtra("codeType");
                            String result = data.getStringExtra("QRCode");

                            JSONObject object = new JSONObject();
                            try {
                                object.put("codeType", type);
                                object.put("result", result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            respondWithJson(QrScanHandler.this.callbackId, object);
                        } else {
                            // Any result other than RESULT_OK, including the user backing out, is
                            // reported as a scan failure.
                            respondServerError(QrScanHandler.this.callbackId, "扫码失败");
                        }
                    }
                }
            });
        } else {
            // The permission result reaches this handler only through permissionCallback, which
            // passes it to onRequestPermissionsResult below.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) webView.getContext(), 123, Manifest.permission.CAMERA).build());
            if (permissionCallback == null) {
                permissionCallback = new WebCaptureAdapter() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        QrScanHandler.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                };
            }
            webView.addWebEventListener(permissionCallback);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions sorts the result: a full grant reruns startScan through the annotation,
        // and a denial calls onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> grantedPermissions) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> deniedPermissions) {
        // 权限被拒绝
        respondServerError(callbackId, "扫码失败,未获取相机权限");
        // 展示弹窗
        webView.removeWebEventListener(permissionCallback);
        // shouldShowRequestPermissionRationale returns false after a denial when the user has
        // blocked further prompts; only then is the settings dialog shown.
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.CAMERA)) {
            AppSettingsDialog appSettingsDialog = new AppSettingsDialog.SettingsDialogBuilder((Activity) webView.getContext())
                    .setMessage(R.string.nw)
                    .build();
            appSettingsDialog.show();
        }
    }
}
