/*
 * Checks that BaseDialog.safeDismiss closes the dialog of a running activity but leaves it showing
 * once its activity is finishing.
 */
package com.evrodor.common.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void safeDismissClosesDialogOfLiveActivity() {
        // setup() takes the activity through create, start and resume, so its window can host the
        // dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialog dialog = new BaseDialog(activity);
        dialog.show();
        dialog.safeDismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void safeDismissLeavesWindowOfFinishedActivityAlone() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        BaseDialog dialog = new BaseDialog(controller.get());
        dialog.show();
        // finish() only marks the activity as finishing; the controller does not destroy it, so
        // the dialog's window is still attached.
        controller.get().finish();
        // No dismiss on a finishing activity's window, and no exception either.
        dialog.safeDismiss();
        assertTrue(dialog.isShowing());
    }
}
