/*
 * Supplies the photo grid for PhotoGridActivity. Cell 0 is a fixed camera tile, and cell n shows
 * photo n-1. It owns the check list that the activity reads for results, previews and button
 * labels. Each toggle on a check mark respects maxCount and then asks the activity to refresh its
 * labels.
 */
package com.evrodor.photopicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends ListAdapter<Photo> {

	PhotoGridActivity activity;

	/**
	 * Live list handed out by getCheckList. contains and remove rely on Photo.equals over imgPath,
	 * so checks match reloaded Photo objects for the same file.
	 */
	private ArrayList<Photo> mCheckList = new ArrayList<Photo>();
	private int maxCount;

	public PhotoGridAdapter(PhotoGridActivity context, List<Photo> list,int maxCount) {
		super(context, list);
		this.activity = context;
		this.maxCount = maxCount;
	}

	public int getCheckCount() {
		return mCheckList.size();
	}

	public ArrayList<Photo> getCheckList() {
		return mCheckList;
	}

	// 第一格为拍照入口
	@Override
	public int getCount() {
		// One extra cell for the camera tile, placed ahead of the photos.
		return super.getCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = inflate(R.layout.item_grid_photo);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility and image are reset in every branch, because recycled cells may come from the
		// camera tile or from another mode.
		if (position == 0) {
			holder.mImageView.setImageResource(R.drawable.camera);
			holder.checkTag.setVisibility(View.INVISIBLE);
		} else {
			Photo photo = getItem(position - 1);

			if (activity.getPickType() == PhotoGridActivity.TYPE_CUT) {
				holder.checkTag.setVisibility(View.INVISIBLE);
			} else {
				holder.checkTag.setVisibility(View.VISIBLE);
				if (mCheckList != null && mCheckList.contains(photo)) {
					holder.checkTag.setImageResource(R.drawable.photo_checked);
				} else {
					holder.checkTag.setImageResource(R.drawable.photo_unchecked);
				}
			}

			// The tag tells the click handler which photo this recycled check view currently
			// shows. It must be refreshed on every bind.
			holder.checkTag.setTag(photo);
			ImageUtils.into(context,holder.mImageView,new File(photo.imgPath));
		}

		return convertView;
	}

	public class ViewHolder implements View.OnClickListener {
		@BindView(R.id.iv)
		ImageView mImageView;
		@BindView(R.id.check)
		ImageView checkTag;

		/**
		 * ButterKnife fills the two image fields and routes check clicks to onClick.
		 */
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		@Override
		@OnClick(R.id.check)
		public void onClick(View v) {
			final Photo p = (Photo) v.getTag();
			if (p != null) {
				// Unchecks if the photo is already selected. At the limit it only shows the toast,
				// and == suffices because additions stop at maxCount.
				if (mCheckList != null && mCheckList.contains(p)) {
					mCheckList.remove(p);
					((ImageView) v).setImageResource(R.drawable.photo_unchecked);
					activity.updatePickedPhotoInfo();
				} else if(maxCount==mCheckList.size()){
					activity.toastPickFull();
				}else {
					mCheckList.add(p);
					((ImageView) v).setImageResource(R.drawable.photo_checked);
					activity.updatePickedPhotoInfo();
				}
			}
		}
	}

}
