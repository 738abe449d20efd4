/*
 * Registers itself on the content view's tree in the constructor and, on every layout pass,
 * compares the visible window height with the largest height seen. That reference only grows, so
 * it tracks the keyboard-less height, and a change is reported only when the shown state flips.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of the activity's window and reports when the soft keyboard shows
 * or hides, with the keyboard's height.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mContentView;
    private KeyBoardListener mKeyBoardListener;
    private boolean mShowing;
    private int mWindowHeight;

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        if (mContentView != null) {
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        mContentView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.bottom - rect.top;
        // On a zero frame the reference stays unset, and nothing is reported until a real height
        // arrives.
        if (mWindowHeight == 0 || visibleHeight > mWindowHeight) {
            mWindowHeight = visibleHeight;
            if (mWindowHeight == 0) {
                return;
            }
        }
        // With a reference of 1920, a visible height of 1100 gives 820, more than 480, so showing.
        // A visible height of 1800 gives 120, so hidden.
        int keyboardHeight = mWindowHeight - visibleHeight;
        // a window shrunk by more than a quarter is taken for a shown keyboard
        boolean showing = keyboardHeight > mWindowHeight / 4;
        if (showing != mShowing) {
            mShowing = showing;
            if (mKeyBoardListener != null) {
                mKeyBoardListener.onKeyboardChange(showing, showing ? keyboardHeight : 0);
            }
        }
    }
}
