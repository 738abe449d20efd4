/*
 * Starts each listed base screen with a bare intent naming itself and checks that
 * android.R.id.content got at least one child view. Failures are collected and reported together,
 * so one broken screen does not hide the rest. A failure is either an empty content view or a
 * runtime exception during setup.
 */
package com.evrodor.module.base.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.photopicker.CropActivity;
import com.evrodor.module.base.photopicker.PhotoAlbumActivity;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.widget.jsbridge.WebCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Each of the base package's own screens starts and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Test
    public void eachBaseScreenInflatesItsLayout() throws Exception {
        // The backend is brought up before any screen is built.
        AppHost.backend();
        Class<?>[] screens = {CropActivity.class, PhotoAlbumActivity.class, PhotoPickActivity.class,
                PhotoPreviewActivity.class, ObserverQRCodeActivity.class, QRCodeActivity.class,
                ShareActivity.class, ShareWebActivity.class, SimpleCameraActivity.class, WebCaptureActivity.class};
        List<String> failed = new ArrayList<>();
        for (Class<?> type : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) type;
            try {
                // setup takes each screen through create, start, resume and visible, so layout
                // inflation in any of those steps is covered.
                Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content.getChildCount() == 0) {
                    failed.add(type.getSimpleName() + ": no layout");
                }
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; errors escape and end the loop at that screen.
                failed.add(type.getSimpleName() + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
