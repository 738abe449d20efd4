/*
 * Covers publishing a growth moment through the router's 5100 entry. Each test signs in, builds
 * PublishGrowRecordActivity from the intent the router started, types text, finds the submit
 * control by its visible label and clicks it. Success is judged by the add request in the backend
 * log after a remembered index, by the success toast, and by the next started activity being
 * GrowHomeActivity. The photo case also writes a real JPEG, hands it to the screen as a picked
 * photo, and follows the uploaded file's address into the grow home's image grid. The private
 * helpers search the view tree and poll the main looper.
 */
package com.evrodor.module.grow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.Store;

/** Publishing a growth moment (GrowRouter.openRecord 5100): the text is kept and the grow home opens. */
@RunWith(RobolectricTestRunner.class)
public class PublishGrowRecordActivityTest {

    @Test
    public void momentIsPublished() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The stored password is the uppercase MD5 hex of the plain password that loginWithPhone
        // sends below.
        Store.User user = backend.store().addUser("13800000071", BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 71);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        user.children.add(child);
        // A one-slot array lets the anonymous callback set a flag that the polling lambda can
        // read.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone("13800000071", "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed sign-in throws from the callback instead of only leaving the flag
                // unset, which waitFor would not report.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 5100, 71L, null, UrlBuilder.createWithPath("test"), true);
        Activity activity = Robolectric.buildActivity(PublishGrowRecordActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();

        int seen = backend.store().log().size();
        ((EditText) activity.findViewById(R.id.ze)).setText("first steps today");
        // The label's own TextView may have no click listener, so the loop climbs the parents
        // until it reaches one that does.
        View submit = withText(activity.getWindow().getDecorView(), "提交");
        while (!submit.hasOnClickListeners()) {
            submit = (View) submit.getParent();
        }
        submit.performClick();
        String added = "/growup/childGrowthLog/moment/add -> 00000";
        // Polls until the add request with result "00000" appears among the entries logged after
        // index seen.
        waitFor(() -> since(backend, seen).contains(added));

        // AppHost.describe(activity) is the failure message, so a missing request comes with the
        // screen's content.
        assertTrue(AppHost.describe(activity), since(backend, seen).contains(added));
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // After the success toast, the screen is expected to have started the grow home.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(GrowHomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A photo picked for the moment is uploaded; the grow home it opens shows the moment's photo from the address the upload is served at. */
    @Test
    public void pickedPhotoIsUploaded() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000072", 72L);
        Application app = RuntimeEnvironment.getApplication();
        GrowRouter.openRecord(app, 5100, 72L, null, UrlBuilder.createWithPath("test"), true);
        PublishGrowRecordActivity activity = Robolectric.buildActivity(PublishGrowRecordActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // A 64×48 bitmap compressed to JPEG at quality 90 gives the upload a real image file in
        // the app's cache directory.
        File photo = new File(app.getCacheDir(), "steps.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoItem picked = new PhotoItem();
        picked.path = photo.getPath();
        // Calls the screen's picked-photo handler directly with index 0 and a mutable list,
        // without going through a picker.
        activity.onPhotosPicked(0, new ArrayList<>(Collections.singletonList(picked)));
        ((EditText) activity.findViewById(R.id.ze)).setText("first steps in the park");
        View submit = withText(activity.getWindow().getDecorView(), "提交");
        while (!submit.hasOnClickListeners()) {
            submit = (View) submit.getParent();
        }
        submit.performClick();
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));

        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        Activity home = Robolectric.buildActivity(GrowHomeActivity.class, next).setup().get();
        RemoteImageView[] shown = new RemoteImageView[1];
        // The lambda stores what gridImage found in shown[0], so the found view is kept once the
        // wait ends.
        waitFor(() -> (shown[0] = gridImage(home.getWindow().getDecorView())) != null);
        assertNotNull("the moment's photo is shown in its grid", shown[0]);
        // imageUrl is read by reflection; it holds the address the grid image was given.
        String address = ReflectionHelpers.getField(shown[0], "imageUrl");
        assertTrue(address, address != null && address.startsWith(backend.baseUrl() + "/files/grow/"));
        // Cutting baseUrl + "/files/" off the address gives the key the backend stored the upload
        // under; for example baseUrl + "/files/grow/a.jpg" gives "grow/a.jpg".
        assertNotNull(address + " is the upload", backend.store().file(address.substring((backend.baseUrl() + "/files/").length())));
    }

    /** The first photo shown in a moment's image grid. */
    private static RemoteImageView gridImage(View view) {
        // Only a shown RemoteImageView whose direct parent is a GridImageView counts; the
        // depth-first search returns the first such view in child order.
        if (view instanceof RemoteImageView && view.getParent() instanceof GridImageView && view.isShown()) {
            return (RemoteImageView) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a view that is not
        // a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RemoteImageView found = gridImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first visible TextView whose text equals text, returning null
     * when none matches; only the view's own visibility flag is checked, not its ancestors'.
     */
    private static View withText(View view, String text) {
        // contentEquals compares with the CharSequence from getText, which need not be a String.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The entries the backend logged after the first seen ones, as a subList of the list that
     * store().log() returns.
     */
    private static List<String> since(BackendServer backend, int seen) {
        List<String> log = backend.store().log();
        return log.subList(seen, log.size());
    }

    /**
     * Polls the condition up to 600 times, sleeping 25 ms and idling the main looper between
     * tries, so about 15 seconds at most; on timeout it returns quietly and the caller's assertion
     * reports the failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
