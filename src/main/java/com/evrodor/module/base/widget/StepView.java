/*
 * Draws a horizontal step progress bar: numbered circles joined by bars, with optional multi-line
 * labels under each. Setters change the size, count, current step and labels, then redraw. Each
 * frame, onDraw builds two paths. One holds grey circles and bars for all steps; the other, drawn
 * on top, holds the filled circles and bars of finished steps. It then writes step numbers in the
 * circles and labels beneath them. A step counts as finished when its zero-based index is below
 * currentStep.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class StepView extends View {

    // 总步数
    private int maxStep = 3;
    // 当前所在的步数
    private int currentStep;
    // 步数圆点半径
    private int stepRadius = 50;
    // 两个步数圆点间的进度条高度
    private int progressBarHeight = 10;
    // 圆点画笔
    private Paint circlePaint;
    // 进度画笔
    private Paint progressPaint;
    // 圆点路径
    private Path circlePath;
    // 进度路径
    private Path progressPath;
    // 文字描述
    private List<String> stepLabels = new ArrayList<>();
    // 文字描述尺寸
    private int labelTextSize = 30;
    // 文字描述画笔
    private Paint labelPaint;
    // 文字画笔
    private Paint stepTextPaint;
    // 文字尺寸
    private Rect textBounds;
    // 文本和圆点之间的间距
    private int labelMarginTop = 100;

    public StepView(Context context) {
        super(context);
        initPaints();
    }

    public StepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void setStepRadius(int radius) {
        this.stepRadius = radius;
        invalidate();
    }

    public void setMaxStep(int max) {
        this.maxStep = max;
        invalidate();
    }

    /**
     * 进度条高度
     *
     * @param progressBarHeight
     */
    public void setProgressBarHeight(int progressBarHeight) {
        this.progressBarHeight = progressBarHeight;
        invalidate();
    }

    /**
     * 设置步数字体大小
     *
     * @param size
     */
    public void setStepTextSize(int size) {
        stepTextPaint.setTextSize(size);
        // Only the first character of "88" is measured; onDraw uses its height to centre the step
        // numbers vertically.
        stepTextPaint.getTextBounds("88", 0, 1, textBounds);
        invalidate();
    }

    /**
     * 当前步数
     *
     * @param currentStep
     */
    public void setCurrentStep(int currentStep) {
        int temp = this.currentStep;
        this.currentStep = currentStep;
        // Redraws only when the value changes.
        if (temp != this.currentStep) invalidate();
    }

    /**
     * 步数描述
     *
     * @param stepLabels
     */
    public void setStepLabelArray(List<String> stepLabels) {
        // An entry may contain "\n" to break into lines; a null or short list leaves the later
        // steps unlabeled.
        this.stepLabels = stepLabels;
        invalidate();
    }

    /**
     * 描述字体大小
     *
     * @param labelTextSize
     */
    public void setLabelTextSize(int labelTextSize) {
        labelPaint.setTextSize(labelTextSize);
        invalidate();
    }

    /**
     * 步数描述和步数圆点距离
     *
     * @param labelMarginTop
     */
    public void setLabelMarginTop(int labelMarginTop) {
        this.labelMarginTop = labelMarginTop;
        invalidate();
    }

    private void initPaints() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        circlePath = new Path();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(0xFFDDE2E7);
        // 进度条
        progressPath = new Path();
        progressPaint = new Paint();

        stepTextPaint = new Paint();
        stepTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        stepTextPaint.setAntiAlias(true);
        stepTextPaint.setTextAlign(Paint.Align.CENTER);
        stepTextPaint.setColor(0xFFFFFFFF);
        textBounds = new Rect();

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(0xFF565656);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 设置渐变色
        final Shader shader = new LinearGradient(0, 0, w, h, Color.parseColor("#0474E5"),
                Color.parseColor("#0474E5"), Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pl holds the top padding and pt the left padding, and both are used in those roles
        // below.
        int pl = getPaddingTop();
        int pt = getPaddingLeft();
        int pr = getPaddingRight();

        // 圆点间隔距离
        int width = (canvas.getWidth() - pt - pr - maxStep * stepRadius * 2) / (maxStep - 1);
        // 圆点起始x坐标
        float currentX = pt + stepRadius;
        // 起始y坐标
        float currentY = pl + stepRadius;
        // 进度条中心线y坐标
        int progressLineY = pl + stepRadius;
        // 进度条最高点
        int progressMinY = progressLineY - progressBarHeight / 2;
        // 进度条最低点
        int progressMaxY = progressMinY + progressBarHeight;

        circlePath.reset();
        progressPath.reset();
        for (int i = 0; i < maxStep; i++) {
            // 添加圆
            circlePath.addCircle(currentX, currentY, stepRadius, Path.Direction.CCW);
            // 添加矩形
            if (i < maxStep - 1) {
                // Each bar runs from this circle's centre to the next circle's centre, with its
                // ends hidden under both circles.
                circlePath.addRect(currentX, progressMinY, currentX + width + stepRadius * 2, progressMaxY, Path.Direction.CCW);
            }
            // 处理进度条
            if (i < currentStep) {
                // 已完成进度
                progressPath.addCircle(currentX, currentY, stepRadius, Path.Direction.CCW);
                if (i < maxStep - 1) {
                    if (i == currentStep - 1) {
                        // 最后一个进度
                        progressPath.addRect(currentX, progressMinY, currentX, progressMaxY, Path.Direction.CCW);
                    } else {
                        progressPath.addRect(currentX, progressMinY, currentX + width + stepRadius * 2, progressMaxY, Path.Direction.CCW);
                    }
                }
            }

            currentX = currentX + width + stepRadius * 2;
        }

        // Progress is drawn second so the finished steps cover the grey track.
        canvas.drawPath(circlePath, circlePaint);
        canvas.drawPath(progressPath, progressPaint);

        // 绘制文字
        // 步数文本中间y坐标
        float stepMiddleY = currentY + (textBounds.height() >> 1);
        // 描述文本中间x坐标
        float labelMiddleX = pt + stepRadius;
        // 起始y坐标
        float startY = currentY + stepRadius * 2 + labelMarginTop;
        for (int i = 0; i < maxStep; i++) {
            String stepNumber = String.valueOf(i + 1);

            canvas.drawText(stepNumber, labelMiddleX, stepMiddleY, stepTextPaint);
            // 绘制步数描述
            if (stepLabels != null && i < stepLabels.size()) {
                String[] labelText = stepLabels.get(i).split("\n");
                if (i < currentStep) {
                    // 已完成步数
                    labelPaint.setColor(0xFF0474E5);
                } else {
                    labelPaint.setColor(0xFF97969B);
                }
                for (int j = 0; j < labelText.length; j++) {
                    // Each further line moves down by the paint's font spacing, so "Step\nOne"
                    // draws two stacked lines.
                    canvas.drawText(labelText[j], labelMiddleX, startY + j * labelPaint.getFontSpacing(), labelPaint);
                }
            }
            labelMiddleX = labelMiddleX + width + stepRadius * 2;
        }
    }
}
