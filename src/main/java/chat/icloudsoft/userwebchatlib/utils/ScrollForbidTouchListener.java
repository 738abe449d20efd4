/*
 * Returning true only for ACTION_MOVE consumes drags before the grid sees them, while down and up
 * still reach it, so taps keep working.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps an emoji grid from scrolling: move events are consumed, taps go through.
 */
public class ScrollForbidTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
