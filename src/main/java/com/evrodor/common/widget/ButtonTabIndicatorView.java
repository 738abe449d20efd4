/*
 * Draws the TabIndicatorBase indicator as a rounded rectangle with the base's indicator width and
 * height, starting at its current offset.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public class ButtonTabIndicatorView extends TabIndicatorBase {
    public ButtonTabIndicatorView(Context context) {
        super(context);
    }

    public ButtonTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ButtonTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawIndicator(@NonNull Canvas canvas) {
        int left = mIndicatorOffset;
        // Centres the indicator vertically, with a corner radius of one sixth of its height: view
        // height 48 and indicator 24 give top 12 and radius 4.
        int top = (getHeight() - mIndicatorHeight) / 2;

        canvas.drawRoundRect(new RectF(left, top, left + mIndicatorWidth, top + mIndicatorHeight), mIndicatorHeight / 6.0f, mIndicatorHeight / 6.0f, mPaint);
    }
}
