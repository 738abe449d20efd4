/*
 * Animates a view's layout height linearly between a minimum and a maximum: it grows for EXPAND
 * and shrinks for any other type, then snaps to the exact end height on the final frame.
 */
package com.evrodor.yeemiao.widget.list;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
	private View mAnimatedView;
	private ViewGroup.LayoutParams mLayoutParams;
	private int mMaxHeight;
	private int mMinHeight;
	private int mType;

	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;

	public ExpandCollapseAnimation(View view, int type, int min, int max) {
		mAnimatedView = view;
		mMinHeight = min;
		mMaxHeight = max;
		// The view's own LayoutParams object is kept, so setting its height and calling
		// requestLayout resizes the view.
		mLayoutParams = view.getLayoutParams();
		mType = type;
		// Made visible up front so both directions are seen while animating.
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Example: min 0, max 200, time 0.25 gives 50 when expanding and 150 when collapsing. The
		// int cast truncates, so the last frame sets the end value exactly.
		if (interpolatedTime < 1.0f) {
			if (mType==EXPAND) {
				mLayoutParams.height = mMinHeight
						+ (int) ((mMaxHeight - mMinHeight) * interpolatedTime);
			} else {
				mLayoutParams.height = mMaxHeight
						- (int) ((mMaxHeight - mMinHeight) * interpolatedTime);
			}
			
			Log.d("ExpandCollapseAnimation", "anim height "+mLayoutParams.height);
			mAnimatedView.requestLayout();
		} else {
			if(mType==EXPAND){
				mLayoutParams.height = mMaxHeight;
				mAnimatedView.requestLayout();
			}else{
				mLayoutParams.height = mMinHeight;
				mAnimatedView.requestLayout();
			}
		}
	}
}
