/*
 * Wraps Paint.measureText and Paint.FontMetrics to give a text's width and a font's heights;
 * measureText, measureTextWidth and the size-based variant all end in getTextWidth(Paint, String),
 * which returns 0 for null text.
 */
package com.evrodor.common.util;

import android.graphics.Paint;

/**
 * 文字尺寸测量
 */
public class TextMeasureUtils {

    /**
     * 文字宽度
     */
    public static float getTextWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }

    /**
     * 按字号测量文字宽度
     *
     * @param textSize 字号 (px)
     */
    public static float getTextWidth(float textSize, String text) {
        // A fresh Paint with the default typeface is made per call, so only the size affects the
        // width.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return getTextWidth(paint, text);
    }

    public static float measureText(Paint paint, String text) {
        return getTextWidth(paint, text);
    }

    public static float measureTextWidth(Paint paint, String text) {
        return getTextWidth(paint, text);
    }

    /**
     * 文字高度: ascent 到 descent
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative above the baseline, so subtracting it adds both distances; top and
        // bottom below work the same way.
        return fm.descent - fm.ascent;
    }

    /**
     * 基线以下的高度
     */
    public static float getDescent(Paint paint) {
        return paint.getFontMetrics().descent;
    }

    /**
     * 字体的整行高度: top 到 bottom
     */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }
}
