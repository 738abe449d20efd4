/*
 * Checks the main screen's More tab against a live test backend. Each test starts the backend,
 * registers routes and signs in through signIn, which also sets app and user. It then opens the
 * main screen through openMoreTab. Rows are found by laying the list out and searching the
 * AppHost.describe text, with TestAccounts.waitFor polling while replies arrive. After each tap,
 * the started Intent is read back from the application's shadow and checked.
 */
package com.evrodor.module.more.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.ResultReceivePendingPoint;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.messaging.NoticeCode;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.inoculation.ui.FeedbackListActivity;
import com.evrodor.module.main.ui.MainActivity;
import com.evrodor.module.points.PointsHomeActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;
import server.Store;

/**
 * The main screen's More tab, for a user signed in with two children: its menu row shows the
 * account's points and unread count, and its customer-service row opens the service page, whose
 * online entry opens the page the backend hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    /**
     * Set by signIn, or directly in the feedback test; openMoreTab reads started activities from
     * it, so it must be set before that call.
     */
    private Application app;
    /**
     * The backend's record of the signed-in account; its id keys the points, the messages and the
     * expected service URL.
     */
    private Store.User user;

    /**
     * Signs in with two children whose ids are consecutive, e.g. 1363200000101 gives 1363200000101
     * and 1363200000102.
     */
    private void signIn(BackendServer backend, String phone, long firstChildId) throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = TestAccounts.signIn(backend, phone, firstChildId, firstChildId + 1);
    }

    private MainActivity openMoreTab() {
        // MainRouter needs an Activity to start from. A bare one serves as the launch point, and
        // the Intent it starts is used to build MainActivity, so the main screen gets the extras
        // the router put in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.openMainClearStack(host, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.z2).performClick();
        return main;
    }

    /** Lays the tab's list out (every row of it) and tells whether the screen shows the text. */
    private static boolean shows(Activity screen, String text) {
        View list = screen.findViewById(R.id.xn);
        // A fixed 1080 by 20000 size is measured exactly and laid out at the same bounds. The
        // layout then does not depend on the device configuration, and rows far down the list get
        // built before describe reads them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return AppHost.describe(screen).contains(text);
    }

    /** The main screen's replies come back while this test's looper is still there. */
    @After
    public void letTheMainScreensWorkFinish() throws Exception {
        // As an @After method, this runs after every test, including one that failed.
        AppHost.settleEarlierWork();
    }

    @Test
    public void menuRowShowsThePointsAndTheUnreadCount() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        signIn(backend, "13632000001", 1363200000101L);
        // The pending 7 points are claimed through the app's own repository before the screen
        // opens, and the test waits for onSuccess; onFail raises an AssertionError with the
        // backend's message.
        backend.points.addPending(user.id, 7);
        boolean[] received = new boolean[1];
        PointRepository.getInstance().receivePendingPoint(new ResultCallback<ResultReceivePendingPoint>() {
            @Override
            public void onSuccess(int code, ResultReceivePendingPoint data, boolean fromCache) {
                received[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> received[0]);
        JsonObject contents = new JsonObject();
        contents.addProperty("message", "预约已确认");
        // One message of the first listed notice type is sent, so the count under zh is expected
        // to read 1.
        backend.messages.send(user.id, NoticeCode.VACCINE_TYPES[0], contents);

        MainActivity main = openMoreTab();
        // the account's total: the 7 received, and any that signing in earned
        String[] count = new String[1];
        // The expected text is rebuilt from the backend total on every poll and kept in count[0],
        // so the assertion below looks for the exact string that matched; e.g. a total of 12 gives
        // "12个".
        TestAccounts.waitFor(() -> shows(main, count[0] = backend.points.total(user.id) + "个") && AppHost.withText(main.findViewById(R.id.zh), "1") != null);
        View points = main.findViewById(R.id.a4k);
        // The total of at least 7 confirms the claimed points were counted before the points
        // view's text is checked.
        assertTrue(AppHost.describe(main), backend.points.total(user.id) >= 7 && AppHost.withText(points, count[0]) != null);
        assertTrue(AppHost.describe(main), AppHost.withText(main.findViewById(R.id.zh), "1") != null);

        // the points screen is opened under the tapped icon's title
        points.performClick();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PointsHomeActivity.class.getName(), opened.getComponent().getClassName());
        // The path extra is a UrlBuilder, and the built path must end with "Points".
        assertTrue(((UrlBuilder) opened.getSerializableExtra("path")).build().endsWith("Points"));
    }

    @Test
    public void customerServiceOpensTheOnlineServicePage() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        signIn(backend, "13632000002", 1363200000201L);
        MainActivity main = openMoreTab();
        // The row is found by the text the app's resources give for e8, so the check follows
        // whatever that resource holds.
        String label = app.getString(R.string.e8);
        TestAccounts.waitFor(() -> shows(main, label));

        AppHost.withText(main.findViewById(R.id.xn), label).performClick();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started Intent so the service screen receives the extras the tab put in.
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class, started).setup().get();

        service.findViewById(R.id.gi).performClick();
        Intent[] page = new Intent[1];
        // The page Intent is polled for rather than read once, since it may be started only after
        // a backend reply.
        TestAccounts.waitFor(() -> (page[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), page[0].getComponent().getClassName());
        // The expected address carries the signed-in user's id as its userId query value.
        assertEquals("https://dm.service.example/app-page/customerService.html?userId=" + user.id, page[0].getStringExtra(WebActivity.EXTRA_URL));
    }

    /** A child vaccinated at a clinic of a region where feedback is open: the tab offers the feedback list and opens it. */
    @Test
    public void feedbackRowOpensTheFeedbackList() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject clinic = new JsonObject();
        clinic.addProperty("name", "Elm Clinic");
        clinic.addProperty("regionId", 350203);
        long clinicId = backend.hospitals.addHospital(clinic);
        ChildAccount account = new ChildAccount("小南", "2025-06-01");
        // This test does not call signIn, so app is set here because openMoreTab reads from it.
        app = RuntimeEnvironment.getApplication();
        // The clinic was created with regionId 350203, and the child is recorded as vaccinated
        // there before the tab opens.
        account.vaccinatedAt(clinicId);
        MainActivity main = openMoreTab();
        String label = app.getString(R.string.kj);
        TestAccounts.waitFor(() -> shows(main, label));
        // The check is repeated as an assertion so that, when the wait ends without a match, the
        // failure message carries the screen description.
        assertTrue(AppHost.describe(main), shows(main, label));

        AppHost.withText(main.findViewById(R.id.xn), label).performClick();
        assertEquals(FeedbackListActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
