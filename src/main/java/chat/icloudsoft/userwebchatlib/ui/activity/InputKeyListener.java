/*
 * Passes every key through unhandled: onKey returns false, which leaves each event to the view's
 * default handling, and the activity argument is not kept.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener of the input: every key, Enter included, is left to the EditText.
 */
class InputKeyListener implements View.OnKeyListener {
    InputKeyListener(SessionDetailsActivity activity) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
