/*
 * Registers itself on the decor view's tree observer when constructed and re-checks the visible
 * frame after every layout pass. The listener is called only when the derived keyboard height
 * changes. release must be called to unregister the monitor and drop the listener.
 */
package com.ixlefen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible frame: when the bottom part is covered by more than a sixth of the
 * screen, the soft keyboard is taken as shown with that height.
 */
public class KeyboardMonitor implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardHeightChanged(int height);

        void onKeyboardHidden();
    }

    private final View rootView;
    private KeyboardListener listener;
    private int lastHeight;

    public KeyboardMonitor(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int covered = screenHeight - visible.bottom;
        // E.g. a 1920px screen with the visible bottom at 1100 gives covered 820, which is above
        // 320 (1920 / 6), so height is 820. A 130px navigation bar stays under the threshold and
        // counts as 0.
        int height = covered > screenHeight / 6 ? covered : 0;
        // lastHeight starts at 0, so a first layout without a keyboard reports nothing, and repeat
        // layouts at the same height are ignored.
        if (height == lastHeight) {
            return;
        }
        lastHeight = height;
        if (listener != null) {
            if (height > 0) {
                listener.onKeyboardHeightChanged(height);
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
