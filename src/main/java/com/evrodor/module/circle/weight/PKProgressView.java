/*
 * Draws a two-colour bar split at frontScale: the front colour fills from the left and the back
 * colour fills from the right, each as a rounded rectangle with a slanted end cut away by a CLEAR
 * path, so the two meet along parallel diagonals. Size-based geometry is captured on the first
 * onDraw, and positions are recomputed every frame from animatedFraction. startAnimation moves
 * that fraction from 0 to 1 over one second, growing the front piece from the left and the back
 * piece from the right. A scale of exactly 0 or 1 draws a single full bar instead.
 */
package com.evrodor.module.circle.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

/**
 * PK进度视图
 */
public class PKProgressView extends View {

    private float viewWidth;
    private float viewHeight;

    private Paint paint;

    private float progressEnd;// 进度长度
    private float backOffset;// 底部平行四边形的偏移量
    /**
     * Left x of the back piece before cornerOffset is subtracted; it moves from the right toward
     * viewWidth * frontScale - radiusF as the animation runs.
     */
    private float frontOffset;

    private final float radiusScale = 2;// 平行四边形的偏斜角度缩放比例
    private float radiusF;// 平行四边形的偏斜角度(*radiusScale)
    private int cornerRadius;// 进度条圆角
    /**
     * Dimension value subtracted from every x coordinate of the back piece, shifting it left
     * against the front piece.
     */
    private float cornerOffset;

    private Path backPath;
    private Path frontPath;

    private float frontScale;// 前景显示比例

    private final float defaultFrontScale = 0.8f;

    private final int defaultFrontColor = 0xFF6681BF;
    private int frontColor;

    private final int defaultBackColor = 0xFFF4802E;
    private int backColor;// 底图颜色

    private ValueAnimator animator;// 动画

    /**
     * Starts at 1 so a view drawn without startAnimation shows the finished state.
     */
    private float animatedFraction = 1;// 动画完成比例

    /**
     * Makes computeLayout capture size, radius and backOffset once; later size changes are not
     * picked up.
     */
    private boolean firstLayout = true;

    public PKProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor reads no attributes, so in that case frontScale and both
        // colours stay 0.
        initAttrs(attrs, 0);
    }

    public PKProgressView(Context context) {
        super(context);
    }

    public PKProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs, defStyleAttr);
    }

    private void initAttrs(AttributeSet attrs, int defStyleAttr) {
        // Index 0 feeds frontScale, 1 feeds frontColor and 2 feeds backColor, falling back to 0.8
        // and the two constant colours.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PKProgressView, defStyleAttr, 0);
        frontScale = a.getFloat(0, defaultFrontScale);
        frontColor = a.getColor(1, defaultFrontColor);
        backColor = a.getColor(2, defaultBackColor);
        a.recycle();

        clampScale();
    }

    /**
     * Keeps a partial split away from the ends, e.g. 0.01 becomes 0.03 and 0.99 becomes 0.97,
     * while exactly 0 and 1 pass through to the solid modes; values below 0 or above 1 are kept.
     */
    private void clampScale() {
        if (frontScale > 0 && frontScale < 0.03) {
            frontScale = 0.03f;
        } else if (frontScale > 0.97f && frontScale < 1) {
            frontScale = 0.97f;
        }
    }

    /**
     * backOffset stays as computed from the scale at first layout; it only affects frames where
     * animatedFraction is below 1.
     */
    public void setFrontScale(float frontScale) {
        this.frontScale = frontScale;
        clampScale();
        invalidate();
    }

    private void computeLayout() {

        if (firstLayout) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();

            // Slant width and corner radius both equal half the height, truncated to an int:
            // height 41 gives 20 for both.
            radiusF = cornerRadius = (int) viewHeight / 2;

            cornerOffset = getContext().getResources().getDimension(R.dimen.jz);

            // How far the back piece's left edge travels: width 400, scale 0.5 and radiusF 20 give
            // 400 - 220 = 180.
            backOffset = viewWidth - (viewWidth * frontScale + radiusF);

            firstLayout = false;
        }

        // With the same numbers, progressEnd runs from 0 to 220 and frontOffset from 360 down to
        // 180 as animatedFraction goes from 0 to 1.
        progressEnd = (viewWidth * frontScale + radiusF) * animatedFraction;

        frontOffset = viewWidth * frontScale - radiusF + backOffset * (1 - animatedFraction);

    }

    /**
     * 初始化绘制工具
     */
    private void initPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Cut shape at the front bar's right end: the top spans progressEnd - radiusF to progressEnd
     * and the bottom starts at progressEnd - 2 * radiusF, e.g. progressEnd 220 and radiusF 20
     * clear the top from 200 to 220 and the bottom from 180 to 220.
     */
    private void buildFrontPath() {
        float insideEdgeStart = progressEnd - radiusF;
        float insideEdgeEnd = progressEnd - radiusF * radiusScale;

        frontPath = new Path();
        frontPath.moveTo(insideEdgeStart, 0);
        frontPath.lineTo(insideEdgeEnd, viewHeight);
        frontPath.lineTo(progressEnd, viewHeight);
        frontPath.lineTo(progressEnd, 0);
    }

    /**
     * Cut shape at the back piece's left end: the top reaches frontOffset + 2 * radiusF and the
     * bottom frontOffset + radiusF, then all points shift by cornerOffset, so the remaining edge
     * runs parallel to the front piece's cut edge.
     */
    private void buildBackPath() {
        float leftHigh = frontOffset;
        float rightHigh = frontOffset + radiusF * radiusScale;
        float leftLow = frontOffset;
        float rightLow = frontOffset + radiusF;

        leftHigh -= cornerOffset;
        rightHigh -= cornerOffset;
        leftLow -= cornerOffset;
        rightLow -= cornerOffset;

        backPath = new Path();
        backPath.moveTo(leftHigh, 0);
        backPath.lineTo(leftLow, viewHeight);
        backPath.lineTo(rightLow, viewHeight);
        backPath.lineTo(rightHigh, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeLayout();
        initPaint();
        // A partial scale draws both pieces; exactly 0 or 1 draws one full-width bar; a value
        // outside 0 to 1 draws nothing.
        if (frontScale > 0 && frontScale < 1) {
            drawFront(canvas);
            drawBack(canvas);
        } else if (frontScale == 1) {
            drawSolid(canvas, frontColor);
        } else if (frontScale == 0) {
            drawSolid(canvas, backColor);
        }
    }

    private void drawFront(Canvas canvas) {
        buildFrontPath();
        // Drawing into an offscreen layer lets CLEAR erase only this piece's pixels and not what
        // the canvas already holds.
        int layer = canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        RectF rectF = new RectF(0, 0, progressEnd, viewHeight);
        paint.setColor(frontColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        // The xfermode is reset right after because the same paint is used for the next fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(frontPath, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(layer);
    }

    private void drawBack(Canvas canvas) {
        buildBackPath();
        int layer = canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        RectF rectF = new RectF(frontOffset - cornerOffset, 0, viewWidth - cornerOffset, viewHeight);
        paint.setColor(backColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(backPath, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(layer);
    }

    private void drawSolid(Canvas canvas, int color) {
        int layer = canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        RectF rectF;
        // Grow direction is picked by comparing colours, so when frontColor equals backColor a
        // scale of 0 also grows from the left.
        if (color == frontColor) {
            rectF = new RectF(0, 0, viewWidth * animatedFraction, viewHeight);
        } else {
            rectF = new RectF(viewWidth * (1 - animatedFraction), 0, viewWidth, viewHeight);
        }

        paint.setColor(color);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        canvas.restoreToCount(layer);
    }

    /**
     * The animator is built once and restarted on every call, replaying 0 to 1 with linear timing;
     * each update stores the fraction and redraws.
     */
    public void startAnimation() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedFraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1000);
        }
        animator.start();
    }
}
