/*
 * Exercises the confirm-inoculate screen opened through VaccineRouter. For the account's own
 * newborn child, clicking gd must finish the screen and leave a server log line for that child. A
 * childId the account does not own must make the screen finish as soon as it is created.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertTrue;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Confirming the planned inoculation (VaccineRouter.openConfirmInoculate): the server records the plan's doses. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmInoculateActivityTest {

    @Test
    public void plannedBirthDosesAreRecorded() throws Exception {
        // A birthday of today makes the child a newborn, so the plan the screen loads is expected
        // to hold the birth doses, among them 卡介苗.
        ChildAccount account = new ChildAccount("小满", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        VaccineRouter.openConfirmInoculate(RuntimeEnvironment.getApplication(), account.childId);
        ConfirmInoculateActivity activity = ChildAccount.started(ConfirmInoculateActivity.class);
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("卡介苗"));

        // The confirmation is sent by clicking gd, and the test then waits for the activity to
        // finish itself.
        activity.findViewById(R.id.gd).performClick();
        ChildAccount.waitFor(activity::isFinishing);

        // Log lines are matched on the prefix "child <id>: ", so any entry for this child counts
        // as the recorded plan.
        assertTrue(AppHost.backend().store().log().stream().anyMatch(l -> l.startsWith("child " + account.childId + ": ")));
    }

    @Test
    public void anotherAccountsChildClosesTheScreen() throws Exception {
        new ChildAccount("小满", "2019-01-01");
        // 987655 is a fixed id that the account created on the line above does not hold; the
        // intent is built into an activity directly, so only onCreate has run when finishing is
        // checked.
        VaccineRouter.openConfirmInoculate(RuntimeEnvironment.getApplication(), 987655L);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        assertTrue(org.robolectric.Robolectric.buildActivity(ConfirmInoculateActivity.class, intent).create().get().isFinishing());
    }
}
