/*
 * Works out how far to turn a camera preview so it shows upright, and picks the preview size whose
 * shape best fits a view. getCameraDisplayOrientation reads the display's rotation and passes it,
 * with the camera id, to getCameraRotation. getOptimalSize works on its own and reads the current
 * configuration only to decide whether to swap each size's sides. Nothing is cached, so every call
 * asks the system again.
 */
package com.evrodor.module.base.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera orientation and preview size helpers (android.hardware.Camera).
 */
public class CameraUtils {

    /**
     * @return the display's rotation in degrees (0, 90, 180, 270)
     */
    public static int getDisplayRotation(Activity activity) {
        // getRotation answers with a Surface constant, not degrees. ROTATION_0, and any value not
        // listed here, falls through to 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The clockwise rotation that makes the camera's picture upright on a display turned by
     * displayRotation degrees (front cameras mirrored), as for Camera.setDisplayOrientation.
     */
    public static int getCameraRotation(int displayRotation, int cameraId) {
        // getCameraInfo fills info with this camera's facing and mounting angle, and both formulas
        // below depend on them.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera's picture is mirrored, so the display rotation is added to the
            // mounting angle and the sum is then negated modulo 360. Example: orientation 270 and
            // display 0 give 270, then (360 - 270) % 360 = 90; orientation 270 and display 90 give
            // 0, then 0.
            result = (info.orientation + displayRotation) % 360;
            result = (360 - result) % 360;
        } else {
            // The +360 keeps the left operand of % from going negative, because Java's % keeps the
            // sign of a negative operand. Example: orientation 90 and display 270 give (90 - 270 +
            // 360) % 360 = 180.
            result = (info.orientation - displayRotation + 360) % 360;
        }
        return result;
    }

    /**
     * Chains the two helpers for the activity's current display, so the result changes when the
     * device turns.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        return getCameraRotation(getDisplayRotation(activity), cameraId);
    }

    /**
     * The size whose shape is nearest to ratio (width / height of the view; camera sizes are
     * landscape, so they are turned for a portrait screen), the larger one on a tie; null for no
     * sizes.
     */
    public static Camera.Size getOptimalSize(Context context, List<Camera.Size> sizes, float ratio) {
        // Callers must handle null when a camera reports no sizes.
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Any orientation other than landscape, including undefined, counts as portrait.
        boolean portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Camera sizes are landscape, so in portrait the height is divided by the width.
            // Example: 1920x1080 gives 1080/1920 = 0.5625, which can be compared with a tall
            // view's width/height.
            float sizeRatio = portrait ? (float) size.height / size.width : (float) size.width / size.height;
            float diff = Math.abs(sizeRatio - ratio);
            // Differences within 0.001 count as equal. Such a tie goes to the larger area, and a
            // new best must beat the old by more than 0.001. Example: with ratio 0.5625, 1280x720
            // and 1920x1080 both give a difference of 0, so 1920x1080 wins whichever comes first.
            if (best == null || diff < bestDiff - 0.001f
                    || (Math.abs(diff - bestDiff) <= 0.001f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
