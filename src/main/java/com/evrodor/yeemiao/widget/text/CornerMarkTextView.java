/*
 * Overrides TriangleTextView's drawing with a corner badge and relies on its mPaint, mPath,
 * mRadius, mTriangleColor, mText, mTextColor, mX and mY. The shape has a rounded top-left corner
 * of radius mRadius and a straight top edge, with a curved right side that sweeps down to the
 * bottom. It is filled with mTriangleColor, and the text is drawn centered on (mX, mY).
 */
package com.evrodor.yeemiao.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 角标标识
 */
public class CornerMarkTextView extends TriangleTextView {

    public CornerMarkTextView(Context context) {
        super(context);
    }

    public CornerMarkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // The bottom edge ends height pixels short of the right side, but never left of 0; a
        // 120x40 badge gives a bottomX of 80.
        int bottomX = width - height < 0 ? 0 : width - height;
        // 绘制角标背景
        mPaint.setColor(mTriangleColor);
        mPath.reset();
        mPath.moveTo(0, height);
        mPath.lineTo(0, mRadius);
        mPath.quadTo(0, 0, mRadius, 0);
        mPath.lineTo(width, 0);
        // With (width, height) as the control point, the right side curves from the top-right
        // corner down to (bottomX, height).
        mPath.quadTo(width, height, bottomX, height);
        mPath.lineTo(0, height);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        canvas.save(); // 保存当前画布状态

        if (mText == null) {
            mText = "";
        }
        // 绘制文字
        mPaint.setColor(mTextColor);
        // Shifting the baseline by -(ascent + descent) / 2 centers the glyph box on mY; ascent -20
        // and descent 5 give a baseline of mY + 7.5.
        canvas.drawText(mText, mX, mY - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
