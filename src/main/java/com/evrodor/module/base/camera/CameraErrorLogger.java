/*
 * Receives errors from the legacy android.hardware.Camera API and writes each error code to the
 * log at error level.
 */
package com.evrodor.module.base.camera;

import android.hardware.Camera;
import android.util.Log;

public class CameraErrorLogger implements Camera.ErrorCallback {

    private static final String tag = "CameraErrorCallback";

    @Override
    public void onError(int error, Camera camera) {
        Log.e(tag, "Encountered an unexpected camera error: " + error);
    }
}
