/*
 * Draws a filled corner-mark badge and then its text, using the path, paint, colours, radii and
 * text centre inherited from TriangleTextView. Direction 0 rounds the top-left corner with
 * cornerRadius, and any other value rounds the top-right corner. A positive textPadding rounds the
 * opposite bottom corner with that radius; otherwise the far edge curves in toward a point set by
 * the height.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

public class CornerMarkTextView extends TriangleTextView {


    public CornerMarkTextView(Context context) {
        super(context);
    }

    public CornerMarkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The bottom x where the direction-0 outline ends when there is no textPadding, clamped at
        // zero. For example, width 80 and height 30 give 50, so the right edge curves from (80, 0)
        // down to (50, 30).
        int defX = (width - height);
        if (defX < 0) {
            defX = 0;
        }
        // 先绘制角标背景形状，再绘制文字
        path.reset();
        if (direction == 0) {
            paint.setColor(triangleColor);

            // Edges are appended to the inherited path, which is reset above, so each redraw
            // starts from an empty shape.
            path.moveTo(0, height);

            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);
            path.lineTo(width, 0);
            if (textPadding > 0) {
                path.lineTo(width, height - textPadding);
                path.quadTo(width, height, width - textPadding, height);
                path.lineTo(0, height);
            } else {
                path.quadTo(width, height, defX, height);
            }

            path.lineTo(0, height);
            path.close();
        } else {
            paint.setColor(triangleColor);
            path.moveTo(0, 0);

            path.lineTo(width - cornerRadius, 0);
            path.quadTo(width, 0, width, cornerRadius);
            path.lineTo(width, height);
            if (textPadding > 0) {
                path.lineTo(textPadding, height);
                path.quadTo(0, height, 0, height - textPadding);
                path.lineTo(0, 0);
            } else {
                // With no textPadding, the bottom runs in to x = height, then curves through the
                // bottom-left corner back up to the origin.
                path.lineTo(height, height);
                path.quadTo(0, height, 0, 0);
            }

            path.close();
        }
        canvas.drawPath(path, paint);
        canvas.save();
        // A null text is replaced with an empty string before it is passed to drawText.
        if (text == null) {
            text = "";
        }
        paint.setColor(textColor);

        // Ascent is negative, so this sum is normally negative. Subtracting half of it moves the
        // baseline down, which centres the glyphs vertically on centerY.
        float textHeight = paint.descent() + paint.ascent();
        canvas.drawText(text, centerX + getPaddingLeft(), centerY - textHeight / 2.0f, paint);
    }
}
