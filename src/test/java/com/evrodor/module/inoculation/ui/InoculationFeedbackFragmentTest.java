/*
 * Adds a hospital to the backend and points the child's record at it. It reloads the child through
 * UserService so the app holds the new hospitalId, then opens the feedback form. A first submit
 * with nothing chosen must toast "请选择接种疫苗". The test then picks a vaccine from the dialog, taps
 * three form options, submits, and waits for "反馈成功!". Finally it builds the started
 * FeedbackDetailActivity and waits for the vaccine with its dose text.
 */
package com.evrodor.module.inoculation.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.service.PendingRequest;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.base.route.VaccineFeedbackRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reporting an inoculation through the feedback form (VaccineFeedbackRouter.openVaccineFeedback for
 * a child with a vaccination hospital and no report yet): the vaccine is picked from the hospital's
 * plan, the reactions chosen, and the report opens in its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InoculationFeedbackFragmentTest {

    @Test
    public void reportFilledInTheFormIsSubmitted() throws Exception {
        ChildAccount account = new ChildAccount("小南", "2025-06-01");
        JsonObject h = new JsonObject();
        h.addProperty("name", "Elm Road Clinic");
        h.addProperty("regionId", 330102L);
        // addHospital returns the new hospital's id, which becomes the child's hospitalId.
        long hospital = account.backend.hospitals.addHospital(h);
        // The child's JSON is changed while holding the store's monitor, so the change does not
        // interleave with backend code that synchronizes on the same store.
        synchronized (account.backend.store()) {
            account.child.addProperty("hospitalId", hospital);
        }
        boolean[] loaded = new boolean[1];
        // loadChild fetches the child again, so the app's copy includes hospitalId before the form
        // opens.
        UserService.getInstance().loadChild(account.childId, new PendingRequest.Callback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                loaded[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        ChildAccount.waitFor(() -> loaded[0]);

        VaccineFeedbackRouter.openVaccineFeedback(RuntimeEnvironment.getApplication(), account.childId, false);
        FeedbackActivity activity = ChildAccount.started(FeedbackActivity.class);
        // The form's views appear only after loading, so the test waits for aee to exist before
        // taking it as the submit view.
        ChildAccount.waitFor(() -> activity.findViewById(R.id.aee) != null);
        View submit = activity.findViewById(R.id.aee);
        // This first submit has no vaccine chosen. The toast is read right away because the check
        // produces it during the click.
        submit.performClick();
        assertEquals("请选择接种疫苗", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.i4).performClick();
        // The picker dialog opens asynchronously, so the wait needs both the dialog and its jm row
        // before clicking.
        ChildAccount.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.jm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.jm).performClick();
        // These three clicks choose the reaction options before the second submit.
        activity.findViewById(R.id.aez).performClick();
        activity.findViewById(R.id.s8).performClick();
        activity.findViewById(R.id.vt).performClick();
        submit.performClick();
        // Comparing with "反馈成功!".equals(...) tolerates a null toast text while polling.
        ChildAccount.waitFor(() -> "反馈成功!".equals(ShadowToast.getTextOfLatestToast()));

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen loads asynchronously, so the wait looks for the vaccine name with its
        // dose text.
        FeedbackDetailActivity shown = Robolectric.buildActivity(FeedbackDetailActivity.class, detail).setup().get();
        ChildAccount.waitFor(() -> AppHost.describe(shown).contains("乙肝疫苗(第1剂/共3剂)"));
    }
}
