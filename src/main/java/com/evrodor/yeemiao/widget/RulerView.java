/*
 * State is currentValue plus the scale settings. onTouchEvent turns finger movement into whole
 * small-tick steps, and onDraw places each tick relative to currentValue, so the ticks slide under
 * a fixed centre line. Setters and touch both go through clamp, keeping currentValue within
 * startValue and endValue. Only touch changes and setOriginValue notify the listener.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler from a start to an end value, dragged under a fixed centre mark. Each
 * partition is partitionValue wide in value and partitionWidthInDP wide on screen, cut into
 * smallPartitionCount small ticks; the value follows the drag in small-tick steps.
 */
public class RulerView extends View {

    public interface OnValueChangeListener {
        /**
         * @param isTouched true when the user moved the ruler, false when the value was set in code
         */
        void onValueChange(float value, boolean isTouched);
    }

    private float startValue;
    private float endValue;
    private float partitionValue = 1;
    private int smallPartitionCount = 10;
    /**
     * Stored in pixels. setPartitionWidthInDP converts, and the constructor's default is 100dp.
     */
    private float partitionWidth;
    private float currentValue;
    private OnValueChangeListener valueChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The finger x at which the last whole step was counted. Movement smaller than a step is kept
     * by advancing it only by whole steps.
     */
    private float lastX;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        partitionWidth = dp(100);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(12));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
        invalidate();
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
        invalidate();
    }

    public void setPartitionWidthInDP(float partitionWidthInDP) {
        this.partitionWidth = dp(partitionWidthInDP);
        invalidate();
    }

    public void setPartitionValue(float partitionValue) {
        this.partitionValue = partitionValue;
        invalidate();
    }

    public void setSmallPartitionCount(int smallPartitionCount) {
        this.smallPartitionCount = smallPartitionCount;
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Moves the ruler to the value without telling the listener.
     */
    public void setCurrentValue(float currentValue) {
        this.currentValue = clamp(currentValue);
        invalidate();
    }

    /**
     * Moves the ruler to the value and tells the listener, as not touched.
     */
    public void setOriginValue(double originValue) {
        setCurrentValue((float) originValue);
        notifyValue(false);
    }

    private float clamp(float value) {
        if (value < startValue) {
            return startValue;
        }
        if (value > endValue) {
            return endValue;
        }
        return value;
    }

    private float smallStep() {
        // The value of one small tick; for example, a partitionValue of 1 over 10 gives 0.1.
        return partitionValue / smallPartitionCount;
    }

    private void notifyValue(boolean isTouched) {
        if (valueChangeListener != null) {
            valueChangeListener.onValueChange(currentValue, isTouched);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Positive when the finger moves left, which raises the value. For example, with
                // 10 px ticks and the finger moving from 200 to 173, steps is 2.7 and whole is 2.
                // The value rises by two small steps, and lastX becomes 180, keeping the 7 px
                // remainder for the next move.
                float steps = (lastX - event.getX()) / (partitionWidth / smallPartitionCount);
                int whole = (int) steps;
                if (whole != 0) {
                    lastX -= whole * (partitionWidth / smallPartitionCount);
                    float value = clamp(currentValue + whole * smallStep());
                    // The listener hears only real changes. At either end the clamped value equals
                    // currentValue, so nothing fires.
                    if (value != currentValue) {
                        currentValue = value;
                        invalidate();
                        notifyValue(true);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float height = getHeight();
        float tickWidth = partitionWidth / smallPartitionCount;
        // The number of small steps from start to end, rounded to absorb float error. For example,
        // 0 to 5 in steps of 0.1 gives 50 steps and 51 ticks.
        int count = Math.round((endValue - startValue) / smallStep());
        for (int i = 0; i <= count; i++) {
            float value = startValue + i * smallStep();
            // The offset from the centre in ticks, times the tick width. The tick whose value
            // equals currentValue lands on centerX.
            float x = centerX + (value - currentValue) / smallStep() * tickWidth;
            if (x < 0 || x > getWidth()) {
                continue;
            }
            // Every smallPartitionCount-th tick counted from startValue is big and labelled, so
            // labels follow startValue rather than round numbers.
            boolean big = i % smallPartitionCount == 0;
            canvas.drawLine(x, 0, x, big ? height / 2 : height / 4, paint);
            if (big) {
                canvas.drawText(String.valueOf(Math.round(value)), x, height * 3 / 4, paint);
            }
        }
        // The fixed centre mark is drawn last, over the ticks, and reaches two thirds of the
        // height against one half for big ticks.
        canvas.drawLine(centerX, 0, centerX, height * 2 / 3, paint);
    }
}
