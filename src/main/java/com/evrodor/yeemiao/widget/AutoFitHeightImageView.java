/*
 * Measures to the offered width and a height that keeps the aspect ratio of the last bitmap set.
 * Until a non-null bitmap arrives, normal ImageView measuring applies.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 适应内容调整高度
 */
public class AutoFitHeightImageView extends ImageView {

	private int bitmapWidth = -1;
	private int bitmapHeight = -1;

	public AutoFitHeightImageView(Context context) {
		super(context);
	}

	public AutoFitHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap is ignored, keeping the previous image and its proportions.
		if (bm != null) {
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
			super.setImageBitmap(bm);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bitmapHeight != -1 && bitmapWidth != -1) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// For a 400x300 bitmap in a 1080px-wide spec, the height is 1080 * 0.75 = 810.
			int height = (int) (width * (bitmapHeight / (float) bitmapWidth));
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
	}

}
