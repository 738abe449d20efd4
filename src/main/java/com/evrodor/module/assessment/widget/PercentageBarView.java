/*
 * Draws a rounded bar using the bounds, paint and percentage inherited from BaseProgressView. Each
 * pass runs the base drawTrack or drawProgress first, then this class draws its pill for that
 * pass.
 */
package com.evrodor.module.assessment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Horizontal progress bar: the track is a pill across the bounds and the progress a pill from the
 * left edge to the current percentage of the width.
 */
public class PercentageBarView extends BaseProgressView {

    private final RectF progressRect = new RectF();

    public PercentageBarView(Context context) {
        super(context);
    }

    public PercentageBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentageBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void drawTrack(Canvas canvas) {
        super.drawTrack(canvas);
        onDrawTrack(canvas);
    }

    @Override
    public void drawProgress(Canvas canvas) {
        super.drawProgress(canvas);
        onDrawProgress(canvas);
    }

    /** Draws the track with the track colour already set on the paint. */
    public void onDrawTrack(Canvas canvas) {
        // A corner radius of half the height makes both ends semicircles.
        float radius = (bounds.bottom - bounds.top) / 2;
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    /** Draws the progress with the progress colour already set on the paint. */
    public void onDrawProgress(Canvas canvas) {
        float radius = (bounds.bottom - bounds.top) / 2;
        // percentage is a fraction of the width: bounds from 0 to 200 at 0.3 put the progress's
        // right edge at 60.
        progressRect.set(bounds.left, bounds.top, bounds.left + (bounds.right - bounds.left) * percentage, bounds.bottom);
        canvas.drawRoundRect(progressRect, radius, radius, paint);
    }
}
