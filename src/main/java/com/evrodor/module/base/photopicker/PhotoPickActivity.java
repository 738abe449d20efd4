/*
 * Hosts a PhotoPicker built on this activity in onCreate, so the picker exists only after onCreate
 * has run. setPickType and setPickLimit start a multi-pick, with setPickLimit passing maxCount
 * before type, and finishPick starts a single pick. Every activity result is handed to the picker,
 * and onPhotosPicked does nothing here.
 */
package com.evrodor.module.base.photopicker;

import android.content.Intent;
import android.os.Bundle;

import com.evrodor.module.base.ui.ActionBarActivity;

import java.util.ArrayList;

public class PhotoPickActivity extends ActionBarActivity implements PhotoPicker.PickerHost {
    private PhotoPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = new PhotoPicker(this);

    }

    public void setPickType(int type) {
        picker.startMultiPick(type);
    }

    public void setPickLimit(int type, int maxCount) {
        picker.startMultiPick(maxCount, type);
    }

    protected void finishPick() {
        picker.startSinglePick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the picker; super.onActivityResult is not called.
        picker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotosPicked(int type, ArrayList<PhotoItem> photos) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
}
