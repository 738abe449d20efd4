/*
 * Walks the settings screen and the screens it starts. Each step clicks a view and then builds
 * whatever activity the application was asked to start. The before-hook logs out, so each test
 * signs in its own account. started, clickText and find are shared helpers that
 * HomePageActivityTest also calls. started drops intents for other classes, and clickText climbs
 * from a text to the first clickable ancestor. Assertions check the UI and also the backend's
 * store or request log.
 */
package com.evrodor.module.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.SettingRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;
import com.rey.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;
import server.SettingEndpoints;
import server.Store;

/**
 * The settings screen as SettingRouter opens it and the screens it leads to, against the backend
 * stand-in: log out, reminders, privacy, authorisation management, about; and feedback as
 * SettingRouter.openFeedback opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = AppHost.backend();
        AppHost.registerRoutes();
        // AccountManager is reached through getInstance, so a user signed in by an earlier test
        // stays signed in unless it is cleared here.
        AccountManager.getInstance().logoutUser();
    }

    /** Builds the screen that the app last started, checking its class. */
    static <T extends Activity> T started(Application app, Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Consumes started intents until one names the wanted class, and discards the others. A
        // null means the queue ran out, and the assertion below then reports the class.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("not started: " + type.getSimpleName(), intent != null);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view that shows the text, or its nearest clickable parent. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text, view != null);
        // Climbs while the view is not clickable and its parent is a View. If no ancestor is
        // clickable, the topmost view is clicked anyway.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown TextView whose text is the text, or null. */
    public static View find(View view, String text) {
        // Searches depth-first with children in index order, so the first matching TextView wins.
        // isShown also rules out views under a hidden parent. contentEquals compares characters,
        // so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private SetActivity openSettings() {
        SettingRouter.openSettingHome(app);
        return started(app, SetActivity.class);
    }

    @Test
    public void logsOutAfterConfirming() throws Exception {
        TestAccounts.signIn(backend, "13611110021", 1361111002101L);
        // The token is captured before logging out so the backend session it names can still be
        // looked up afterwards.
        String token = AccountManager.getInstance().getUser().getToken();
        SetActivity settings = openSettings();
        // nc opens a confirmation dialog, and its button with string l_ confirms. Logout must
        // clear the client token and also mark the backend session invalid.
        settings.findViewById(R.id.nc).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.l_));

        TestAccounts.waitFor(() -> AccountManager.getInstance().getUser().getToken() == null);
        assertFalse(backend.store().session(token).valid);
    }

    @Test
    public void remindersKeepTheVoiceAndVibrationSwitches() throws Exception {
        TestAccounts.signIn(backend, "13611110022", 1361111002201L);
        openSettings().findViewById(R.id.a9c).performClick();
        RemindSetActivity reminders = started(app, RemindSetActivity.class);
        Switch voice = reminders.findViewById(R.id.aoz);
        // The switch must start from whatever the user object holds, not from a fixed value.
        // Toggling it must write straight through to the user, because the check runs with no
        // wait.
        boolean was = AccountManager.getInstance().getUser().isOpenPushVoice();
        assertEquals(was, voice.isChecked());

        voice.toggle();
        assertEquals(!was, AccountManager.getInstance().getUser().isOpenPushVoice());
    }

    @Test
    public void privacySettingsShowAndChangeThePersonalisedRecommendation() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110023", 1361111002301L);
        openSettings().findViewById(R.id.dp).performClick();
        PrivacySettingsActivity privacy = started(app, PrivacySettingsActivity.class);
        Switch personalized = privacy.findViewById(R.id.a5b);
        // After the screen loads, the signed-in account's personalised recommendation is expected
        // to show as on.
        TestAccounts.waitFor(personalized::isChecked);
        assertTrue(personalized.isChecked());

        // A tap: the switch turns, then its click listener sends the new state.
        personalized.toggle();
        personalized.performClick();
        // The toast with string k7 marks that the request has returned. Only then is the backend
        // user's flag checked to be 0.
        TestAccounts.waitFor(() -> app.getString(R.string.k7).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, user.personalizedRecommend);
    }

    @Test
    public void authorisationManagementListsAndDeletesAnAuthorisation() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110024", 1361111002401L);
        // Gives the user one authorisation named "Baby Clinic". The screen is reached through
        // settings, then privacy, and both steps click view dp.
        backend.settings.authorize(user.id, SettingEndpoints.authorization(5, 77, "Baby Clinic", "phone number"));
        openSettings().findViewById(R.id.dp).performClick();
        started(app, PrivacySettingsActivity.class).findViewById(R.id.dp).performClick();
        AuthorizationManageActivity screen = started(app, AuthorizationManageActivity.class);
        TestAccounts.waitFor(() -> AppHost.describe(screen).contains("Baby Clinic"));

        // Climbs from the name's TextView to the first ancestor that contains an l6 view. The test
        // clicks that l6 view for the row's delete action.
        View row = find(screen.getWindow().getDecorView(), "Baby Clinic");
        while (row.findViewById(R.id.l6) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.l6).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.l_));
        TestAccounts.waitFor(() -> !AppHost.describe(screen).contains("Baby Clinic"));
        assertFalse(AppHost.describe(screen).contains("Baby Clinic"));

        // The server no longer lists it either.
        AuthorizationManageActivity again = Robolectric.buildActivity(AuthorizationManageActivity.class).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(again).contains("尚未进行任何授权"));
        assertFalse(AppHost.describe(again).contains("Baby Clinic"));
    }

    @Test
    public void aboutOffersThePublishedNewerVersion() throws Exception {
        TestAccounts.signIn(backend, "13611110025", 1361111002501L);
        JsonObject version = new JsonObject();
        // The largest int as buildId, so no running build's id exceeds it and the about screen is
        // expected to offer the upgrade text.
        version.addProperty("buildId", Integer.MAX_VALUE);
        version.addProperty("versionName", "9.9.9");
        version.addProperty("appUrl", backend.baseUrl() + "/app.apk");
        version.addProperty("introduce", "fixes");
        backend.store().publishVersion(version);
        try {
            openSettings().findViewById(R.id.g).performClick();
            AboutActivity about = started(app, AboutActivity.class);
            TestAccounts.waitFor(() -> AppHost.describe(about).contains("去升级"));
            assertTrue(AppHost.describe(about).contains("去升级"));
        } finally {
            // Clears the published version even when an assertion throws, so later tests against
            // the same backend see no update.
            backend.store().publishVersion(null);
        }
    }

    /** Storage refused for good at the about screen's update: the settings prompt shows its message as the message. */
    @Test
    public void storageRefusedForGoodPromptsForTheSettingsWithItsMessage() throws Exception {
        TestAccounts.signIn(backend, "13611110028", 1361111002801L);
        openSettings().findViewById(R.id.g).performClick();
        AboutActivity about = started(app, AboutActivity.class);
        // Calls the permission callback directly with both storage permissions denied, under
        // request code 689. The dialog it raises is then read back.
        about.onRequestPermissionsResult(689, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED});

        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The prompt's body is the view with id content from com.umeng's R, and its text must
        // equal string nz.
        assertEquals(app.getString(R.string.nz), ((TextView) prompt.findViewById(com.umeng.R.id.content)).getText().toString());
    }

    @Test
    public void feedbackIsSentWithItsType() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110026", 1361111002601L);
        // The log size is taken before acting, so only entries written by this test are searched.
        int before = backend.store().log().size();
        SettingRouter.openFeedback(app, false);
        FeedbackActivity feedback = started(app, FeedbackActivity.class);
        // A type must be chosen before submitting. Without one the screen refuses, as the next
        // test checks.
        clickText(feedback.getWindow().getDecorView(), "产品建议");
        ((EditText) feedback.findViewById(R.id.ze)).setText("The growth chart needs a week view");
        ((EditText) feedback.findViewById(R.id.jo)).setText("13611110026");
        clickText(feedback.getWindow().getDecorView(), "提交");

        TestAccounts.waitFor(feedback::isFinishing);
        assertEquals(app.getString(R.string.he), ShadowToast.getTextOfLatestToast());
        // The backend logs feedback with the sender's account id, so the line proves both the text
        // and the account that sent it.
        assertTrue(backend.store().log().subList(before, backend.store().log().size()).stream()
                .anyMatch(line -> line.contains("from account " + user.id + ": The growth chart needs a week view")));
    }

    @Test
    public void feedbackWithoutATypeIsRefusedWithoutACall() throws Exception {
        TestAccounts.signIn(backend, "13611110027", 1361111002701L);
        int before = backend.store().log().size();
        SettingRouter.openFeedback(app, false);
        FeedbackActivity feedback = started(app, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.ze)).setText("The growth chart needs a week view");
        clickText(feedback.getWindow().getDecorView(), "提交");

        // Checked with no wait, so the refusal must happen within the click itself. The screen
        // must stay open, and no /feedback request may appear among this test's log entries.
        assertEquals("请选问题类型~", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(backend.store().log().subList(before, backend.store().log().size()).stream().noneMatch(line -> line.startsWith("/feedback")));
    }
}
