/*
 * Keeps the guide's indicator image in step with the selected pager page; only page selection is
 * handled, and the scroll callbacks do nothing.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.yeemiao.activity.GuideActivity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	final GuideActivity activity;

	GuidePageChangeListener(GuideActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// An in-range page index becomes the image level, so page 2 sets level 2; an index at or
		// past the page count hides the indicator.
		if(position>=GuideActivity.PAGERS.length) {
			activity.mImageView.setVisibility(View.INVISIBLE);
		} else {
			activity.mImageView.setImageLevel(position);
			activity.mImageView.setVisibility(View.VISIBLE);
		}
	}
}
