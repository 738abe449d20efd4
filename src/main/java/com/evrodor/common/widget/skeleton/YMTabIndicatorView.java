/*
 * Draws the selection bar and placeholder blocks for a tab strip built on TabIndicatorBase. When a
 * tab is selected, a CheckedTextView tab is checked and made bold, the previous one is reset, and
 * the bar is sized to the tab's text width and centred in the tab. During a swipe, the bar's
 * position and width are interpolated between adjacent tabs. The bar is a gradient rectangle
 * centred on a text baseline that is captured the first time a laid-out TextView is measured.
 * showSkeleton turns on a row of placeholder blocks, which onDraw paints only while the adapter is
 * missing or empty; setTabIndicatorFactory turns them off again.
 */
package com.evrodor.common.widget.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.evrodor.common.widget.TabIndicatorBase;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;

public class YMTabIndicatorView extends TabIndicatorBase {

    /**
     * Vertical anchor for the bar in drawIndicator. It stays 0 until measureContentWidth sees a
     * TextView with a layout, and after that it is never recomputed.
     */
    private int textBaseline;

    /**
     * Set by showSkeleton and cleared by setTabIndicatorFactory; onDraw also requires an empty or
     * absent adapter.
     */
    private boolean skeletonVisible;
    /**
     * Created on the first showSkeleton call and reused by later calls.
     */
    private Paint skeletonPaint;

    private int skeletonWidth;
    private int skeletonHeight;

    public YMTabIndicatorView(Context context) {
        super(context);
    }

    public YMTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YMTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * width and height are the pixel size of each placeholder block; invalidate schedules onDraw
     * so the blocks appear.
     */
    public void showSkeleton(int width, int height) {
        skeletonVisible = true;
        skeletonWidth = width;
        skeletonHeight = height;
        if (skeletonPaint == null) {
            skeletonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            skeletonPaint.setColor(getResources().getColor(R.color.skeleton_color));
        }
        invalidate();
    }

    @Override
    public void setTabIndicatorFactory(TabIndicatorView.TabIndicatorFactory factory) {
        // Cleared before the base class receives the factory, so the placeholder stops once real
        // tabs are supplied.
        skeletonVisible = false;
        super.setTabIndicatorFactory(factory);
    }

    @Override
    protected void updateIndicator(View newTabContainer) {
        // Skipped when the same tab is selected again, so a reselected tab stays checked and bold.
        if (mSelectedView != null && mSelectedView != newTabContainer && mSelectedView instanceof CheckedTextView) {
            ((CheckedTextView) mSelectedView).setChecked(false);
            ((CheckedTextView) mSelectedView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if (newTabContainer != null) {
            if (newTabContainer instanceof CheckedTextView) {
                ((CheckedTextView) newTabContainer).setChecked(true);
                ((CheckedTextView) newTabContainer).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            // Example: a container at left 300 that is 200 wide, with text 120 wide, gives x = 300
            // + (80 >> 1) = 340 and width 120.
            int width = measureContentWidth(newTabContainer);
            // Center the indicator horizontally.
            updateIndicator(newTabContainer.getLeft() + ((newTabContainer.getMeasuredWidth() - width) >> 1), width);
        } else {
            // With no tab, the bar moves to the right edge with zero width.
            updateIndicator(getWidth(), 0);
        }
    }

    @Override
    protected void updateIndicator(int x, int width) {
        super.updateIndicator(x, width);
    }

    /**
     * A TextView yields its first-line width, or 0 before it is laid out; any other view yields
     * its measured width minus mTabPadding on each side, which can go negative; null yields 0.
     */
    private int measureContentWidth(View v) {
        int width = 0;
        if (v != null) {
            if (v instanceof TextView) {
                Layout layout = ((TextView) v).getLayout();
                // Measure the text width if it's a TextView.
                width = layout != null ? (int) layout.getLineWidth(0) : 0;
                if (textBaseline <= 0 && layout != null) {
                    // Save the text baseline.
                    int baseline = layout.getLineBaseline(0);
                    // Centres between the text baseline and the view bottom; with height 100 and
                    // baseline 40 this gives 40 + 30 = 70.
                    textBaseline = baseline + ((getHeight() - baseline) >> 1);
                }
            } else {
                // Use the measured width minus mTabPadding on both sides.
                width = v.getMeasuredWidth() - mTabPadding * 2;
            }
        }

        return width;
    }

    @Override
    protected void onTabScrolled(int position, float offset) {
        // Both views must be laid out; if either is off screen, the bar is not moved for this
        // scroll step.
        View currentTabContainer = mLayoutManager.findViewByPosition(position);
        View nextTabContainer = mLayoutManager.findViewByPosition(position + 1);

        if (currentTabContainer != null && nextTabContainer != null) {
            // Because - binds tighter than >>, each inset halves the full width difference. With a
            // current tab 200 wide with text 120, and a next tab 160 wide with text 100,
            // currentLeft = 40, nextLeft = 40 + 30 = 70, and at offset 0.5 the width is 120 - 10 =
            // 110.
            int currentWidth = measureContentWidth(currentTabContainer),
                    nextWidth = measureContentWidth(nextTabContainer),
                    currentLeft = currentTabContainer.getMeasuredWidth() - currentWidth >> 1,
                    nextLeft = currentLeft + (nextTabContainer.getMeasuredWidth() - nextWidth >> 1),
                    diffW = (int) ((nextWidth - currentWidth - nextLeft) * offset + (currentWidth + nextLeft) + 0.5f),
                    width = (int) (currentWidth + ((nextWidth - currentWidth) * offset) + 0.5f);
            // Same example: currentCx = 95 and nextCx = 145. At offset 0, diffW = 190, so x = left
            // + 40 + 95 - 95 = left + 40, the centred start of the current text. At offset 1,
            // diffW = 100, so x = left + 230, the centred start of the next text (left + 200 +
            // 30).
            float currentCx = (nextLeft + currentWidth) / 2f,
                    nextCx = (currentWidth + nextWidth + nextLeft) / 2f;
            updateIndicator((int) (currentTabContainer.getLeft() + currentLeft + currentCx + nextCx * offset - diffW / 2f + 0.5f), width);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The placeholder covers only the period before any tab items exist.
        if (skeletonVisible && (mAdapter == null || mAdapter.getItemCount() == 0)) {
            drawSkeleton(canvas);
        }
    }

    protected void drawSkeleton(@NonNull Canvas canvas) {
        int actualWidth = getMeasuredWidth();
        // The blocks are centred vertically in the view.
        int top = (getMeasuredHeight() - skeletonHeight) >> 1;
        int bottom = top + skeletonHeight;
        int left;
        // Tiles blocks left to right with a gap of mTabPadding before each block until past the
        // view width.
        for (int start = 0; start < skeletonWidth + actualWidth; start = skeletonWidth + mTabPadding + left) {
            // Example: block 100, padding 10, view 350 gives blocks at 10, 130, 250 and 370. The
            // loop runs while start < 450, so the last block lies past the right edge.
            left = start + mTabPadding;
            canvas.drawRect(left, top, skeletonWidth + left, bottom, skeletonPaint);
        }

    }

    @Override
    protected void drawIndicator(@NonNull Canvas canvas) {
        int left, right, top, bottom;
        // The rect spans mIndicatorWidth from mIndicatorOffset. Vertically it runs from
        // textBaseline - mIndicatorHeight to textBaseline + mIndicatorHeight. A new diagonal
        // gradient shader and RectF are created on every draw.
        left = mIndicatorOffset;
        top = textBaseline - mIndicatorHeight;
        right = left + mIndicatorWidth;
        bottom = top + (mIndicatorHeight << 1);
        mPaint.setShader(new LinearGradient(left, top, right, bottom, 0xFFADDD58, 0xFFE4FF9C, Shader.TileMode.CLAMP));
        canvas.drawRect(new RectF(left, top, right, bottom), mPaint);
    }
}
