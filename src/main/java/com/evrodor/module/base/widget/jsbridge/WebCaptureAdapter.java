/*
 * Base for scan and photo callbacks in which every method, including the ActivityCompat permission
 * result, has an empty body, so a subclass overrides only the events it needs and all others are
 * ignored.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evrodor.module.base.photopicker.PhotoItem;

import java.util.ArrayList;

public abstract class WebCaptureAdapter implements ActivityCompat.OnRequestPermissionsResultCallback {
    public void onPrepare() {

    }
    public void onFailed(int errorCode) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPhotosPicked(int requestCode, ArrayList<PhotoItem> photos){

    }

    public void onScanned(String content) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onCancel() {

    }

    public void onSuccess(String content) {

    }

    public void onDismiss() {

    }

    public void onFail(String content) {

    }
}
