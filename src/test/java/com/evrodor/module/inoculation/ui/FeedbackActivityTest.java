/*
 * Opens the feedback screen for a ChildAccount child in two states. With no hospitalId, the screen
 * must ask for a vaccination unit. With a report committed first through FeedbackApi, the screen
 * must show the report's vaccine and inoculation date, and a click must start
 * AppendFeedbackActivity carrying that report's id. ChildAccount.started builds the activity the
 * router launched, and ChildAccount.waitFor polls until the asynchronous load has shown the
 * expected text.
 */
package com.evrodor.module.inoculation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.vo.FeedbackVaccine;
import com.evrodor.module.base.route.VaccineFeedbackRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The inoculation feedback screen (VaccineFeedbackRouter.openVaccineFeedback) by the child's feedback state. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void childWithoutVaccinationUnitIsAskedToSetOne() throws Exception {
        // The child's JSON gets no hospitalId, which is the state that makes the screen ask
        // "请设置接种单位".
        ChildAccount account = new ChildAccount("小北", "2025-06-01");
        VaccineFeedbackRouter.openVaccineFeedback(RuntimeEnvironment.getApplication(), account.childId, false);
        FeedbackActivity activity = ChildAccount.started(FeedbackActivity.class);

        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("请设置接种单位"));
    }

    @Test
    public void reportedInoculationShowsItsDetailAndCanBeAppended() throws Exception {
        ChildAccount account = new ChildAccount("小北", "2025-06-01");
        // hospitalId 7 is set on the child, and the commit below passes the same value 7L.
        account.child.addProperty("hospitalId", 7);
        FeedbackVaccine vaccine = new FeedbackVaccine();
        vaccine.vccId = "0101";
        vaccine.vccName = "乙肝疫苗";
        // This stays null until the commit succeeds. The test waits on it, then expects the same
        // id on the append intent.
        Long[] id = new Long[1];
        // The arguments are passed as they stand. The inoculation date "2025-07-01" and the
        // vaccine name "乙肝疫苗" are what the screen must later show.
        FeedbackApi.commitInoculation(null, null, account.childId, 7L, null, 1, "小北", "2025-06-01", 1, 0, 0,
                "2025-07-01", Collections.singletonList(vaccine), "接种后低烧半天", null, new TypedApiCallback<Long>() {
                    @Override
                    public void onSuccess(ApiResponse<Long> response) {
                        id[0] = response.getData();
                    }

                    @Override
                    public void onError(ApiException e) {
                        throw new AssertionError(e.getDetail());
                    }
                });
        ChildAccount.waitFor(() -> id[0] != null);

        VaccineFeedbackRouter.openVaccineFeedback(RuntimeEnvironment.getApplication(), account.childId, false);
        FeedbackActivity activity = ChildAccount.started(FeedbackActivity.class);
        // The wait uses the vaccine name because the detail arrives asynchronously; the date is
        // then checked on the same screen.
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("乙肝疫苗"));
        assertTrue(AppHost.describe(activity).contains("2025-07-01"));

        // Clicking gd must start AppendFeedbackActivity. The default of -1 makes a missing "id"
        // extra fail the comparison.
        activity.findViewById(R.id.gd).performClick();
        Intent append = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppendFeedbackActivity.class.getName(), append.getComponent().getClassName());
        assertEquals((long) id[0], append.getLongExtra("id", -1));
    }
}
