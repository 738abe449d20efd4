/*
 * Lets a subclass get a photo from the camera or from an image picker, then hands it the path of a
 * compressed copy through onPhotoTake, with an optional crop step first. requestTakePhoto stores
 * the effect type and crop ratio, then shows an action sheet: the first item calls takePhoto and
 * the second calls selectFromAlbum. Both routes end in onActivityResult. There the raw image sits
 * in one fixed temp file and is compressed into a new timestamped file. That path goes either
 * straight to onPhotoTake or to CropActivity, whose result comes back under CROP_PIC. The effect
 * type and ratio are shared instance state, read only when results arrive.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.common.util.FileUtils;
import com.evrodor.yeemiao.util.ImageLoader;
import com.evrodor.yeemiao.util.InputValidator;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.widget.ActionSheet;
import com.evrodor.yeemiao.widget.DialogHelper;

import java.io.File;

/**
 * 图片获取
 */
public class PhotoPickingActivity extends ActionBarActivity {

	/**
	 * Request codes for the three startActivityForResult calls; onActivityResult branches on them,
	 * so they must stay distinct.
	 */
	protected final static int TAKE_PHOTO = 9997;
	protected final static int SELECT_FROM_ALBUMS = 9998;
	protected final static int CROP_PIC = 9999;

	/**
	 * The camera output and album copies both use this one fixed name, so each pick overwrites the
	 * last raw image; compressed copies get unique names instead.
	 */
	private final static String TOOK_PHOTO_NAME = "_temp.jpg";
	private final static String COMPRESSED_PHOTO_NAME = "_saved.jpg";

	public static final int EFFECT_TYPE_NONE = 0;
	public static final int EFFECT_TYPE_CUT = 1;//剪切

	/**
	 * Set in requestTakePhoto and read only in onActivityResult, so it must be set before a picker
	 * result arrives; any value other than EFFECT_TYPE_NONE routes through the crop step.
	 */
	private int effecType;

	/**
	 * Sent to CropActivity as the "ratio" extra; reset to 1 after a crop result, so a later
	 * two-argument request crops at 1 unless a new ratio is given.
	 */
	private float ratio = 1;

	/**
	 * Sets the ratio before delegating, because the two-argument overload leaves ratio as it is.
	 */
	public void requestTakePhoto(String title, int effecType, float ratio) {
		this.ratio = ratio;
		requestTakePhoto(title, effecType);
	}

	public void requestTakePhoto(String title, int effecType) {
		this.effecType = effecType;
		initDialogMenu(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so onPhotoTake is not called.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PHOTO) {
				File takePhoto = getPhotoTookPath();
				// The camera writes into the file passed as EXTRA_OUTPUT in takePhoto, so its
				// existence is the sign a picture was taken; takePhoto deletes any old file first
				// so a stale one cannot pass this check.
				if (takePhoto != null && takePhoto.exists()) {// 如果有拍摄照片
					// The subclass or the crop step receives the returned path, not the temp file.
					String path = ImageLoader.compressImage(this, takePhoto, getCompressedPhotoPath(), true);

					if (effecType == EFFECT_TYPE_NONE)
						onPhotoTake(path);
					else
						cutPhoto(Uri.fromFile(new File(path)));
				}
			} else if (requestCode == SELECT_FROM_ALBUMS) {

				if (data != null) {
					try {

						Uri photo = data.getData();
						// The picked image arrives as a content Uri, not a file, so its bytes are
						// streamed into the camera's temp file and both routes share the
						// compression step.
						AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(photo, "r");
						File takePhoto = getPhotoTookPath();
						FileUtils.writeStreamToFile(fd.createInputStream(), takePhoto);

						String path = ImageLoader.compressImage(this, takePhoto, getCompressedPhotoPath(), true);
						if (effecType == EFFECT_TYPE_NONE)
							onPhotoTake(path);
						else
							cutPhoto(Uri.fromFile(new File(path)));

					} catch (Exception e) {
						// A failure while opening, copying or compressing the picked image is only
						// logged, and onPhotoTake is not called.
						e.printStackTrace();
					}
				}

			} else if (requestCode == CROP_PIC) {
				if (data != null && data.getExtras() != null) {
					Bundle bundle = data.getExtras();
					// The crop result is read as a String under the "data" extra and passed on
					// unchanged.
					onPhotoTake(bundle.getString("data"));
					ratio = 1;
				}
			}
		}
	}

	/**
	 * The result comes back through the CROP_PIC branch of onActivityResult.
	 */
	public void cutPhoto(Uri uri) {
		Intent intent = new Intent(this, CropActivity.class);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("ratio", ratio);
		startActivityForResult(intent, CROP_PIC);
	}

	/**
	 * Hook for subclasses. It receives the compressed path, or the crop result's string when
	 * cropping is on. Empty here, so nothing happens unless overridden.
	 */
	protected void onPhotoTake(String uri) {

	}

	/**
	 * Index 0 is the camera and 1 the album, matching the order of items in initDialogMenu; other
	 * indexes do nothing.
	 */
	public void onItemClick(int index) {
		switch (index) {
		case 0:
			takePhoto();
			break;
		case 1:
			selectFromAlbum();
			break;
		}

	}

	private void initDialogMenu(String title) {
		final ActionSheet sheet = DialogHelper.createActionSheet(this, null);
		// Only the first two entries of this array are read, so it needs at least two.
		String[] array = getResources().getStringArray(R.array.detail_camer_pic);
		sheet.addItem(array[0], 1);
		sheet.addItem(array[1], 1);
		sheet.setTitle(title);
		sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {

			@Override
			public void onClick(View v, int position) {
				onItemClick(position);
				sheet.dismiss();
			}
		});
		sheet.setCancelButton(R.string.cancel);
		sheet.show();
	}

	public void takePhoto() {
		// Without ready storage the temp file cannot be used, so a toast is shown instead of
		// opening the camera.
		if (InputValidator.isSdCardReady()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = getPhotoTookPath();

			if (file.exists()) {
				file.delete();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			// If no app handles the intent, nothing starts and the user gets no feedback.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, TAKE_PHOTO);
			}
		} else {
			ToastUtils.showToast("请插入SD卡");
		}
	}

	public void selectFromAlbum() {
		Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
		imageIntent.setType("image/*");// 选择图片
		// As with the camera, nothing happens when no app can handle the picker intent.
		if (imageIntent.resolveActivity(getPackageManager()) != null)
			startActivityForResult(imageIntent, SELECT_FROM_ALBUMS);
	}

	private File getPhotoTookPath() {
		return InputValidator.getStorageFile(TOOK_PHOTO_NAME);
	}
	/**
	 * The millisecond timestamp makes each compressed copy unique, giving names of the form
	 * YeemiaoPhoto_<millis>_saved.jpg.
	 */
	private File getCompressedPhotoPath() {
		return InputValidator.getStorageFile("YeemiaoPhoto_" + System.currentTimeMillis() + COMPRESSED_PHOTO_NAME);
	}
}
