/*
 * Drives NewVersionDialog.showCheckVersionDialog with a hand-built CheckVersionResponse.Result and
 * reads the shown dialog back through ShadowDialog. With isForce 2 the cancel button is visible
 * and just closes the dialog. With isForce 1 cancel is gone, the back key leaves the dialog open,
 * and confirm closes it and raises the start_download toast.
 */
package com.evrodor.yeemiao.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.response.CheckVersionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older upgrade prompt: an optional update can be put off, a forced one only taken. */
@RunWith(RobolectricTestRunner.class)
public class NewVersionDialogTest {

    @Test
    public void anOptionalUpdateShowsItsVersionAndCanBePutOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewVersionDialog.showCheckVersionDialog(activity, version(2, "https://dl.example/yeemiao-5.2.apk"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("5.2.0", ((TextView) dialog.findViewById(R.id.version)).getText().toString());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.content_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_btn).getVisibility());

        // The latest toast is kept so the test can show that cancel raises none: the same object
        // must still be the latest afterwards.
        android.widget.Toast before = ShadowToast.getLatestToast();
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        assertSame(before, ShadowToast.getLatestToast());
    }

    @Test
    public void aForcedUpdateHidesCancelIgnoresBackAndStartsTheDownload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewVersionDialog.showCheckVersionDialog(activity, version(1, "https://dl.example/yeemiao-5.2.apk"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(activity.getString(R.string.ok3), ((TextView) dialog.findViewById(R.id.confirm_btn)).getText().toString());

        // Both a down and an up event are sent, because a back press is only complete with both.
        // The forced dialog must still be showing after it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // On a forced dialog, confirm is the only way out. It closes the dialog and announces the
        // download with the start_download string.
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.start_download), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a result with a fixed version name and introduction, so only the force flag and the
     * URL vary between the tests.
     */
    private static CheckVersionResponse.Result version(int isForce, String url) {
        CheckVersionResponse.Result result = new CheckVersionResponse.Result();
        result.versionName = "5.2.0";
        result.isForce = isForce;
        result.introduce = "修复若干问题";
        result.appUrl = url;
        return result;
    }
}
