/*
 * Starts the album screen for a single or multi photo pick and turns the result into a list of
 * PhotoItem for the host. The host supplies startActivityForResult and receives onPhotosPicked.
 * The host must forward its own onActivityResult here for a result to be recognised. A multi
 * pick's request code is stored in this instance, so the same PhotoPicker that started it has to
 * receive the result. A single pick always uses REQUEST_CODE_SINGLE.
 */
package com.evrodor.module.base.photopicker;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.evrodor.module.base.YeemiaoApp;

import java.util.ArrayList;

public class PhotoPicker {
    public static final int REQUEST_CODE_MULTI = 10001;
    public static final int REQUEST_CODE_SINGLE = 10002;
    private PickerHost host;
    /**
     * Request code of the latest multi pick, matched in onActivityResult.
     */
    private int requestCode = REQUEST_CODE_MULTI;

    public PhotoPicker(PickerHost host) {
        this.host = host;
    }

    public void startMultiPick(int maxCount) {
        startMultiPick(maxCount, REQUEST_CODE_MULTI);
    }

    public void startMultiPick(int maxCount, int requestCode) {
        this.requestCode = requestCode;

        ContextWrapper ctx;
        // The Intent needs a Context: an Activity host is used directly, a Fragment host gives its
        // activity, any other host falls back to the application instance.
        if (host instanceof Activity) {
            ctx = (Activity) host;
        } else if (host instanceof Fragment){
            ctx = ((Fragment) host).getActivity();
        }else {
            ctx = YeemiaoApp.getInstance();
        }

        Intent intent = new Intent(ctx, PhotoAlbumActivity.class);
        // type 1 is the same number as PickModes.MODE_MULTI; count is the selection limit given by
        // the caller.
        intent.putExtra("type", 1);
        intent.putExtra("count", maxCount);
        host.startActivityForResult(intent, requestCode);
    }

    public void startSinglePick() {
        ContextWrapper ctx;
        if (host instanceof Activity) {
            ctx = (Activity) host;
        } else if (host instanceof Fragment){
            ctx = ((Fragment) host).getActivity();
        }else {
            ctx = YeemiaoApp.getInstance();
        }

        Intent intent = new Intent(ctx, PhotoAlbumActivity.class);
        // type 2 is the same number as PickModes.MODE_SINGLE.
        intent.putExtra("type", 2);
        host.startActivityForResult(intent, REQUEST_CODE_SINGLE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The single code is tested first, so a multi pick started with 10002 would take this
        // branch; any other unmatched code is ignored and the host is not called.
        if (requestCode == REQUEST_CODE_SINGLE) {
            ArrayList<PhotoItem> photos = null;
            // A cancelled or empty result reaches the host as null rather than an empty list.
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("photo");
                if (path != null) {
                    PhotoItem photo = new PhotoItem();
                    photo.path = path;
                    photos = new ArrayList<>(1);
                    photos.add(photo);
                }
            }
            host.onPhotosPicked(requestCode, photos);
        } else if (requestCode == this.requestCode) {
            ArrayList<PhotoItem> photos = null;
            if (resultCode == Activity.RESULT_OK) {
                // The multi result arrives as a serialized ArrayList under the key photo_list.
                Object photosObj = data.getSerializableExtra("photo_list");
                if (photosObj != null) {
                    photos = (ArrayList<PhotoItem>) photosObj;
                }
            }
            host.onPhotosPicked(requestCode, photos);
        }
    }

    public interface PickerHost {
        void onPhotosPicked(int requestCode, ArrayList<PhotoItem> list);

        void startActivityForResult(Intent intent, int requestCode);
    }
}
