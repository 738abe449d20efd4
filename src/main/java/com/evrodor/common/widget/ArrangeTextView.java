/*
 * Replaces TextView's own drawing with a pass that draws the text one character at a time. It
 * starts a new line at each newline, or when the next character would pass the available width.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.R;

/**
 * 逐字绘制并自动换行的TextView
 */
public class ArrangeTextView extends TextView {
    private Paint paint;

    public ArrangeTextView(Context context) {
        this(context, null);
    }

    public ArrangeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrangeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The colour set here is used for drawing, while the size is replaced in onDraw by the
        // view's text size.
        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w26));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.theme_text_descr_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        String text = getText().toString();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        char[] chars = text.toCharArray();

        float width = getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight();
        float charHeight;
        // Line height is descent minus ascent; for example, an ascent of -20 and a descent of 5
        // give 25, so the first baseline sits at y 25.
        charHeight = fontMetrics.descent - fontMetrics.ascent;

        float x = getPaddingLeft();
        float y = charHeight;
        for (int i = 0; i < chars.length; i++) {
            this.paint.setTextSize(getTextSize());
            float cw = this.paint.measureText(chars, i, 1);
            // A newline moves to the next line without being drawn or advancing x.
            if (chars[i] == '\n') {
                y += charHeight;
                x = getPaddingLeft();
            }else {
                // With width 100, x 95 and cw 10, the sum 105 exceeds 100, so this character
                // starts a new line at the left padding.
                if (x + cw > width) {
                    x = getPaddingLeft();
                    y += charHeight;
                }
                canvas.drawText(chars, i, 1, x, y, this.paint);
                x += cw;
            }
        }
    }
}
