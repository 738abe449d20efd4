/*
 * Commits one inoculation report through FeedbackApi for a ChildAccount child and opens the
 * account's feedback list. It waits until the report's vaccine name shows, then checks the child's
 * name too. Clicking the list's first row must start FeedbackDetailActivity with the committed
 * report's id as the "id" extra.
 */
package com.evrodor.module.inoculation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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

/** The account's inoculation feedback list (VaccineFeedbackRouter.openVaccineFeedbackList) and the detail a row opens. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListActivityTest {

    @Test
    public void reportedFeedbackIsListedAndOpensItsDetail() throws Exception {
        ChildAccount account = new ChildAccount("小南", "2025-04-01");
        account.child.addProperty("hospitalId", 7);
        FeedbackVaccine vaccine = new FeedbackVaccine();
        vaccine.vccId = "0301";
        vaccine.vccName = "脊灰疫苗";
        // This holds the id the commit returns. It stays null until onSuccess runs, which the wait
        // below relies on.
        Long[] id = new Long[1];
        FeedbackApi.commitInoculation(null, null, account.childId, 7L, null, 1, "小南", "2025-04-01", 1, 0, 0,
                "2025-06-01", Collections.singletonList(vaccine), "接种部位红肿", null, new TypedApiCallback<Long>() {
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

        VaccineFeedbackRouter.openVaccineFeedbackList(RuntimeEnvironment.getApplication(), false);
        FeedbackListActivity activity = ChildAccount.started(FeedbackListActivity.class);
        // The list fills asynchronously, so the test polls for the vaccine name before reading the
        // screen or its rows.
        ChildAccount.waitFor(() -> AppHost.describe(activity).contains("脊灰疫苗"));
        assertTrue(AppHost.describe(activity).contains("小南"));

        // getChildAt(0) is the first row the RecyclerView has laid out; the wait above ensures the
        // list has content before the click.
        RecyclerView list = activity.findViewById(R.id.xn);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A default of -1 makes a missing "id" extra fail, since the committed id is compared as a
        // long.
        assertEquals((long) id[0], detail.getLongExtra("id", -1));
    }
}
