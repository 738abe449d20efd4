/*
 * Checks and requests single runtime permissions. Known permissions map to fixed request codes so
 * that a result callback can tell them apart.
 */
package com.evrodor.yeemiao.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import android.view.View;

import com.evrodor.yeemiao.widget.dialog.Alert;

public class PermissionUtils {

  /**
   * Same value, 0, that requestPermissions uses for a permission it does not recognise.
   */
  public static final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 0;
  public static final int CAMERA = 100;
  public static final int WRITE_SETTINGS = 200;
  public static final int WRITE_EXTERNAL_STORAGE = 300;
  public static final int READ_EXTERNAL_STORAGE = 400;

  /**
   * 检查当前权限
   */
  public static boolean checkSelfPermission(Activity activity, String permission) {
    boolean result = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
        result = false;
      }
    } else {
      if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager
          .PERMISSION_GRANTED) {
        result = false;
      }
    }
    return result;
  }

  /**
   * 申请权限
   */
  public static void requestPermissions(final Activity activity, final String permission, String tip) {

    // A permission outside the four matched here is requested with code 0.
    int reqestCode = 0;
    if (Manifest.permission.CAMERA.equals(permission)) {
      reqestCode = CAMERA;
    } else if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
      reqestCode = WRITE_SETTINGS;
    }  else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      reqestCode = WRITE_EXTERNAL_STORAGE;
    }else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
      reqestCode = READ_EXTERNAL_STORAGE;
    }

    final int requestCode = reqestCode;

    requestPermissions(activity, permission, tip, requestCode);
  }

  /**
   *  申请权限
   */
  public static void requestPermissions(final Activity activity, final String permission, String tip, final int requestCode) {

    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

      Alert.show(activity, tip, new Alert.OnClickListener() {

        @Override
        public void onPositiveActionClicked(View view) {
          ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }

      });

    } else {
      ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

  }
}
