/*
 * Keeps the caller's text in fullText and shows either that text or a cut copy of it. onMeasure
 * lays the full text out with a StaticLayout at the content width to count fullLines. When that
 * count passes maxLines and an ellipsis is set, it replaces the shown text with the lines that fit
 * plus the ellipsis. Only caller writes update fullText; the view's own writes set settingCut, so
 * fullText survives cutting and restoring.
 */
package com.ixlefen;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text view for rich text: a tap on a ClickableSpan goes to the OnClickSpanListener (else to the
 * span), and text longer than maxLines ends with the ellipsis text (e.g. "...全文") at the last
 * line shown.
 */
public class MTextView extends TextView {

    public interface OnClickSpanListener {
        void onClickSpan(ClickableSpan span);
    }

    private OnClickSpanListener onClickSpanListener;
    /**
     * Text appended after the cut; null or empty turns cutting off.
     */
    private CharSequence ellipsisChar;
    /** The text as set, before any ellipsis cut. */
    private CharSequence fullText;
    /**
     * True while the view writes a cut or restored text itself, so setText leaves fullText alone.
     */
    private boolean settingCut;
    /**
     * Line count of fullText at the last measured width, not of the text on screen.
     */
    private int fullLines;
    /**
     * The span under the finger at ACTION_DOWN; cleared on release or cancel.
     */
    private ClickableSpan pressedSpan;

    public MTextView(Context context) {
        super(context);
        init(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
    }

    public void setText(Editable text) {
        super.setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingCut) {
            fullText = text;
        }
        super.setText(text, type);
    }

    public void setLineSpacing(float multiplier) {
        setLineSpacing(0f, multiplier);
    }

    public void setLinkColor(int color) {
        setLinkTextColor(color);
    }

    public void setOnClickSpanListener(OnClickSpanListener listener) {
        this.onClickSpanListener = listener;
    }

    public void setEllipsisChar(CharSequence ellipsisChar) {
        this.ellipsisChar = ellipsisChar;
        requestLayout();
    }

    /**
     * A negative count lifts the limit.
     */
    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines < 0 ? Integer.MAX_VALUE : maxLines);
        // A changed limit must apply to the full text, so a cut copy on screen is swapped back
        // before the next measure cuts it again.
        if (fullText != null && fullText != getText()) {
            restoreFullText();
        }
    }

    /**
     * True when the full text takes more lines than are shown.
     */
    public boolean isTruncated() {
        // getMaxLines is -1 when no line limit is set, which counts as not truncated.
        int max = getMaxLines();
        return max > 0 && fullLines > max;
    }

    /**
     * Number of lines the full text takes at the view's width.
     */
    public int getLines() {
        return fullLines;
    }

    private void restoreFullText() {
        settingCut = true;
        try {
            super.setText(fullText, BufferType.SPANNABLE);
        } finally {
            settingCut = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before any text is set, or while the view has no width, the count comes from the current
        // layout and nothing is cut.
        if (fullText == null || width <= 0) {
            fullLines = getLineCount();
            return;
        }
        StaticLayout layout = new StaticLayout(fullText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        fullLines = layout.getLineCount();
        int max = getMaxLines();
        // With no ellipsis, no limit, or text that fits, the full text is shown. It is restored
        // after an earlier cut (for example when the limit was raised or the width grew), and the
        // view is measured again for it.
        if (TextUtils.isEmpty(ellipsisChar) || max <= 0 || fullLines <= max) {
            if (!TextUtils.equals(fullText, getText())) {
                restoreFullText();
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            return;
        }
        int lineStart = layout.getLineStart(max - 1);
        int end = layout.getLineEnd(max - 1);
        float ellipsisWidth = getPaint().measureText(ellipsisChar.toString());
        // Characters are dropped from the end of the last shown line (index max - 1) while it ends
        // in a line break, or while its width plus the ellipsis passes the content width. E.g. at
        // 300px wide, a 290px line and a 60px ellipsis, characters go until the line is at most
        // 240px. Trimming stops at the line start.
        while (end > lineStart && (fullText.charAt(end - 1) == '\n'
                || getPaint().measureText(fullText, lineStart, end) + ellipsisWidth > width)) {
            end--;
        }
        SpannableStringBuilder cut = new SpannableStringBuilder(fullText, 0, end);
        cut.append(ellipsisChar);
        // The text is replaced and measured again only when the cut differs from what is shown, so
        // the height fits the new text.
        if (!TextUtils.equals(cut, getText())) {
            settingCut = true;
            try {
                super.setText(cut, BufferType.SPANNABLE);
            } finally {
                settingCut = false;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (text instanceof Spanned && layout != null) {
            // Touch coordinates become layout coordinates by removing the padding and adding the
            // scroll offset.
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
            ClickableSpan span = spans.length > 0 ? spans[0] : null;
            int action = event.getAction();
            // Consuming ACTION_DOWN on a span makes the later ACTION_UP arrive here.
            if (action == MotionEvent.ACTION_DOWN && span != null) {
                pressedSpan = span;
                return true;
            }
            if (action == MotionEvent.ACTION_UP && pressedSpan != null) {
                ClickableSpan clicked = pressedSpan;
                pressedSpan = null;
                // The click fires only when the finger lifts over the same span it pressed;
                // otherwise the event goes on to TextView.
                if (clicked == span) {
                    if (onClickSpanListener != null) {
                        onClickSpanListener.onClickSpan(clicked);
                    } else {
                        clicked.onClick(this);
                    }
                    return true;
                }
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                pressedSpan = null;
            }
        }
        return super.onTouchEvent(event);
    }
}
