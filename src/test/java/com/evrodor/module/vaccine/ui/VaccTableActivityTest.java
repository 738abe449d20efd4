/*
 * Tests the vaccination book against a user created directly in the backend store. setUp adds a
 * user with one newborn child and logs in through AccountManager. Each test then opens
 * VaccTableActivity through VaccineRouter, takes the started intent from the application's shadow
 * and builds the activity from it. The plan tab must list the birth doses. An inoculation recorded
 * in the add dialog must appear in the list and leave exactly one server log line for the child.
 * Screen text is gathered by walking the view tree, and every wait runs the main looper between
 * polls.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/**
 * The vaccination book (VaccTableActivity, reached through VaccineRouter) against the backend
 * stand-in: a signed-in parent's child whose plan and records the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccTableActivityTest {

    private Application app;
    /**
     * Derived from the store's user id in setUp, so each run's child follows its fresh user; read
     * by both tests.
     */
    private long childId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The nanoTime remainder varies the phone number between runs, so each setUp registers its
        // own user.
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        // The store is given the upper-case MD5 hex of secret1, while the login below sends the
        // plain secret1.
        Store.User user = backend.store().addUser(phone, BackendServer.md5Hex("secret1").toUpperCase(Locale.ROOT), 0);
        JsonObject child = new JsonObject();
        // Offsetting by 30000 ties the child id to the user; for example, user id 12 gives child
        // 30012.
        childId = 30000 + user.id;
        child.addProperty("id", childId);
        child.addProperty("userId", user.id);
        child.addProperty("name", "小明");
        // A birthday of today makes the plan's first doses the birth doses that the plan-tab test
        // looks for.
        child.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        child.addProperty("dataType", 1);
        // The store is locked while this user's child list changes, because the backend answers on
        // other threads.
        synchronized (backend.store()) {
            user.children.add(child);
        }
        boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "secret1", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void v, boolean fromCache) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // setUp returns only after the login callback has fired, so every test starts signed in.
        waitFor(() -> done[0]);
    }

    @Test
    public void planTabShowsTheBirthDoses() throws Exception {
        // Type1 opens the book on the side whose birth vaccines this test checks.
        VaccineRouter.openVaccineTableType1(app, childId, false);
        VaccTableActivity activity = open();
        waitFor(() -> AppHost.describe(activity).contains("卡介苗"));
        assertTrue(AppHost.describe(activity).contains("乙肝疫苗"));
    }

    @Test
    public void inoculationRecordedInTheDialogIsListed() throws Exception {
        // Type0 opens the record side, where the vaccine_record_add button lives.
        VaccineRouter.openVaccineTableType0(app, childId, false);
        VaccTableActivity activity = open();
        // The add button may be absent or hidden until loading finishes, so both conditions are
        // checked before clicking.
        waitFor(() -> activity.findViewById(R.id.vaccine_record_add) != null && activity.findViewById(R.id.vaccine_record_add).isShown());
        activity.findViewById(R.id.vaccine_record_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's vaccine choices fill in after it shows; 卡介苗 appearing means they are
        // present.
        waitFor(() -> dialogShows(dialog, "卡介苗"));
        // Clicking akj in the dialog submits its choice, after which the list around the add
        // button must show 乙肝疫苗.
        dialog.findViewById(R.id.akj).performClick();
        // Only the add button's parent is described, so the text has to appear in that section
        // rather than anywhere in the activity.
        waitFor(() -> describe((android.view.View) activity.findViewById(R.id.vaccine_record_add).getParent()).contains("乙肝疫苗"));
        BackendServer backend = AppHost.backend();
        // Exactly one log line for the child shows that the dialog sent a single record.
        assertEquals(1, backend.store().log().stream().filter(l -> l.startsWith("child " + childId + ": ")).count());
    }

    private VaccTableActivity open() {
        // getNextStartedActivity consumes the intent the router fired; the class check fails if
        // the route led anywhere else.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VaccTableActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tests wait on them.
        return Robolectric.buildActivity(VaccTableActivity.class, intent).setup().get();
    }

    private static boolean dialogShows(Dialog dialog, String text) {
        // A dialog without a window cannot show anything yet, so it counts as not showing the
        // text.
        return dialog.getWindow() != null && describe(dialog.getWindow().getDecorView()).contains(text);
    }

    /**
     * Collects text depth-first in child order, one line per TextView; buttons are TextViews too,
     * so their labels are included.
     */
    private static String describe(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 rounds with 25 ms sleeps give roughly 15 seconds, plus the time the idles take,
        // before the AssertionError.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
