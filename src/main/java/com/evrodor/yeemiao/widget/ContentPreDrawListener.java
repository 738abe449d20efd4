/*
 * A one-shot bridge: it keeps the view and its text until the pre-draw callback, then passes the
 * text to setTextView.
 */
package com.evrodor.yeemiao.widget;

import android.view.ViewTreeObserver;

/**
 * Waits for ContentTextView's first pre-draw pass, when its width is known, then shows the text
 * cut to the view's lines; it removes itself so this happens once.
 */
class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final ContentTextView view;
    private final String text;

    ContentPreDrawListener(ContentTextView view, String text) {
        this.view = view;
        this.text = text;
    }

    @Override
    public boolean onPreDraw() {
        // The listener is removed first, so a layout change made by setTextView cannot run it
        // again on the next pass.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        view.setTextView(text);
        // true lets the current frame draw.
        return true;
    }
}
