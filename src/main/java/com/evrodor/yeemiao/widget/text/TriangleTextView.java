/*
 * Draws a filled shape whose top-left corner is rounded by mRadius, running from the bottom-left
 * to the top-right and back along a curved edge, with one line of text over it. Colours, size,
 * font and radius come from XML attributes in the constructor. Measuring re-applies text size and
 * typeface to the shared Paint, size changes store the view centre in mX and mY, and drawing uses
 * both.
 */
package com.evrodor.yeemiao.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.rey.material.util.ThemeUtil;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.yeemiao.R;

/**
 * 左上角带圆角的三角形背景，文字绘制在中心略偏左的位置。
 */
public class TriangleTextView extends View {

    public final static int NONE = 0;
    public final static int OBLIQUELINE = 1;

    /**
     * 左上角圆角半径
     */
    protected int mRadius = 0;
    protected Paint mPaint;
    protected Path mPath = new Path();
    protected int mTriangleColor;
    protected int mX;
    protected int mY;

    protected String mText;
    protected int mTimeSize;
    protected int mTextColor;
    protected int mTextHeight;
    protected Typeface mTypeface;

    /**
     * Unset attributes fall back to 12sp text, black text and shape colour, and a square corner
     * (radius 0); the TypedArray is recycled only after every value is read.
     */
    public TriangleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleTextView);
        mText = a.getString(R.styleable.TriangleTextView_Tri_text);
        mTimeSize = a.getDimensionPixelSize(R.styleable.TriangleTextView_Tri_textSize, ThemeUtil.spToPx(getContext(), 12));
        mTextColor = a.getColor(R.styleable.TriangleTextView_Tri_textColor, Color.BLACK);
        String fontFamily = a.getString(R.styleable.TriangleTextView_Tri_fontFamily);
        int typefaceIndex = a.getInteger(R.styleable.TriangleTextView_Tri_typeface, 0);
        mTypeface = TypefaceUtil.load(context, fontFamily, typefaceIndex);
        mRadius = a.getDimensionPixelSize(R.styleable.TriangleTextView_Tri_radiu, 0);
        mTriangleColor = a.getColor(R.styleable.TriangleTextView_Tri_color, Color.BLACK);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(mTypeface);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTimeSize);
        a.recycle();
    }

    public void setText(String text) {
        this.mText = text;
        invalidate();
    }

    public void setTriangleColor(int circleColor) {
        this.mTriangleColor = circleColor;
        invalidate();
    }

    public TriangleTextView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureBaseSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mX = w / 2;// 视图中心
        mY = h / 2;// 视图中心
    }

    private void measureBaseSize() {
        mPaint.setTextSize(mTimeSize);
        mPaint.setTypeface(mTypeface);
        Rect bound = new Rect();
        mPaint.getTextBounds("88", 0, 2, bound);
        mTextHeight = bound.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // One Paint serves both the shape and the text, so its colour is switched before each
        // draw: shape colour here, text colour again before drawText.
        mPaint.setColor(mTriangleColor);
        mPath.reset();
        // The outline starts at the bottom-left, climbs the left edge to mRadius, bends through
        // the corner (0,0) to (mRadius,0), runs along the top edge, then curves back to the
        // bottom-left through a control point at Math.sin(45) times the width and height.
        mPath.moveTo(0, h);
        mPath.lineTo(0, mRadius);
        mPath.quadTo(0, 0, mRadius, 0);
        mPath.lineTo(w, 0);
        mPath.quadTo((int) (Math.sin(45) * w), (int) (Math.sin(45) * h), 0, h);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        canvas.save();

        // A null text is replaced by an empty string so drawText always gets a string.
        if (mText == null) mText = "";
        mPaint.setColor(mTextColor);
        // The text is centred at three quarters of mX, i.e. 3/8 of the width (80-pixel view: mX
        // 40, x = 40 - 10 = 30), with its baseline on the vertical centre.
        canvas.drawText(mText, mX - mX / 4, mY, mPaint);
    }
}
