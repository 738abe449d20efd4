/*
 * Lays out up to four remote images in a fixed arrangement chosen by the URL count: one square
 * tile, two side by side, three with one tall tile on the left and two stacked on the right, or
 * four in a two-by-two grid. setDataSource copies the URLs, rebuilds the children, loads the first
 * four, hides the rest and requests a layout. onMeasure stores the size the parent settles on in
 * fields that onLayout reads to place the tiles, with the gap taken from an XML attribute.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class MemorabiliaWrapGridImageView extends ViewGroup {

    /**
     * Holds a copy of the last list passed to setDataSource; onLayout counts this list rather than
     * the children, so the two must stay in step.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    /**
     * Gap between tiles in pixels.
     */
    private int spacing;
    /**
     * Written by onMeasure and read by onLayout instead of the layout bounds.
     */
    private int measuredHeight;
    private int measuredWidth;

    public MemorabiliaWrapGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MemorabiliaWrapGridImageView, 0, 0);
        if (a != null) {
            // Index 0 is the first attribute of the MemorabiliaWrapGridImageView styleable; when
            // it is unset the w2 dimension is used.
            spacing = a.getDimensionPixelSize(0,
                    getResources().getDimensionPixelOffset(R.dimen.w2));
            a.recycle();
        }
    }


    public void setDataSource(List<String> imageUrls) {
        this.imageUrls.clear();
        if (imageUrls != null) {
            this.imageUrls.addAll(imageUrls);
        }
        // Every child is removed first, so vCount is always 0 here and each URL gets a newly
        // created RemoteImageView.
        removeAllViews();
        int vCount = getChildCount();
        int showCount;
        // Caps the visible tiles at four; for example, six URLs create six children, load the
        // first four and set the last two GONE.
        if (this.imageUrls.size() > 4) {
            showCount = 4;
        } else {
            showCount = this.imageUrls.size();
        }
        RemoteImageView child;
        for (int i = 0; i < this.imageUrls.size(); i++) {
            if (i < vCount) {
                child = (RemoteImageView) getChildAt(i);
            } else {
                child = new RemoteImageView(getContext());
                child.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(child);
            }
            if (i < showCount) {
                child.setScaleType(ImageView.ScaleType.FIT_XY);
                child.loadUrl(this.imageUrls.get(i), R.drawable.ic_default_gray_bg);
                child.setVisibility(VISIBLE);
            } else {
                child.setVisibility(GONE);
            }
        }
        // The tile arrangement depends on the new count, so measure and layout must run again.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int showCount;
        if (imageUrls.size() > 4) {
            showCount = 4;
        } else {
            showCount = imageUrls.size();
        }
        View view;
        // Each branch reads children 0 to showCount-1, which exist because setDataSource creates
        // one child per URL; with no URLs no branch runs.
        if (showCount == 1) {
            view = getChildAt(0);
            view.layout(0, 0, measuredWidth + spacing, measuredWidth + spacing);
        }
        if (showCount == 2) {
            for (int i = 0; i < showCount; i++) {
                view = getChildAt(i);
                view.layout((measuredWidth / 2 + spacing) * i, 0,
                        (measuredWidth / 2 + spacing) * i + measuredWidth / 2, measuredHeight);
            }
        }
        if (showCount == 3) {
            View view0 = getChildAt(0);
            View view1 = getChildAt(1);
            View view2 = getChildAt(2);
            // The first tile spans the full height on the left, and the other two split the right
            // half into a top and a bottom tile.
            view0.layout(0, 0, measuredWidth / 2 + spacing, measuredHeight + spacing);
            view1.layout(measuredWidth / 2 + spacing + spacing, 0, measuredWidth, measuredHeight / 2);
            view2.layout(measuredWidth / 2 + spacing + spacing, measuredHeight / 2 + spacing,
                    measuredWidth, measuredHeight + spacing);
        }
        if (showCount == 4) {
            for (int i = 0; i < showCount; i++) {
                view = getChildAt(i);
                if (view.getVisibility() != View.GONE) {
                    int temp1, temp2;
                    // Indices 0 and 1 fill the left column and 2 and 3 the right, while i % 2
                    // picks the top or bottom row, so the order runs down each column before
                    // moving across.
                    if (i < 2) {
                        temp1 = 0;
                    } else {
                        temp1 = measuredWidth / 2 + spacing;
                    }
                    temp2 = (i % 2) * (measuredHeight / 2 + spacing);
                    view.layout(temp1, temp2, temp1 + measuredWidth / 2, measuredHeight / 2 + temp2);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached after the default measurement so that onLayout sees the final size.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
