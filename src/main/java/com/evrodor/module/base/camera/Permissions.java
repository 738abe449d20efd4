/*
 * Supplies the request codes and the permission name arrays used when asking for camera, location
 * and storage access.
 */
package com.evrodor.module.base.camera;

import android.Manifest;
import android.os.Build;

public class Permissions {
    public static final int REQUEST_CAMERA = 0x2b1;
    public static final int REQUEST_LOCATION = 0x7b;
    public static final int REQUEST_STORAGE = 0x7c;

    public static String[] locationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }


    public static String[] storagePermissions() {
        // READ_EXTERNAL_STORAGE exists only from Jelly Bean (API 16), so older versions get the
        // write permission alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    public static String[] storageAndCameraPermissions() {
        String[] storage = storagePermissions();
        String[] camera = new String[]{Manifest.permission.CAMERA};
        // The result holds the storage permissions first, then CAMERA: three entries on API 16 and
        // later, two below.
        String[] result = new String[storage.length + camera.length];
        for (int i = 0; i < storage.length; i++) {
            result[i] = storage[i];
        }
        for (int i = 0; i < camera.length; i++) {
            result[i + storage.length] = camera[i];
        }
        return result;
    }


}
