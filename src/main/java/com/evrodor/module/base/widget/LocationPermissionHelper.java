/*
 * Connects an Activity's location permission and location-service checks to LocationManager's area
 * lookup, and reports the result to one LocationListener. requestPermission is the entry point
 * when permission may be missing. It asks through EasyPermissions under request code 124, shows
 * LocationDeniedDialog when permission is held but location is off, and otherwise calls
 * requestLocation. requestLocation passes this helper to LocationManager.requestArea, and the
 * onLocationSuccess and onLocationFailed callbacks are forwarded as onLocation and onCancel. The
 * hosting Activity has to forward its permission results to onRequestPermissionsResult, or the
 * grant and denial paths never run.
 */
package com.evrodor.module.base.widget;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evrodor.common.util.AppUtils;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.dialog.LocationDeniedDialog;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.yeemiao.R;

import java.util.List;

public class LocationPermissionHelper implements LocationManager.LocationCallback, EasyPermissions.PermissionCallbacks {

    private boolean requesting;

    /**
     * Used for the permission checks, for the location-service check and as the owner of both
     * dialogs; it is held for the helper's whole life.
     */
    private Activity activity;
    /**
     * Optional: every notification checks it for null, so requests made before setCallback still
     * run but report nothing.
     */
    private LocationListener callback;

    public LocationPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo locationInfo) {
        requesting = false;
        if (callback != null) {
            callback.onLocation(dbArea, locationInfo);
        }
    }

    @Override
    public void onLocationFailed() {
        // A failure from LocationManager is reported as onCancel, while onError is kept for
        // missing permission or disabled location in requestLocation.
        requesting = false;
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void setCallback(LocationListener callback) {
        this.callback = callback;
    }

    /**
     * Reports onLocatingStarted before checking anything, so a listener always gets it followed by
     * exactly one of onLocation, onError or onCancel.
     */
    public void requestLocation() {
        requesting = true;
        if (callback != null) {
            callback.onLocatingStarted();
        }
        // Without permission no request is made here, because requestLocation never asks for
        // permission itself; only requestPermission does.
        if (EasyPermissions.hasPermissions(activity, Permissions.locationPermissions())) {
            boolean locationEnabled = AppUtils.isLocationEnabled(activity);
            if (locationEnabled) {
                LocationManager.getInstance().requestArea(this);
            } else {
                requesting = false;
                if (callback != null) {
                    callback.onError();
                }
            }

        } else {
            requesting = false;
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * Request code 124 ties this method to the permission request below: once it is granted,
     * EasyPermissions runs this method again from onRequestPermissionsResult.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(124)
    public void requestPermission() {
        requesting = true;
        if (EasyPermissions.hasPermissions(activity, Permissions.locationPermissions())) {
            boolean locationEnabled = AppUtils.isLocationEnabled(activity);
            if (!locationEnabled) {
                requesting = false;
                // With permission held but location services off, the user gets the dialog and the
                // listener gets no callback at all, unlike requestLocation's onError for the same
                // case.
                LocationDeniedDialog.showLocationDialog(activity);
            } else {
                requestLocation();
            }
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(activity, 124, Permissions.locationPermissions()).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // EasyPermissions calls onPermissionsGranted or onPermissionsDenied on this helper, and on a
        // grant of request 124 runs requestPermission, which starts the location request.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Both permissions are checked, and either one lacking a rationale is enough to offer the
        // settings dialog, but only for request 124.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION");
        boolean shouldShowRequestPermissionRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION");
        if (!shouldShowRequestPermissionRationale || !shouldShowRequestPermissionRationale2) {
            // 用户勾选了“不再询问”
            if (requestCode == 124) {
                new AppSettingsDialog.SettingsDialogBuilder(activity)
                        .setMessage(R.string.nx)
                        .build().show();
            }
        }
    }

    public interface LocationListener {

        void onLocation(DBArea dbArea, LocationManager.LocationInfo locationInfo);

        void onError();

        /** Not onStart: an Activity that listens would otherwise replace its own lifecycle onStart. */
        void onLocatingStarted();

        void onCancel();

    }

}
