/*
 * Draws a block of text wrapped to at most two lines, followed by an optional ellipsis and a bold
 * label, on a rounded rectangle. setText stores the string and requests layout. onMeasure then
 * trims the stored text in place to what fits, sets the truncated flag and sizes the background
 * bounds. onDraw paints from that trimmed text, the flag and the bounds. Because measuring removes
 * characters, only a new setText call brings back the full string.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.yeemiao.R;

public class ExpertAdviceTextView extends View{
    /**
     * Mutable so onMeasure can cut characters in place; onDraw draws whatever remains.
     */
    private StringBuilder text;
    private String label;
    private int textSize;
    private int textColor;
    private int labelTextSize;
    private int labelColor;
    private int backgroundColor;
    private int cornerRadius;
    /**
     * Set by onMeasure when characters were cut to make room for the label, read by onDraw to add
     * the ellipsis, and cleared by setText.
     */
    private boolean truncated;
    private Paint paint;
    /**
     * Background rectangle sized in onMeasure and filled in onDraw.
     */
    private RectF bounds;

    public ExpertAdviceTextView(Context context) {
        super(context);
        text = new StringBuilder();
        initDefaults();
    }

    public ExpertAdviceTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        text = new StringBuilder();
        initDefaults();
    }

    public ExpertAdviceTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text = new StringBuilder();
        initDefaults();
    }

    /**
     * Shared by all three constructors; loads colors and pixel sizes from resources before any
     * measuring or drawing uses them.
     */
    private void initDefaults() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        backgroundColor = ContextCompat.getColor(getContext(), R.color.cd);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.lc);
        textColor = ContextCompat.getColor(getContext(), R.color.e4);
        textSize = getResources().getDimensionPixelSize(R.dimen.jc);
        labelColor = ContextCompat.getColor(getContext(), R.color.dz);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.j8);
        label = "专家解读";
    }

    /**
     * Replaces the text with a fresh copy and clears the truncated flag, so a string shortened by
     * an earlier measure pass is measured again from its full length.
     */
    public void setText(String text) {
        this.text = new StringBuilder(text);
        truncated = false;
    	requestLayout();
    }

    /**
     * Works out a width and a line count, shortens the text, then derives the height from that
     * count; all text measuring uses textSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        float realWidth = 0;
        float realHeight = 0;
        // onDraw leaves the paint at the label size, so the text size is set again before any
        // measuring.
        paint.setTextSize(textSize);
        boolean isWrapContent = false;
        int line = 0;
        switch (widthMode) {
            // With no width limit, a fixed width is used as given; otherwise the whole text goes
            // on one line plus horizontal padding.
            case MeasureSpec.UNSPECIFIED:
                if (params.width >= 0) {
                    realWidth = params.width;
                } else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (text != null && text.length() != 0) {
                        realWidth = paint.measureText(text, 0, text.length()) + getPaddingLeft() + getPaddingRight();
                        line = 1;
                    }
                }
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                if (params.width >= 0) {
                    realWidth = params.width;
                } else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    realWidth = widthSize;
                } else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    // WRAP_CONTENT under a limit takes the full available width once there is text
                    // to lay out.
                    isWrapContent = true;
                }
                if (text != null && text.length() != 0) {
                    line = 1;
                    // Count the lines the text needs and cut it after the second one
                    for (int i = 1; i < text.length(); i++) {
                        float measureWidth = paint.measureText(text, 0, i);
                        if (isWrapContent) {
                            realWidth = widthSize;
                        }
                        if (measureWidth > widthSize * line) {
                            line ++;
                            if (isWrapContent) {
                                realWidth = widthSize;
                            }
                            if (line > 2) {
                                text.delete(i, text.length());
                                break;
                            }
                        }
                    }
                } else {
                    realWidth = 0;
                }
                break;
        }

        if (realWidth > 0) {
            if (line == 1 && widthMode != MeasureSpec.UNSPECIFIED) {
                // The label may push a single line of text onto a second one
                for (int i = 0; i < label.length(); i++) {
                    // Measures growing prefixes of the label; the first one that together with the
                    // text passes widthSize counts a second line and widens the view to widthSize.
                    float measureWidth = paint.measureText(label, 0, i);
                    float measureTextWidth = paint.measureText(text, 0, text.length());
                    if (measureTextWidth + measureWidth > widthSize) {
                        line ++;
                        realWidth = widthSize;
                        break;
                    }
                }
            }

            float contentWidth = realWidth - getPaddingLeft() - getPaddingRight();
            if (line >= 2) {
                float measureWidth = paint.measureText(text, 0, text.length());
                float measureSymbolWidth = paint.measureText("...", 0, 3);
                float measureLabelWidth = paint.measureText(label, 0, label.length());

                // Shorten the text until text, ellipsis and label fit into two lines
                if (measureLabelWidth + measureWidth > 2F * contentWidth) {
                    truncated = true;
                    // Example: content width 280, label 80, ellipsis 20 and 31 characters of 20 px
                    // give 700 > 560, so characters are removed until 20n + 100 <= 560, leaving
                    // 23. The loop also stops once the text is empty.
                    while (true) {
                        if (text.length() > 0) {
                            text.delete(text.length() - 1, text.length());
                            float remainWidth = paint.measureText(text, 0, text.length()) + measureLabelWidth + measureSymbolWidth;
                            if (remainWidth <= 2F * contentWidth) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                // One font spacing per line, capped at two, plus vertical padding; with no text
                // the line count is 0 and only padding remains.
                realHeight = paint.getFontSpacing() * Math.min(line, 2) + getPaddingTop() + getPaddingBottom();
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                if (params.height >= 0) {
                    realHeight = params.height;
                } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    realHeight = heightSize;
                } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    realHeight = paint.getFontSpacing() * Math.min(line, 2) + getPaddingTop() + getPaddingBottom();
                }
                break;
        }
        bounds.set(0, 0, realWidth, realHeight);
        setMeasuredDimension((int) realWidth, (int) realHeight);
    }

    /**
     * Draws characters one at a time and starts a new line when the next character plus right
     * padding would reach the measured width, with half a pixel of slack; the ellipsis and label
     * continue on the last line from where the text stopped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        if (text != null && text.length() > 0) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // The label pass below turns on fake bold, so it is switched off for the text on every
            // draw.
            paint.setFakeBoldText(false);

            float dx = getPaddingLeft();
            // The first baseline sits one text size below the top padding.
            float dy = getPaddingTop() + textSize;
            int index = 0;
            while (index < text.length()) {
                float charWidth = paint.measureText(text, index, index + 1);
                float endSpace = charWidth + dx + getPaddingRight();
                if (endSpace >= getMeasuredWidth() + .5F) {
                    dx = getPaddingLeft();
                    dy += paint.getFontSpacing();
                }
                canvas.drawText(String.valueOf(text.charAt(index)), dx, dy, paint);
                dx += charWidth;
                index++;
            }

            if (truncated) {
                canvas.drawText("...", dx, dy, paint);
                dx += paint.measureText("...", 0, 3);
            }

            paint.setColor(labelColor);
            paint.setTextSize(labelTextSize);
            paint.setFakeBoldText(true);
            canvas.drawText(label, dx, dy, paint);
        }
    }
}
