/*
 * Gets the device location for the page after checking location services and permission. handle
 * stores the callback id and requested type on the instance, then posts checkLocation to handler.
 * Type 2 is interactive: it shows a dialog when location services are off, and it requests runtime
 * permission through EasyPermissions while listening on the web view for the result. Any other
 * type only checks, failing with code 401. Every path ends in sendLocation or sendError, and both
 * detach the permission listener.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evrodor.common.util.AppUtils;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.dialog.LocationDeniedDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 获取定位权限
 *
 * </pre>
 */
public class LocationPermissionHandler extends BaseJsHandler implements EasyPermissions.PermissionCallbacks {

    /**
     * Holds only the latest request's callback. A second call before the first finishes overwrites
     * it, and any later reply goes to the newer id.
     */
    private String callbackId;
    /**
     * Stays 1 unless the page passes "type"; only 2 allows prompting the user.
     */
    private int locationType;
    /**
     * Created once on first need and reused afterwards, so every add and remove refers to the same
     * object.
     */
    private WebCaptureAdapter permissionListener;

    public LocationPermissionHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, String callbackId) {
        if (callbackId == null) {
            return false;
        }

        this.callbackId = callbackId;

        // Reset before parsing so a previous request's type never carries over. Invalid JSON is
        // only logged: the type stays 1 and the request still proceeds.
        locationType = 1;
        if (!TextUtils.isEmpty( params )) {
            try {
                JSONObject paramsObj = new JSONObject(params);

                locationType = paramsObj.optInt("type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        handler.post(new Runnable() {
            public void run() {
                checkLocation(locationType);
            }
        });
        return true;
    }

    private void checkLocation(int type) {
        if (type == 2) {
            if (!AppUtils.isLocationServiceEnabled(YeemiaoApp.getInstance())) {
                // Type 2 shows the settings dialog and also replies with an error straight away.
                // Turning GPS on from that dialog does not restart the request.
                LocationDeniedDialog.showLocationDialog((Activity) webView.getContext());
                sendError(401, "GPS定位服务未开启");
                return;
            }
            if (!EasyPermissions.hasPermissions(webView.getContext(), Permissions.locationPermissions())) {
                if (permissionListener == null) {
                    permissionListener = new WebCaptureAdapter() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

                            LocationPermissionHandler.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    };
                }
                // The listener passes the activity's permission result back to this handler. The
                // flow returns here and resumes in onRequestPermissionsResult.
                webView.addWebEventListener(permissionListener);
                // 124 is the request code that onRequestPermissionsResult matches before
                // continuing.
                EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) webView.getContext(), 124, Permissions.locationPermissions()).build());
                return;
            }
            requestLocation();
        } else {
            if (!AppUtils.isLocationServiceEnabled(YeemiaoApp.getInstance())) {
                sendError(401, "GPS定位服务未开启");
                return;
            }
            if (!EasyPermissions.hasPermissions(webView.getContext(), Permissions.locationPermissions())) {
                sendError(401, "未获得定位权限");
                return;
            }
            requestLocation();
        }
    }

    private void requestLocation() {
        LocationManager manager = LocationManager.getInstance();
        // Same cached-versus-fresh logic as CityLocateHandler, except that failure replies with
        // error 401 instead of an empty object.
        if (manager.isAreaValid()) {
            sendLocation(manager.getLocationInfo());
        } else {
            ((BaseActivity) webView.getContext()).showLoading();
            manager.requestArea(new LocationManager.LocationCallback() {
                @Override
                public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo locInfo) {
                    ((BaseActivity) webView.getContext()).hideLoading();
                    sendLocation(locInfo);
                }

                @Override
                public void onLocationFailed() {
                    ((BaseActivity) webView.getContext()).hideLoading();
                    sendError(401, "定位失败");
                }
            });
        }
    }

    private void sendLocation(LocationManager.LocationInfo locInfo) {
        // permissionListener is still null when no permission request was ever made on this
        // instance.
        webView.removeWebEventListener(permissionListener);
        try {
            JSONObject result = new JSONObject();
            if (locInfo != null) {
                result.put("lat", locInfo.latitude);
                result.put("lng", locInfo.longitude);
                result.put("province", locInfo.province != null ? locInfo.province : "");
                result.put("city", locInfo.city != null ? locInfo.city : "");
                result.put("region", locInfo.district != null ? locInfo.district : "");
            }
            respondWithJson(callbackId, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void sendError(int errorCode, String errorMsg) {
        respondWithCode(callbackId, errorCode, errorMsg);
        webView.removeWebEventListener(permissionListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied on this
        // object. A denial therefore sends the 999 error from onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Location resumes only for request 124, and only when every location permission is now
        // held.
        if (124 == requestCode && EasyPermissions.hasPermissions(webView.getContext(), Permissions.locationPermissions())) {
            requestLocation();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        sendError(999, "用户拒绝定位授权");
        // The settings dialog appears only when Android reports that no rationale should be shown
        // for at least one of fine or coarse location. Android reports this after the user has
        // chosen not to be asked again.
        if (!(ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION))) {
            new AppSettingsDialog.SettingsDialogBuilder((Activity) webView.getContext()).setMessage(R.string.nx).build().show();
        }
    }
}
