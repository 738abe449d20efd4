/*
 * Signs in a parent whose child is 30 months old and registers two expert-advice bands on the
 * backend. It then opens the main screen through MainRouter and waits until the health tab's list
 * shows the matching expert. Next it clicks view o6 and follows the started intent to
 * ExpertAdviceActivity, whose content must carry that band's advice text. The @After step lets
 * work the main screen started finish before the next test.
 */
package com.evrodor.module.health.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.main.ui.MainActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import server.BackendServer;
import server.Store;

/**
 * The health tab (the main screen's first tab) shows the expert advice for the child's age; tapping
 * the expert opens the advice in full.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthFragmentTest {

    /** The main screen's replies come back while this test's looper is still there. */
    @After
    public void letTheMainScreensWorkFinish() throws Exception {
        // Runs after the test whether it passed or failed, so replies to the main screen's
        // requests are handled while this test's looper is alive.
        AppHost.settleEarlierWork();
    }

    @Test
    public void healthTabShowsTheAdviceForTheChildsAge() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The two bands cover 12 to 24 and 24 to 36; the child, born 30 months back, falls in the
        // second, so Dr. Later is expected.
        backend.grow.addExpertAdvice(12, 24, "Dr. Early", "paediatrics", "whole milk from the cup");
        backend.grow.addExpertAdvice(24, 36, "Dr. Later", "nutrition", "family meals, small pieces");
        Store.User user = backend.store().addUser("13812140081", BackendServer.md5Hex("123456").toUpperCase(), 0);
        Calendar born = Calendar.getInstance();
        // The birthday is set relative to today, so the age stays 30 months whenever the test
        // runs.
        born.add(Calendar.MONTH, -30);
        JsonObject child = new JsonObject();
        child.addProperty("id", 1214081L);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        // Formatted with Locale.ROOT, so the digits stay ASCII whatever the default locale is,
        // with the time fixed at midnight.
        child.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.ROOT).format(born.getTime()));
        user.children.add(child);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13812140081", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        TestAccounts.waitFor(() -> signedIn[0]);

        // A plain Activity serves as the context that openMainClearStack starts from; the started
        // intent is then taken from the application's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.openMainClearStack(host, false);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // the tab's list lays out every card, the expert advice further down too
        TestAccounts.waitFor(() -> {
            View list = main.findViewById(R.id.xn);
            // Measuring and laying out inside the wait repeats on every poll, so cards filled in
            // by later replies are laid out too.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return AppHost.describe(main).contains("Dr. Later");
        });
        assertTrue(AppHost.describe(main), AppHost.describe(main).contains("Dr. Later"));

        // Clicking view o6 must start ExpertAdviceActivity; the intent it started is then used to
        // build that activity.
        View expert = main.findViewById(R.id.o6);
        expert.performClick();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ExpertAdviceActivity.class.getName(), opened.getComponent().getClassName());
        Activity advice = Robolectric.buildActivity(ExpertAdviceActivity.class, opened).setup().get();
        // The full screen must carry the 24 to 36 band's advice text, not just the expert's name.
        assertTrue(AppHost.describe(advice), AppHost.describe(advice).contains("family meals, small pieces"));
    }
}
