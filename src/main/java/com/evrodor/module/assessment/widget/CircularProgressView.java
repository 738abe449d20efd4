/*
 * Draws the progress as a ring that starts at the top and runs clockwise, with the track covering
 * only the rest of the circle and a centered percentage label drawn last. Each arc step resets
 * stroke style and width on the shared paint because the label leaves it in fill mode.
 */
package com.evrodor.module.assessment.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.common.util.TextMeasureUtils;
import com.evrodor.yeemiao.R;

public class CircularProgressView extends BaseProgressView {


    /**
     * Canvas angles run clockwise from three o'clock, so -90 puts the start at twelve o'clock.
     */
    private final float startAngle = -90;
    private final int fullSweep = 360;

    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLabel(canvas);
    }

    private void drawLabel(Canvas canvas) {
        paint.setColor(ContextCompat.getColor(getContext(), R.color.e6));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ie));
        paint.setTextAlign(Paint.Align.CENTER);
        // Formats without decimals, so 0.456 shows as 46%; the baseline sits half the text height
        // above the vertical center, moved down by the descent, so the text appears centered.
        canvas.drawText(String.format("%.0f%%", (percentage * 100)), bounds.left + (bounds.right - bounds.left) / 2, bounds.top + (bounds.bottom - bounds.top) / 2 - TextMeasureUtils.getTextHeight(paint) / 2 + TextMeasureUtils.getDescent(paint), paint);
    }

    @Override
    public void drawTrack(Canvas canvas) {
        super.drawTrack(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.jz));
        // Starts where the progress arc ends: at 0.25 the progress sweeps 90 degrees from -90, and
        // the track sweeps the remaining 270 from 0.
        canvas.drawArc(bounds, startAngle + getSweepAngle(), fullSweep - getSweepAngle(), false, paint);
    }

    @Override
    public void drawProgress(Canvas canvas) {
        super.drawProgress(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.jz));
        canvas.drawArc(bounds, startAngle, getSweepAngle(), false, paint);
    }

    private float getSweepAngle() {
        float angle = fullSweep * percentage;
        return angle;
    }

}
