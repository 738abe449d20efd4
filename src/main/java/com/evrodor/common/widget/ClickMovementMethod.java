/*
 * Extends link handling so that lifting a finger over a ClickableDrawableSpan calls that span's
 * onClick; every other event, and an up over plain text, goes on to LinkMovementMethod.
 */
package com.evrodor.common.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that also passes a tap on a {@link ClickableDrawableSpan} to that span; other taps
 * are handled as links are.
 */
public class ClickMovementMethod extends LinkMovementMethod {

    private static ClickMovementMethod instance;

    /**
     * One lazily made instance is shared by all text views; it holds no per-view state, since the
     * widget and buffer arrive with each event.
     */
    public static ClickMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates become layout coordinates by removing the total padding and adding
            // the scroll, because the layout is measured from the text's origin.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // getOffsetForHorizontal gives the nearest character offset, and only the first span
            // found there is clicked; returning true keeps this up event from the link handling.
            ClickableDrawableSpan[] spans = buffer.getSpans(offset, offset, ClickableDrawableSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(widget);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
