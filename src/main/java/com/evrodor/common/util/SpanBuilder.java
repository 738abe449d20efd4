/*
 * Fluent helper that wraps one SpannableString and layers styling spans onto character ranges of
 * it. text() must run first: it creates the spannable and records the length that open-ended
 * setters use as their end and that applySpan clamps to. Resource-based setters resolve ids
 * through the stored Context, and every setter funnels into applySpan. build() returns the
 * spannable and drops the Context, so resource-based setters cannot follow it.
 */
package com.evrodor.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;

import com.evrodor.common.widget.VerticalImageSpan;

public class SpanBuilder {

    private Context context;

    /**
     * This stays null until text() receives a non-null string, and while it is null every setter
     * does nothing.
     */
    private SpannableString spannable;

    /**
     * Holds the length of the last non-null text, and is 0 before text() is called.
     */
    private int textLength;

    public SpanBuilder(Context context) {
        this.context = context;
    }

    public SpanBuilder text(String text) {
        // A null text keeps any earlier spannable and length.
        if (text != null) {
            this.textLength = text.length();
            spannable = new SpannableString(text);
        }
        return this;
    }

    /**
     * 设置字体大小
     *
     * @param resId
     * @param start
     * @return
     */
    public SpanBuilder setDimenSize(@DimenRes int resId, int start) {
        // The range runs to the end of the text, so start 2 on a 5-character text styles 2..5.
        setDimenSizeRange(resId, start, this.textLength);
        return this;
    }

    /**
     * 设置字体大小
     *
     * @param resId
     * @param start
     * @param end
     * @return
     */
    public SpanBuilder setDimenSizeRange(@DimenRes int resId, int start, int end) {
        setAbsoluteSizeRange(context.getResources().getDimensionPixelSize(resId), start, end);
        return this;
    }

    /**
     * 设置字体大小
     *
     * @param size
     * @param start
     * @return
     */
    public SpanBuilder setAbsoluteSize(int size, int start) {
        setAbsoluteSizeRange(size, start, this.textLength);
        return this;
    }

    /**
     * 设置字体大小
     *
     * @param size
     * @param start
     * @param end
     * @return
     */
    public SpanBuilder setAbsoluteSizeRange(int size, int start, int end) {
        applySpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 设置字体颜色
     *
     * @param colorResId
     * @param start
     * @return
     */
    public SpanBuilder setColorRes(@ColorRes int colorResId, int start) {
        setForegroundColor(context.getResources().getColor(colorResId), start, this.textLength);
        return this;
    }

    /**
     * 设置字体颜色
     *
     * @param colorResId
     * @param start
     * @param end
     * @return
     */
    public SpanBuilder setColorResRange(@ColorRes int colorResId, int start, int end) {
        setForegroundColor(context.getResources().getColor(colorResId), start, end);
        return this;
    }

    /**
     * 设置字体颜色
     *
     * @param color
     * @param start
     * @param end
     * @return
     */
    public SpanBuilder setForegroundColor(int color, int start, int end) {
        applySpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 设置粗体
     *
     * @param start
     * @param end
     * @return
     */
    public SpanBuilder setBold(int start, int end) {
        applySpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 添加App中的Drawable
     *
     * @param resId
     * @param start
     * @param end
     * @return
     */
    public SpanBuilder setDrawableSpan(int resId, int start, int end) {
        Drawable d = context.getResources().getDrawable(resId);
        // Drawable bounds start empty, so the drawable is sized to its intrinsic dimensions before
        // it is wrapped.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        applySpan(new VerticalImageSpan(d), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 设置添加下划线
     *
     * @param start
     * @param end
     * @return
     */
    public SpanBuilder setUnderline(int start, int end) {
        applySpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * 将范围限制在文字长度内后设置span
     *
     * @param span
     * @param start
     * @param end
     * @param flags
     */
    private void applySpan(Object span, int start, int end, int flags) {
        if (this.spannable != null) {
            // Only the ends are clamped: start rises to 0 and end drops to the text length, so
            // (-2, 99) on 13 characters becomes (0, 13). Callers must still keep start no greater
            // than end.
            if (start < 0) {
                start = 0;
            }
            if (end > this.textLength) {
                end = this.textLength;
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE, used by every setter, keeps text inserted at either edge
            // outside the span.
            this.spannable.setSpan(span, start, end, flags);
        }
    }

    /**
     * 生成结果,生成后，将会不再使用跟SpanBuilder的context了
     *
     * @return
     */
    public SpannableString build() {
        // Later setters still modify the same returned SpannableString, but any that read
        // resources would dereference the null Context.
        context = null;
        return this.spannable;
    }
}
