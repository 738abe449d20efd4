/*
 * Checks that BadgeUtil delivers an unread count through the channel chosen for the device maker.
 * setUp registers a launcher activity for the app's own package and clears what the recording
 * provider saw. Each test then sets the manufacturer, reruns BadgeUtil's static initializer and
 * calls updateBadge. It then inspects either the broadcasts the shadow application captured or the
 * call LauncherBadgeProvider recorded. The launcher's class name is expected in every payload, so
 * the activity must be registered before any badge call.
 */
package com.dalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/**
 * BadgeUtil picks its badger once, in its static initializer; that class is instrumented so each
 * test can run that choice again after setting Build.MANUFACTURER.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.dalvirio.BadgeUtil"})
public class LauncherBadgeTest {

    /** Records the launcher's badge calls. */
    public static class LauncherBadgeProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance and the tests read the recorded
         * call through the class. setUp resets both fields so a value from one test cannot satisfy
         * another's assertion.
         */
        static String method;
        static Bundle extras;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only the latest call is kept, so a second call would overwrite the first.
            LauncherBadgeProvider.method = method;
            LauncherBadgeProvider.extras = extras;
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Application app;
    private ComponentName launcher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This class name must appear in the badge payloads. Adding the activity with a
        // MAIN/LAUNCHER filter lets a launcher-intent query for this package resolve to it.
        launcher = new ComponentName(app, "com.evrodor.module.splash.ui.SplashActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        LauncherBadgeProvider.method = null;
        LauncherBadgeProvider.extras = null;
    }

    // Order matters: the manufacturer must be set before the initializer reruns, since the badger
    // is picked during that run and later changes to Build are not seen.
    private void selectBadgerFor(String manufacturer) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        RobolectricInternals.performStaticInitialization(BadgeUtil.class);
    }

    @Test
    public void vivoGetsTheLauncherBroadcast() throws Exception {
        selectBadgerFor("vivo");
        BadgeUtil.updateBadge(app, 7);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast, so the badge goes out once and no other intent may be sent.
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra("packageName"));
        assertEquals(launcher.getClassName(), intent.getStringExtra("className"));
        // The -1 default separates a missing extra from a real count.
        assertEquals(7, intent.getIntExtra("notificationNum", -1));
    }

    @Test
    public void huaweiCallsTheLauncherProvider() throws Exception {
        // The recorder is registered under the authority the badger calls, and before updateBadge,
        // so the call reaches it.
        Robolectric.setupContentProvider(LauncherBadgeProvider.class, "com.huawei.android.launcher.settings");
        selectBadgerFor("HUAWEI");
        BadgeUtil.updateBadge(app, 3);
        assertEquals("change_badge", LauncherBadgeProvider.method);
        assertEquals(app.getPackageName(), LauncherBadgeProvider.extras.getString("package"));
        assertEquals(launcher.getClassName(), LauncherBadgeProvider.extras.getString("class"));
        assertEquals(3, LauncherBadgeProvider.extras.getInt("badgenumber"));
    }

    @Test
    public void unknownManufacturerSendsNothing() throws Exception {
        // The provider is registered here too, so a null method proves no call was made, not
        // merely that no provider was reachable.
        Robolectric.setupContentProvider(LauncherBadgeProvider.class, "com.huawei.android.launcher.settings");
        selectBadgerFor("unknown-brand");
        BadgeUtil.updateBadge(app, 5);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(null, LauncherBadgeProvider.method);
    }
}
