/*
 * Backs the directory list in PhotoGridActivity. The list always starts with a synthetic "所有图片"
 * entry whose cover is the path passed in, followed by the real directories. Rows reuse views
 * through a tag-stored Holder. Cover images load from the file path, or fall back to a default
 * drawable when the path is empty.
 */
package com.evrodor.photopicker;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.widget.list.ListAdapter;

import java.io.File;
import java.util.List;

public class PhotoDirAdapter extends ListAdapter<PhotoDir> {

	private class Holder {
		public TextView photoCount;
		public TextView dirName;
		public ImageView dirImage;
	}

	/**
	 * Cover path for the leading "所有图片" entry, captured once at construction.
	 */
	private String defaultPhotoPath;

	public PhotoDirAdapter(Activity context, List<PhotoDir> list, String allPhotoDirPath) {
		super(context, list);
		defaultPhotoPath = allPhotoDirPath;
	}

	/**
	 * Rebuilds the data so the synthetic entry stays at index 0; getView relies on that position.
	 * No id is assigned to it, so PhotoGridActivity treats picking it as selecting no bucket
	 * filter when the id is null. A null list leaves only that entry.
	 */
	@Override
	public void setDataSource(List<PhotoDir> list) {
		dataSource.clear();
		PhotoDir defaultPhotoDir = new PhotoDir();
		defaultPhotoDir.imgPath = defaultPhotoPath;
		defaultPhotoDir.name = "所有图片";
		dataSource.add(defaultPhotoDir);
		if (list != null)
			dataSource.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled row already carries its Holder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {

			convertView = inflate(R.layout.item_photo_dir);

			holder = new Holder();
			holder.dirImage = (ImageView) convertView.findViewById(R.id.dir_image);
			holder.dirName = (TextView) convertView.findViewById(R.id.dir_name);
			holder.photoCount = (TextView) convertView.findViewById(R.id.photo_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		PhotoDir dir = dataSource.get(position);
		// Row 0 is the "all" entry, which has no meaningful count, so its count view is hidden.
		// Other rows must set it VISIBLE again because a recycled view may come from row 0.
		if (position == 0) {
			holder.dirName.setText(dir.name);
			holder.photoCount.setVisibility(View.GONE);
		} else {
			holder.dirName.setText(dir.name);
			holder.photoCount.setVisibility(View.VISIBLE);
			// Renders the number followed by a grey "张". For example, a length of 12 shows "12张"
			// with only the unit in #999999.
			holder.photoCount.setText(Html.fromHtml(dir.length + "<font color=\"#999999\">" + "张" + "</font>"));
		}

		if (StringUtils.isEmpty(dir.imgPath)) {
			holder.dirImage.setImageResource(R.drawable.ic_default);
		} else {
			ImageUtils.into(context, holder.dirImage, new File(dir.imgPath));
		}

		return convertView;
	}
}
