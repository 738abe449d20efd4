/*
 * A View that fills a corner-shaped outline in triangleColor and draws bold, centered text over
 * it. Attributes are read into fields and a shared Paint. onMeasure applies text size and typeface
 * again and measures textHeight, onSizeChanged records the center point, and onDraw rebuilds the
 * outline for the current measured size. DIRECTION_LEFT builds one outline with the text moved
 * left of center. Any other direction value builds the mirrored outline with the text moved right.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evrodor.yeemiao.R;

/**
 * 带三角的 TextView
 */
public class TriangleTextView extends View {

    /**
     * 方向向左
     */
    public final static int DIRECTION_LEFT = 0;

    /**
     * 方向向右
     */
    public final static int DIRECTION_RIGHT = 1;

    /**
     * 方向向上
     */
    public final static int DIRECTION_UP = 2;

    /**
     * 方向向下
     */
    public final static int DIRECTION_DOWN = 3;

    /**
     * Shared by the shape and the text. Each draw switches its color from triangleColor to
     * textColor.
     */
    protected Paint paint;

    protected int centerX;

    protected int centerY;

    /**
     * A null value is drawn as an empty string.
     */
    protected String text;

    protected int textSize;

    protected int textHeight;

    protected int textColor;

    protected Typeface typeface;

    /**
     * 圆角
     */
    protected int cornerRadius = 0;

    /**
     * 三角的颜色
     */
    protected int triangleColor;

    /**
     * 方向
     */
    protected int direction;

    /**
     * 字体的 padding
     */
    protected int textPadding = -1;

    /**
     * 绘制的 path
     */
    protected Path path = new Path();

    public TriangleTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public TriangleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TriangleTextView(Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs);
    }

    public TriangleTextView(Context context) {
        this(context, null);
        applyAttributes(context, null);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTriangleColor(int triangleColor) {
        this.triangleColor = triangleColor;
        invalidate();
    }

    /**
     * 应用属性
     *
     * @param context context
     * @param attrs   attrs
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TriangleTextView);
        if (a != null) {
            text = a.getString(3);
            // Default size is 12sp converted to pixels.
            textSize = a.getDimensionPixelSize(0, com.rey.material.util.ThemeUtil.spToPx(getContext(), 12));
            textColor = a.getColor(2, 0xFF000000);
            typeface = com.rey.material.util.TypefaceUtil.load(context, a.getString(5), a.getInteger(1, 0));
            cornerRadius = a.getDimensionPixelSize(4, 0);
            triangleColor = a.getColor(7, 0xFF000000);
            // The default of 1 is DIRECTION_RIGHT.
            direction = a.getInteger(6, 1);
            textPadding = a.getDimensionPixelSize(8, -1);
            // paint is created only here, and measureText and onDraw both rely on it.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // With center alignment, the x given to drawText is the horizontal middle of the text.
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(typeface);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves of the new size. Example: a width of 101 gives centerX 50.
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * 获取文本的高度
     */
    private void measureText() {
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        Rect rect = new Rect();
        // Height of a two-digit sample string at the current size and typeface.
        paint.getTextBounds("88", 0, 2, rect);
        textHeight = rect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        paint.setColor(triangleColor);
        // start a fresh shape so contours from earlier draws do not pile up
        this.path.reset();
        if (direction == DIRECTION_LEFT) {
            this.path.moveTo(0, height);
            this.path.lineTo(0, cornerRadius);
            this.path.quadTo(0, 0, cornerRadius, 0);
            this.path.lineTo(width, 0);
            // The control point sits at 1.6 times the half width and half height. Example: width
            // 100, height 40 gives control (80, 32), so the closing curve from (width, 0) back to
            // (0, height) bows toward the lower right.
            this.path.quadTo((width >> 1) + (width >> 1) * 0.6f, (height >> 1) + 0.6f * (height >> 1), 0, height);
            this.path.close();
            canvas.drawPath(this.path, paint);
            canvas.save();
            if (text == null) {
                text = "";
            }
            paint.setColor(textColor);
            paint.setFakeBoldText(true);
            // Baseline at the vertical center, with x moved a quarter of centerX to the left.
            // Example: centerX 50 gives x = 50 − 12 = 38.
            canvas.drawText(text, centerX - (centerX >> 2), centerY, paint);
        } else {
            this.path.moveTo(0, 0);
            this.path.lineTo(width - cornerRadius, 0);
            this.path.quadTo(width, 0, width, cornerRadius);
            this.path.lineTo(width, height);
            // Mirrored curve from (width, height) back to (0, 0). Example: width 100, height 40
            // gives control (20, 32).
            this.path.quadTo((width >> 1) * 0.4f, (height >> 1) + 0.6f * (height >> 1), 0, 0);
            this.path.close();
            canvas.drawPath(this.path, paint);
            canvas.save();
            if (text == null) {
                text = "";
            }
            paint.setColor(textColor);
            paint.setFakeBoldText(true);
            // Text moved a quarter of centerX to the right. Example: centerX 50 gives x = 62.
            canvas.drawText(text, centerX + (centerX >> 2), centerY, paint);
        }
    }
}
