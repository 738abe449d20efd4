/*
 * Fills a circle centered in the view and draws text centered on it, optionally with a diagonal
 * line through the circle. The constructor reads the XML attributes, and the setters store a value
 * and invalidate. onSizeChanged fixes the center and radius, onMeasure finds the text height used
 * for vertical centering, and onDraw reuses one Paint by switching its color, typeface and size
 * before each shape.
 */
package com.evrodor.yeemiao.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.rey.material.util.ThemeUtil;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.yeemiao.R;

public class CircleTextView extends View {
    /**
     * 无标示
     */
    public static final int NONE = 0;

    /**
     * 对角线标识
     */
    public static final int OBLIQUELINE = 1;

    private String mText;

    private int mTextColor;

    private int mTextSize;

    private int mTextStyle;

    private Typeface mTypeface;

    private int mTextDecoration;

    private int mCircleColor = 0;

    private int mRadius = 0;

    /**
     * Center of the view, set in onSizeChanged and used for the circle, the text and the diagonal.
     */
    private int mX;
    private int mY;

    /**
     * Height of the bounds of "88", used as the digit height when centering the text vertically.
     */
    private int mTextHeight;

    private String mFamilyName;

    private Paint mPaint;
    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numeric indices are positions in the generated R.styleable.CircleTextView array, so
        // they must match its order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
        mText = a.getString(3);
        // With no size in XML the text defaults to 12sp; the text and circle colors both default
        // to opaque black.
        mTextSize = a.getDimensionPixelSize(0, ThemeUtil.spToPx(getContext(), 12));
        mTextColor = a.getColor(2, 0xff000000);
        mFamilyName = a.getString(4);
        mTextStyle = a.getInteger(1, 0);
        mTypeface = TypefaceUtil.load(context, mFamilyName, mTextStyle);
        mTextDecoration = a.getInteger(6, NONE);
        mCircleColor = a.getColor(5, 0xff000000);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTypeface(mTypeface);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        a.recycle();
    }

    public void setText(String text) {
        this.mText = text;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
        invalidate();
    }

    public void setTextStyle(int textStyle) {
        this.mTextStyle = textStyle;
        this.mTypeface = TypefaceUtil.load(getContext(), mFamilyName, mTextStyle);
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.mCircleColor = circleColor;
        invalidate();
    }

    public void setTextDecoration(int textDecoration) {
        this.mTextDecoration = textDecoration;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureBaseSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the shorter side: a 100x60 view gives radius 30 and center (50, 30).
        mRadius = Math.min(w, h) / 2;
        mX = w / 2;
        mY = h / 2;
    }

    private void measureBaseSize() {
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(mTypeface);
        Rect rect = new Rect();
        // Digits have no descenders, so their bounds give a height that centers numbers; a 20px
        // height puts the baseline at mY + 10.
        mPaint.getTextBounds("88", 0, 2, rect);
        mTextHeight = rect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared paint is set to the circle color first, then switched back to the text color
        // before the text is drawn.
        mPaint.setColor(mCircleColor);
        canvas.drawCircle(mX, mY, mRadius, mPaint);
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        if (mText == null) {
            mText = "";
        }
        canvas.drawText(mText, mX, mY + mTextHeight / 2, mPaint);
        if (mTextDecoration == OBLIQUELINE) {
            // sin(π/4) times the radius puts both ends on the circle at 45°; with radius 30 the
            // line runs from (mX - 21.2, mY - 21.2) to (mX + 21.2, mY + 21.2).
            float pointX = (float) Math.sin(Math.PI / 4) * mRadius;
            float height = 2;
            mPaint.setStrokeWidth(height);
            canvas.drawLine(mX - pointX, mY - pointX, mX + pointX, mY + pointX, mPaint);
        }
    }
}
