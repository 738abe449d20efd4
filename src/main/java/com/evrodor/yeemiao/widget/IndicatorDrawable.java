/*
 * A Drawable that paints a centred row of count circles, highlighting the one whose index equals
 * getLevel(). setLevel reaches onLevelChange, which asks for a redraw. Sizes are fixed from the
 * screen density at construction: 3dp radius dots with 6dp gaps, so each dot plus gap spans 12dp.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.evrodor.yeemiao.R;

/**
 * Page indicator: one dot per page in a row; the drawable's level (setImageLevel) is the selected
 * page, drawn in the highlight colour.
 */
public class IndicatorDrawable extends Drawable {

    private final int count;
    private final float radius;
    private final float gap;
    private final int selectedColor;
    private final int normalColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDrawable(Context context, int count) {
        this.count = count;
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
        selectedColor = context.getResources().getColor(R.color.yellow);
        normalColor = context.getResources().getColor(R.color.gray_e3e3e3);
    }

    @Override
    public void draw(Canvas canvas) {
        float y = getBounds().exactCenterY();
        // The row's left edge is the centre minus half the row width; adding radius gives the
        // first dot's centre. For example, count 3 at density 1 gives a row of 3·6 + 2·6 = 30, so
        // from centre 50 the dots sit at 38, 50 and 62.
        float x = getBounds().exactCenterX() - (count * 2 * radius + (count - 1) * gap) / 2 + radius;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == getLevel() ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // true tells Drawable that the look changed.
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        // max keeps a count of 0 from giving a negative width.
        return (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * gap);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) Math.ceil(2 * radius);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the dots are painted, and the rest of the bounds stay see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
