/*
 * Abstract image span, drawn through VerticalImageSpan, whose onClick is called by
 * ClickMovementMethod when a tap ends on it.
 */
package com.evrodor.common.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An image span, drawn centred on the text line like {@link VerticalImageSpan}, that reacts to a
 * tap. The text view needs {@link ClickMovementMethod} as its movement method for taps to arrive.
 */
public abstract class ClickableDrawableSpan extends VerticalImageSpan {

    public ClickableDrawableSpan(Drawable drawable) {
        super(drawable);
    }

    /**
     * Called with the tapped TextView when the finger lifts over this span.
     */
    public abstract void onClick(View view);
}
