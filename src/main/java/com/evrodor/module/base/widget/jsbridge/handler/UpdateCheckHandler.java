/*
 * Checks for a newer app version when page script asks, once storage permissions are held. handle
 * saves the callback id and posts checkUpdate. With permission, checkUpdate queries
 * HospitalManager; on a result it calls downloadApk and answers with empty JSON, and errors go
 * back as server errors. Without permission it registers a forwarding listener and asks
 * EasyPermissions, which reruns checkUpdate through @AfterPermissionGranted(689) on a grant or
 * calls onPermissionsDenied.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.module.base.model.config.HospitalManager;
import com.evrodor.module.base.model.vo.NewVersionInfo;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class UpdateCheckHandler extends BaseJsHandler implements EasyPermissions.PermissionCallbacks {

    /**
     * Passes permission results from the web view to this handler. It is built when first needed
     * and removed when the check can go ahead.
     */
    private WebCaptureAdapter permissionCallback;

    /**
     * Overwritten on each call, so a check still waiting for permission answers the most recent
     * caller.
     */
    private String callbackId;

    public UpdateCheckHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String data, String callbackId) {
        // Stored before posting because checkUpdate takes no arguments, since EasyPermissions
        // reruns it after a grant.
        this.callbackId = callbackId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkUpdate(); //检测更新
            }
        });
        return true;
    }

    /**
     * The code 689 matches the one passed to requestPermissions below, which links the rerun to
     * this request.
     */
    @AfterPermissionGranted(689)
    public void checkUpdate() {
        boolean hasPermission = EasyPermissions.hasPermissions(webView.getContext(), Permissions.storagePermissions());
        if (hasPermission) {
            // Once the check can run, no more permission results are expected, so the forwarding
            // listener is dropped.
            webView.removeWebEventListener(permissionCallback);
            HospitalManager.getInstance().checkVersion(new com.evrodor.module.base.model.grow.ResultCallback<NewVersionInfo>() {

                @Override
                public void onSuccess(int statusCode, NewVersionInfo result, boolean newVersion) {
                    if (result != null) {
                        // The new version is downloaded only when a result arrives; a null result is
                        // reported as a server error.
                        HospitalManager.getInstance().downloadApk(result.appUrl, result.versionName);
                        // The empty JSON reply follows the downloadApk call and carries no version
                        // data.
                        respondWithJson(callbackId, new JSONObject());
                    } else {
                        respondServerError(callbackId, null);
                    }
                }

                @Override
                public void onFail(int statusCode, String msg) {
                    respondServerError(callbackId, msg);
                }
            }, true);
        } else {
            if (permissionCallback == null) {
                permissionCallback = new WebCaptureAdapter() {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                        // Runs the adapter's own handling first, then passes the result to
                        // EasyPermissions through onRequestPermissionsResult.
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        UpdateCheckHandler.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                };
            }
            // The listener is registered before the request is made, so it is already in place for
            // the result.
            webView.addWebEventListener(permissionCallback);
            EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) webView.getContext(), 689, Permissions.storagePermissions()).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions reruns checkUpdate when request 689 is fully granted, and otherwise
        // calls onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> grantedPermissions) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> deniedPermissions) {
        // When either storage permission will no longer show a rationale, the user is sent to
        // settings. The pending JS call is answered with an error on denial.
        respondServerError(callbackId, null);
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppSettingsDialog appSettingsDialog = new AppSettingsDialog.SettingsDialogBuilder((Activity) webView.getContext())
                    .setMessage(R.string.nz)
                    .build();
            appSettingsDialog.show();
        }
    }
}
