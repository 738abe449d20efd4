/*
 * Shows a list of image URLs or local paths full screen in a swipeable pager, starting at a given
 * index, with a "current/total" counter. The launch helpers put the list and index in the intent.
 * onCreate reads them back and builds one page per entry through SamplePagerAdapter, and the page
 * listener keeps current and the counter in step. Each page loads its image asynchronously through
 * Universal Image Loader and shows its own spinner until loading ends; tapping the image closes
 * the screen. The pager's locked flag is saved and restored when the activity is recreated.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.HackyViewPager;
import com.evrodor.yeemiao.widget.materialdesign.view.ProgressView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewPagerActivity extends BaseActivity {

	/**
	 * Zero-based index of the visible page; updatePercent shows it one-based.
	 */
	int current;
	private DisplayImageOptions imageDisplayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
			.b(false).d(true).d(R.drawable.ic_default).c(R.drawable.ic_default)
			.d();

	private boolean isLocalRecord = false;
	private TextView mPercent;
	private ProgressView mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list must be read before the adapter and updatePercent use it.
		isLocalRecord = this.getIntent().getBooleanExtra("is_local", false);
		picList = this.getIntent().getStringArrayListExtra("pic_list");
		current = this.getIntent().getIntExtra("pic_index", 0);
		setContentView(R.layout.activity_view_pager);

		mPercent = (TextView) findViewById(R.id.tv_desc);
		mProgress = (ProgressView) findViewById(R.id.loading_progressbar);

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new SamplePagerAdapter(picList));
		mViewPager.setCurrentItem(current);
		mViewPager.a(onPager);
		// Restores the lock flag saved in onSaveInstanceState; on a first start the pager keeps
		// its default.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG,
					false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
		updatePercent();
	}
	
	private ViewPager.OnPageChangeListener onPager = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int category) {
			// The parameter is the selected page position; storing it keeps the counter correct
			// after each swipe.
			current = category;
			updatePercent();
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * For example, current 2 with 5 pictures shows "3/5".
	 */
	protected void updatePercent() {
		mPercent.setText(String.format("%1$d/%2$d", current + 1,
				picList.size()));
	}

	private ViewPager mViewPager;
	private List<String> picList;

	/**
	 * Guards the cast in onSaveInstanceState; false until onCreate has found the pager.
	 */
	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	private static final String ISLOCKED_ARG = "isLocked";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG,
					((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	public class SamplePagerAdapter extends PagerAdapter {
		/**
		 * The same list object as picList, so the page count and the counter total always agree.
		 */
		private List<String> photoList;

		public SamplePagerAdapter(List<String> photoList) {
			this.photoList = photoList;
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {

			View root = LayoutInflater.from(PhotoViewPagerActivity.this)
					.inflate(R.layout.item_photo, container, false);
			PhotoView photoView = (PhotoView) root.findViewById(R.id.photoView);
			final ProgressView progressView = (ProgressView) root
					.findViewById(R.id.loading_progressbar);
			// The page is added to the container before it is returned, as PagerAdapter requires;
			// destroyItem later removes this same root view.
			container.addView(root);
			String url = "";
			// Local entries are prefixed so the image loader treats them as file URIs; remote
			// entries pass through unchanged.
			if (isLocalRecord)
				url = "file:///" + photoList.get(position);
			else
				url = photoList.get(position);
			// Failure, success and cancel all hide this page's spinner, so it does not stay
			// visible once loading stops.
			ImageLoader.getInstance().displayImage(url, photoView, imageDisplayOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressView.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							progressView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imagerUri,
								View view) {
							progressView.setVisibility(View.GONE);
						}
					});
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
			return root;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the root view itself as the page key, so a reference
			// comparison is enough.
			return view == object;
		}

	}

	public static void launch(Context context, ArrayList<String> urlList,
			int selection) {
		// A null or empty list opens nothing, so the viewer never starts without a picture to
		// show.
		if (urlList == null || urlList.size() == 0)
			return;
		Intent intent = new Intent(context, PhotoViewPagerActivity.class);
		intent.putExtra("pic_index", selection);
		intent.putStringArrayListExtra("pic_list", urlList);
		context.startActivity(intent);
	}

	public static void launch(Context context, String[] url, int selection) {
		ArrayList<String> urlList = new ArrayList<String>();
		// A null array becomes an empty list, which the overload above then refuses.
		for (int i = 0; url != null && i < url.length; i++) {
			urlList.add(url[i]);
		}
		launch(context, urlList, selection);
	}

	/**
	 * Opens a single picture at index 0; a null url is added as an entry, not refused.
	 */
	public static void launch(Context context, String url) {
		ArrayList<String> urlList = new ArrayList<String>();
		urlList.add(url);
		launch(context, urlList, 0);
	}
}
