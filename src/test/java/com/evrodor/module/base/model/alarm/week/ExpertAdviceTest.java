/*
 * Signs in a backend user whose one child was born eight months ago, with two expert advice
 * entries seeded for the month ranges 0 to 6 and 6 to 12. It then loads the advice for that child
 * through GrowService and checks that the second entry comes back. Sign-in and the load are both
 * asynchronous, so each is followed by the local waitFor, which polls for the result while running
 * the main looper.
 */
package com.evrodor.module.base.model.alarm.week;

import static org.junit.Assert.assertEquals;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/** The health tab's expert advice (RecommendLoader.loadExpertAdvice) is the one for the child's age. */
@RunWith(RobolectricTestRunner.class)
public class ExpertAdviceTest {

    @Test
    public void adviceMatchesTheChildsAge() throws Exception {
        BackendServer backend = AppHost.backend();
        // At 8 months the child falls inside the second range only, clear of the shared month 6,
        // so the test does not depend on whether the range bounds are inclusive.
        backend.grow.addExpertAdvice(0, 6, "Dr. A", "paediatrics", "milk only");
        backend.grow.addExpertAdvice(6, 12, "Dr. B", "nutrition", "start solid food");
        Store.User user = backend.store().addUser("13800000064", BackendServer.md5Hex("123456").toUpperCase(), 0);
        Calendar born = Calendar.getInstance();
        // Subtracting 8 from the current month sets the birthday eight calendar months back.
        born.add(Calendar.MONTH, -8);
        JsonObject child = new JsonObject();
        child.addProperty("id", 64);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        // The birthday is sent as a string with a zero time of day. Locale.ROOT keeps the digits
        // and format from varying with the device locale.
        child.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.ROOT).format(born.getTime()));
        // The child is attached to the user in the Store before sign-in, so it is part of the
        // account when signing in.
        user.children.add(child);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000064", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);

        ExpertAdvice[] advice = new ExpertAdvice[1];
        // 64L is the child id set above, and the advice is looked up for that child's age.
        GrowService.getInstance().loadExpertAdvice(64L, new ResultCallback<ExpertAdvice>() {
            @Override
            public void onSuccess(int code, ExpertAdvice data, boolean fromCache) {
                advice[0] = data;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> advice[0] != null);

        // The content and the expert name must both come from the second advice entry.
        assertEquals("start solid food", advice[0].modelContent.content);
        assertEquals("Dr. B", advice[0].modelContent.articleCertificationExpertBean.expertName);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 600 times, 25 ms apart (about 15 seconds), idling the main looper each time
        // so callbacks posted there can run. If the condition never holds, it returns without
        // failing, and the assertions that follow report the failure.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
