/*
 * Collects photo paths from either the camera or an album picker and hands them, always as a list,
 * to one hook that subclasses override. A dialog offers both sources. The camera path arrives
 * through onPhotoTake, and album picks come back through onActivityResult under request code
 * CHOOSE_FROM_ALBUM.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.vo.Photo;
import com.evrodor.yeemiao.widget.CommonDialog;
import com.evrodor.yeemiao.widget.DialogHelper;

import java.util.ArrayList;

public class MultiPhotoChooseActivity extends PhotoPickingActivity {
	public static final int CHOOSE_FROM_ALBUM=999;
	
	@Override
	protected void onPhotoTake(String path) {
		// A null camera path is dropped, so this route calls the hook with exactly one path.
		if(path!=null){
			ArrayList<String> paths=new ArrayList<String>();
			paths.add(path);
			onPhotoTook(paths);
		}
	}
	
	/**
	 * Empty here; subclasses override it to receive the chosen paths.
	 */
	protected void onPhotoTook(ArrayList<String> path){
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(RESULT_OK==resultCode&&CHOOSE_FROM_ALBUM==requestCode){
			if(data!=null){
				ArrayList<Photo> photos=data.getParcelableArrayListExtra("res_photo_list");
				// A missing or empty photo list produces no hook call; otherwise each Photo's
				// imgPath is copied in the returned order.
				if(photos!=null&&photos.size()>0){
					ArrayList<String> paths=new ArrayList<String>(photos.size());
					for(Photo photo:photos){
						paths.add(photo.imgPath);
					}
					onPhotoTook(paths);
				}
			}
		}
		
	}

	protected void takePhoto(final int photoCount) {
		View v=inflaterView(R.layout.chose_camera_album_dialog);
		Button takeBtn=(Button) v.findViewById(R.id.take_photo_btn);
		Button choseBtn=(Button) v.findViewById(R.id.choose_photo_btn);
		final CommonDialog dialog=DialogHelper.create(this, v);
		dialog.show();
		takeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.cancel();
			}
		});

		choseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MultiPhotoChooseActivity.this,PhotoDirActivity.class);
				// photoCount becomes the album screen's selection limit under the
				// max_select_photo_size extra.
				intent.putExtra("max_select_photo_size",photoCount);
				startActivityForResult(intent, CHOOSE_FROM_ALBUM);
				dialog.cancel();
			}
		});
	}


}
