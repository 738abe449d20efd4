/*
 * Draws one colour swatch from a RecordColourValue: a filled circle in the value's tone, a ring
 * around it, and a second outer ring when the value is selected. The drawing is centred in the
 * view. setColourValue stores the value and triggers a redraw.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evrodor.module.base.model.vo.RecordColourValue;
import com.evrodor.yeemiao.R;

public class CircleView extends View {
    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private RecordColourValue colourValue;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color;
        try {
            // A tone that Color.parseColor rejects falls back to a fixed light grey instead of
            // stopping the draw.
            color = Color.parseColor(colourValue.tone);
        } catch (Exception e) {
            e.printStackTrace();
            color = 0xffe7e7e9;
        }
        int top = getHeight() / 2;
        int left = getWidth() / 2;
        int radius = getResources().getDimensionPixelOffset(R.dimen.is);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawCircle(left, top, radius, paint);
        paint.setAntiAlias(true);
        // The same Paint is reused, so every ring drawn after this step is an outline.
        paint.setStyle(Paint.Style.STROKE);
        if (colourValue.selected) {
            paint.setColor(0xffffffff);

        } else {
            // The inner ring normally matches the fill. For the two listed light tones it switches
            // to a faint translucent black so the ring stays visible. A selected swatch always
            // gets a white ring.
            if (color != 0xffffffff && color != 0xfffffdf5) {
                paint.setColor(color);
            } else {
                paint.setColor(0x1a000000);
            }
        }
        paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dimen_7f06014a));
        canvas.drawCircle(left, top, getResources().getDimensionPixelOffset(R.dimen.ix), paint);
        // Only a selected swatch gets the outer faint ring at a larger radius. This is what marks
        // the choice.
        if (colourValue.selected) {
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0x1a000000);
            paint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.kf));
            canvas.drawCircle(left, top, getResources().getDimensionPixelOffset(R.dimen.j5), paint);
        }
    }

    public void setColourValue(RecordColourValue colourValue) {
        this.colourValue = colourValue;
        invalidate();
    }
}
