/*
 * The test launches the preview for result from a bare host, with three paths and the second one
 * tapped. It builds the screen from the recorded intent, deletes the shown photo through the title
 * bar's first right button, then presses back and reads the result intent.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The older photo preview, opened for deleting as the question form launches it, shows the photo tapped and hands back the ones deleted. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDeleteActivityTest {

    @Test
    public void theTappedPhotoShowsAndDeletedOnesGoBack() throws Exception {
        AppHost.backend();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        // Index 1 is /sdcard/b.jpg, and the counter is 1-based, so it reads 2/3.
        PhotoDeleteActivity.launchForDeletePhoto(host, photos, 1);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoDeleteActivity.REQUEST_CODE, started.requestCode);

        PhotoDeleteActivity screen = Robolectric.buildActivity(PhotoDeleteActivity.class, started.intent).setup().get();
        TextView counter = screen.findViewById(R.id.tv_desc);
        assertEquals("2/3", counter.getText().toString());

        // The delete button is the first child of the title bar's private rightButtons group.
        ViewGroup buttons = ReflectionHelpers.getField(screen.getTitleBar(), "rightButtons");
        buttons.getChildAt(0).performClick();
        // The deletion takes effect only after the main looper runs.
        ShadowLooper.idleMainLooper();
        // After b.jpg is removed two photos are left, and the counter reads position 2 of 2.
        assertEquals("2/2", counter.getText().toString());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // Only the deleted path comes back, and the two kept photos are not listed.
        assertEquals(Arrays.asList("/sdcard/b.jpg"),
                Shadows.shadowOf(screen).getResultIntent().getStringArrayListExtra(PhotoDeleteActivity.DELETED_PIC_LIST));
    }
}
