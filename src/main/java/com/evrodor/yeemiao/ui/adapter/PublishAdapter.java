/*
 * Base list adapter for publish rows. getView inflates item_fragment_publish only when no row is
 * offered for reuse, keeps a ViewHolder in the row's tag, and hands the holder and position to the
 * subclass's bindValues. Subclasses fill the text fields themselves and call bindThumbnails. That
 * method shows one image per container child, up to the number of URLs, and each image opens a
 * photo preview at its own index when tapped.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PublishAdapter<T> extends PtrLazyLoadAdapter<T> {

	public PublishAdapter(Activity context, PtrLazyListView ptrLazyListView) {
		super(context, ptrLazyListView);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse; otherwise its tag already holds the
		// holder, so bindValues must reset every field it uses.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_fragment_publish,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindValues(holder, position);
		return convertView;
	}

	/**
	 * 绑定图片
	 */
	protected void bindThumbnails(ViewHolder holder, List<String> imgs) {
		// A null list stays null, so the array overload hides the image container.
		bindThumbnails(holder, imgs == null ? null : imgs.toArray(new String[imgs.size()]));
	}
	
	/**
	 * 绑定图片
	 */
	protected void bindThumbnails(ViewHolder holder, String[] imgs) {

		// All three images are hidden first, so a reused row never keeps images from its previous
		// item.
		holder.mImg1.setVisibility(View.GONE);
		holder.mImg2.setVisibility(View.GONE);
		holder.mImg3.setVisibility(View.GONE);

		if (imgs != null && imgs.length > 0) {
			holder.mContainer.setVisibility(View.VISIBLE);
			// Example: with 5 URLs and 3 children, minLen is 3, so three thumbnails are shown, but
			// a tap still previews all 5 URLs.
			int maxLen = holder.mContainer.getChildCount();
			int minLen = Math.min(imgs.length, maxLen);
			for (int i = 0; i < maxLen; i++) {
				// Every child of the container is cast to ImageView, so a child of any other type
				// would fail here.
				ImageView image = (ImageView) holder.mContainer.getChildAt(i);
				if (i < minLen) {
					image.setVisibility(View.VISIBLE);
					String imagUrl = imgs[i];
					ImageUtils.into(context, image, imagUrl);
					// The index is copied to x so each listener keeps its own position, because
					// the loop variable i changes on every pass.
					final int x = i;
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PhotoPreviewActivity.startPreview(context, new ArrayList<String>(Arrays.asList(imgs)), x);
						}
					});

				} else {
					image.setVisibility(View.GONE);
				}
			}
		} else {
			holder.mContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Called for every row, both new and reused, after the holder is ready.
	 */
	public abstract void bindValues(ViewHolder holder, int position);

	public static class ViewHolder {

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		@BindView(R.id.tv_item_publish_message)
		public TextView mMessage;
		@BindView(R.id.ll_item_publish_container)
		public LinearLayout mContainer;
		@BindView(R.id.tv_item_publish_date)
		public TextView mDate;
		@BindView(R.id.tv_item_publish_comment)
		public TextView mComment;
		@BindView(R.id.tv_item_publish_praise)
		public TextView mPraise;

		@BindView(R.id.iv_item_publish_img1)
		public ImageView mImg1;
		@BindView(R.id.iv_item_publish_img2)
		public ImageView mImg2;
		@BindView(R.id.iv_item_publish_img3)
		public ImageView mImg3;
	}

}
