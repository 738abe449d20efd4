/*
 * Drives the child picker end to end under Robolectric. It signs in an account that has one child
 * on the in-process backend, then starts the picker through the router from a bare host activity.
 * It waits for the list to bind a clickable row tied to a Child, taps that row, and checks the
 * result code and extras the picker finishes with.
 */
package com.evrodor.module.assessment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import server.BackendServer;

/**
 * Choosing the child to assess (AssessmentRouter.openChildList, as an assessment's detail opens it):
 * the account's children are listed, and the one tapped goes back with its age in months.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentChildListActivityTest {

    @Test
    public void tappedChildGoesBackWithItsAge() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140091", 1214091L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AssessmentRouter.openChildList(host, 7, 1, "语言");
        // The picker is started for a result, so its intent is taken from the host's pending
        // for-result starts; a plain start would leave forResult null and break the next line.
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(host).getNextStartedActivityForResult();
        Activity activity = Robolectric.buildActivity(AssessmentChildListActivity.class, forResult.intent).setup().get();
        View list = activity.findViewById(R.id.xn);
        View[] row = new View[1];
        // Robolectric does not lay views out by itself, so each poll measures and lays the list
        // out at 1080x1920 to make its adapter bind rows, then searches them; waitFor repeats this
        // until a row turns up.
        TestAccounts.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return (row[0] = childRow(list)) != null;
        });
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Bao"));

        row[0].performClick();
        // The result is set as the picker closes after the click's callbacks, so it is read only
        // once the activity reports that it is finishing.
        TestAccounts.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(1214091L, Shadows.shadowOf(activity).getResultIntent().getLongExtra("childId", -1));
        // the child (TestAccounts) was born on 2026-01-01
        long months = ChronoUnit.MONTHS.between(LocalDate.of(2026, 1, 1), LocalDate.now());
        assertEquals(months, Shadows.shadowOf(activity).getResultIntent().getIntExtra("state", -1));
    }

    /**
     * Depth-first search for the first view whose tag is a Child and that also has a click
     * listener, so headers and unbound views are passed over; it returns null until such a row is
     * bound, which keeps waitFor polling.
     */
    private static View childRow(View view) {
        if (view.getTag() instanceof Child && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = childRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
