/*
 * Draws the view's text one character at a time with its own Paint instead of TextView's layout,
 * starting a new line at each '\n' and wrapping whenever the next character would pass the padded
 * width. onDraw resets the paint's size to getTextSize() but never its color, so the gray set in
 * the constructor is the color drawn, and super.onDraw is not called.
 */
package com.evrodor.yeemiao.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.StringUtils;

/**
 * 逐字绘制并自动换行的文本组件。
 *
 */
public class ArrangeTextView extends TextView {

    private Paint mPaint = null;

    public ArrangeTextView(Context context) {
        this(context, null);
    }

    public ArrangeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrangeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.w26));
        mPaint.setColor(getResources().getColor(R.color.gray_999999));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Line height comes from these metrics, which are taken after the text size is set to
        // getTextSize().
        mPaint.setTextSize(getTextSize());
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        String text = getText().toString();
        if (!StringUtils.isEmpty(text)) {
            char[] textCharArray = text.toCharArray();
            //绘制区域宽度
            float textShowWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            //每行文字高度
            float perLineHeight = fm.descent - fm.ascent;
            //当前文字Y坐标
            float clineY = perLineHeight;
            //当前文字X坐标
            float clineX = getPaddingLeft();
            //当前文字宽度
            float clineWidth = 0f;
            // The paint's size is reset on every character, and each character is measured alone,
            // so pairs of characters are never kerned or joined.
            for (int i = 0; i < textCharArray.length; i++) {
                mPaint.setTextSize(getTextSize());
                //获取当前这个字符的宽度
                clineWidth = mPaint.measureText(textCharArray, i, 1);
                // A newline is never drawn and its measured width is ignored; it only moves the
                // pen to the left padding one line lower.
                if (textCharArray[i] == '\n') {
                    clineY += perLineHeight;
                    clineX = getPaddingLeft();
                } else {
                    //超出当前行宽度则先换行再绘制
                    if (clineX + clineWidth > textShowWidth) {
                        // Example: width 200 and paddings of 10 give a textShowWidth of 180, so a
                        // 14px character at x 170 gives 184 > 180 and moves to x 10 on the next
                        // line before it is drawn.
                        clineY += perLineHeight;
                        clineX = getPaddingLeft();
                    }
                    // clineY is a baseline: with ascent -20 and descent 5 the line height is 25,
                    // so baselines fall at 25, 50, 75.
                    canvas.drawText(textCharArray, i, 1, clineX, clineY, mPaint);
                    clineX += clineWidth;
                }
            }
        }
    }
}
