package com.evrodor.module.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.MoreRouter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;
import server.Store;

/** The 'more' tab's home page (MoreRouter2.openMyHomePage, as the account card opens it) shows the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void homePageShowsTheUser() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = TestAccounts.signIn(backend, "13812140061", 1214061L);
        Application app = RuntimeEnvironment.getApplication();
        MoreRouter2.openMyHomePage(app, AccountManager.getInstance().getUser().getUserId(), true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains(user.nickname));

        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains(user.nickname));
    }
}
