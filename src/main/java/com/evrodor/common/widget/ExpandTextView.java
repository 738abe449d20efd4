/*
 * Draws text through a DynamicLayout and lets it expand from a maximum line count to all of its
 * lines and back. setText marks the layout stale, and the next onMeasure with a non-zero width
 * builds it in layoutText. layoutText adds up line heights into the collapsed and full heights and
 * picks the starting viewHeight. Every later measure reports viewHeight, which toggle animates by
 * property name, so each frame goes through setViewHeight and a new layout. onDraw shifts the
 * canvas by the padding and draws the layout.
 */
package com.evrodor.common.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.evrodor.yeemiao.R;

/**
 * Description: 支持展开收起的文字控件
 */

public class ExpandTextView extends View implements View.OnClickListener {

    /**
     * True until the current text is laid out, and set again by setText. A zero-width measure
     * returns early and leaves it set, so the layout waits for a real width.
     */
    private boolean needsLayout = true;

    private int textSize;
    private int textColor;
    private int lineSpacingExtra;
    private TextPaint textPaint;
    private CharSequence text;
    private DynamicLayout dynamicLayout;

    private int duration;
    private int maxLines;
    /**
     * The height reported by every measure and the property the toggle animation drives.
     */
    private int viewHeight;
    private int collapsedHeight;
    private int fullHeight;

    /**
     * Recomputed on each measure. While true, both measuring and drawing stop early.
     */
    private boolean zeroWidth = false;

    private ExpandListener expandListener;

    public ExpandTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @RequiresApi(api = 21)
    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextView);
        if (a != null) {
            // maxLines -1 means no line limit; the text size defaults to 14 px and the colour
            // defaults to opaque black.
            maxLines = a.getInt(2, -1);
            duration = a.getInt(1, 300);
            textSize = a.getDimensionPixelSize(4, 14);
            textColor = a.getColor(3, Color.BLACK);
            // Extra spacing in pixels added to each line of the DynamicLayout, default 0.
            lineSpacingExtra = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(textSize);
    }

    public void setOnExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Each call requests layout, and onMeasure reports this value as is, so the view resizes
     * without rebuilding the text layout.
     */
    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        zeroWidth = (width == 0);
        if (zeroWidth) {
            return;
        }

        // Empty text builds no layout and clears the previous layout and height.
        if (needsLayout && TextUtils.isEmpty(text)) {
            dynamicLayout = null;
            viewHeight = 0;
        }
        // The layout is built once per text, so a later width change alone does not rebuild it.
        if (needsLayout && !TextUtils.isEmpty(text)) {
            needsLayout = false;
            layoutText(text, width);
            setMeasuredDimension(width, viewHeight);
        } else {
            // Force update using our custom measurement
            setMeasuredDimension(width, viewHeight);
        }
    }

    /**
     * 计算文字自身的高度
     */
    private synchronized void layoutText(CharSequence text, int width) {

        // Layout width excludes horizontal padding, and the layout is drawn offset by the padding.
        dynamicLayout = new DynamicLayout(text, textPaint,
                width - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, 1, lineSpacingExtra, true);

        // Number of lines after wrapping to the padded width.
        final int layoutLineCount = dynamicLayout.getLineCount();
        // Effective limit for this text; the configured limit is kept for later texts,
        // e.g. limit 3 on 2 lines gives 2.
        final int visibleLines = maxLines != -1 && maxLines <= layoutLineCount ? maxLines : layoutLineCount;

        // For example, 5 lines of 40 px with maxLines 3 and 10 px top and bottom padding give a
        // collapsed height of 140, a full height of 220 and a viewHeight of 140.
        fullHeight = collapsedHeight = 0;
        int fullTextHeight = 0;
        for (int i = 0; i < layoutLineCount; i++) {
            if (i < visibleLines) {
                collapsedHeight += (dynamicLayout.getLineBottom(i) - dynamicLayout.getLineTop(i));
            }
            fullTextHeight += (dynamicLayout.getLineBottom(i) - dynamicLayout.getLineTop(i));
        }

        collapsedHeight += getPaddingTop() + getPaddingBottom();
        fullHeight += getPaddingTop() + getPaddingBottom() + fullTextHeight;

        // The full height is used when all lines are visible, which happens with no limit or a
        // limit at or above the line count.
        viewHeight = visibleLines == layoutLineCount ? fullHeight : collapsedHeight;

        // 默认不可展开，只有可展开的时候才可点击
        if (viewHeight < fullHeight) {
            // Clickable only when text is cut off; the click then runs toggle.
            setClickable(true);
            setOnClickListener(this);
        } else {
            setClickable(false);
        }

        if (expandListener != null) {
            // Each new layout reports hide and then onExpanded or onCollapsed, even before the
            // user has toggled.
            boolean hide = visibleLines < layoutLineCount;
            expandListener.onStateChanged(hide);
            if (!hide) {
                expandListener.onExpanded();
            } else {
                expandListener.onCollapsed();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (zeroWidth) {
            return;
        }
        // The layout is null when the text is empty, so nothing is drawn.
        if (dynamicLayout != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            dynamicLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onClick(View view) {
        toggle();
    }

    public void toggle() {

        if (dynamicLayout != null) {
            final int layoutLineCount = dynamicLayout.getLineCount();
            // No limit, or the limit reaches the line count, so all text fits and there is
            // nothing to toggle.
            if (maxLines == -1 || maxLines >= layoutLineCount) {// 不用展开
                return;
            }
            if (viewHeight < fullHeight) { //目前是折叠状态
                // Animates the height between the bounds computed in layoutText; the text layout
                // itself is not rebuilt.
                animateHeight(collapsedHeight, fullHeight);
                if (expandListener != null) {
                    expandListener.onExpanded();
                }
            } else {//展开状态
                animateHeight(fullHeight, collapsedHeight);
                if (expandListener != null) {
                    expandListener.onCollapsed();
                }
            }
        }
    }

    private void animateHeight(int from, int to) {
        // The property name resolves to setViewHeight at runtime, so that setter must keep its
        // name and its int parameter.
        ObjectAnimator anim = ObjectAnimator.ofInt(this, "viewHeight", from, to);
        anim.setDuration(duration);
        anim.start();
    }

    public interface ExpandListener {
        void onStateChanged(boolean hide);

        void onCollapsed();

        void onExpanded();
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
        // New text makes the next measure rebuild the layout, which also resets the view to its
        // collapsed or full starting height.
        this.needsLayout = true;
        requestLayout();
    }
}
