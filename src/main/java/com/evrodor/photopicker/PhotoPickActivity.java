/*
 * Opens PhotoGridActivity for a result in one of two modes and turns what comes back into a list
 * of Photo objects. pickPhoto passes a count and expects a serialized list under "photo_list".
 * pickPhotoAndCut expects one cropped path string under "photo". onActivityResult tells the two
 * apart by request code and hands both to onPhotoPicked, which subclasses override.
 */
package com.evrodor.photopicker;

import android.content.Intent;

import com.evrodor.yeemiao.ui.activity.ActionBarActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择基类
 */
public class PhotoPickActivity extends ActionBarActivity {
    public static final int SELECT_CUT_REQUEST_CODE = 10002;
    public static final int SELECT_REQUEST_CODE = 10001;

    /**
     * 选取照片
     * @param count  选取的张数
     */
    protected void pickPhoto(int count){
        Intent intent = new Intent(this, PhotoGridActivity.class);
        // The "type" extra tells the grid which mode to run: 0 here, 1 in pickPhotoAndCut.
        intent.putExtra("type", 0);
        intent.putExtra("count", count);
        startActivityForResult(intent, SELECT_REQUEST_CODE);
    }

    /**
     * 选取照片并进行裁剪，此时只能选择一张照片
     */
    protected void pickPhotoAndCut() {
        Intent intent = new Intent(this, PhotoGridActivity.class);
        intent.putExtra("type", 1);
        startActivityForResult(intent, SELECT_CUT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            if(requestCode==SELECT_REQUEST_CODE){
                Serializable obj = data.getSerializableExtra("photo_list");
                if(obj!=null){
                    @SuppressWarnings("unchecked")
                    ArrayList<Photo> photoList = (ArrayList<Photo>) obj;
                    onPhotoPicked(photoList);
                }
            }else if(requestCode==SELECT_CUT_REQUEST_CODE){
                String photoPath = data.getStringExtra("photo");
                if(photoPath!=null){
                    Photo p = new Photo();
                    p.imgPath = photoPath;
                    // The single cropped path is wrapped in a one-element list, so subclasses get
                    // the same callback for both modes.
                    ArrayList<Photo> list = new ArrayList<Photo>(1);
                    list.add(p);
                    onPhotoPicked(list);
                }
            }
        }
    }

    protected void onPhotoPicked(List<Photo> photoList){

    }
}
