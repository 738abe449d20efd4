/*
 * Checks that the launch helper builds an intent from which the screen can really be started. The
 * intent it starts from a bare host activity is captured and used to build the screen. The
 * screen's WebView must then report the given URL as last loaded, and the rendered text must hold
 * the expected heading. A second screen, built from an intent with no extras, must finish during
 * setup.
 */
package com.evrodor.yeemiao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evrodor.harness.AppHost;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;

/** The older article page, opened by its launch, loads the address it is given; without one it closes. */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebActivityTest {

    @Test
    public void theGivenAddressIsLoadedAndNoneCloses() throws Exception {
        BackendServer backend = AppHost.backend();
        String url = backend.baseUrl() + "mm/api/article/detail.html?id=42";
        // launch needs a running activity to start from; Robolectric records the started intent
        // instead of running it, so getNextStartedActivity hands it back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleWebActivity.launch(host, url);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();

        Activity screen = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        // The screen's description is the assertion message, so a failure shows what actually
        // rendered.
        assertTrue(AppHost.describe(screen), AppHost.describe(screen).contains("相关文章"));

        // An intent that names only the class carries no address, and the screen must end itself
        // during setup when it gets one.
        Activity none = Robolectric.buildActivity(SimpleWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class)).setup().get();
        assertTrue(none.isFinishing());
    }
}
