/*
 * Drives the points screens through PointsRouter against the BackendServer from AppHost, and
 * builds each started screen with Robolectric from the intent the router left on the application.
 * The detail test first gives the backend a sign-in rule carrying 23. It then signs an account in
 * and opens the sign screen, so the sign-in lands before the detail screen loads its list. The
 * market test reads the URL that the screen's web view was asked to load. Both call
 * AppHost.registerRoutes before any router call.
 */
package com.evrodor.module.points;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import server.PointsEndpoints;

/**
 * The points detail lists what the account's points came from (a sign-in here); the points market
 * opens the shop page that the backend names.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsDetailActivityTest {

    @Test
    public void detailListsTheSignInPoints() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The name and the 23 given to the rule are the two values the detail list is later
        // checked for. The other arguments are passed as they stand.
        backend.points.rule(PointsEndpoints.SIGN_IN_RULE, "签到", 23, 1, false);
        TestAccounts.signIn(backend, "13812140051", 1214051L);
        Application app = RuntimeEnvironment.getApplication();
        PointsRouter.openPointsSign(app, 1, UrlBuilder.createWithPath("test"), true);
        Activity sign = Robolectric.buildActivity(PointSignActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls until view y8 on the sign screen is hidden, which the test takes as the end of the
        // sign-in. This way the points record exists before the detail screen asks for it.
        TestAccounts.waitFor(() -> sign.findViewById(R.id.y8).getVisibility() == View.GONE);

        PointsRouter.openPointsDetail(app, true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PointsDetailActivity.class, intent).setup().get();
        // The detail list loads asynchronously, so the assertions below run only once the polled
        // description of the screen contains the 23.
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("23"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("23"));
        assertTrue(shown, shown.contains("签到"));
    }

    @Test
    public void marketOpensTheShopPage() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140052", 1214052L);
        Application app = RuntimeEnvironment.getApplication();
        PointsRouter.openPointsMarket(app, true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PointsMarketActivity.class, intent).setup().get();
        // webView and its webUrl are private, so they are read by reflection. webUrl stays null
        // until the screen has asked the web view to load a page, and the wait below relies on
        // that.
        WebView web = ReflectionHelpers.getField(activity, "webView");
        // the page the screen asked for (the web view may show its own empty state after it)
        TestAccounts.waitFor(() -> ReflectionHelpers.getField(web, "webUrl") != null);

        String url = ReflectionHelpers.getField(web, "webUrl");
        // The page must come from the same backend that served the API, at a path containing
        // /point/market. The assertion message is the URL itself.
        assertTrue(url, url.startsWith(backend.baseUrl()) && url.contains("/point/market"));
    }
}
