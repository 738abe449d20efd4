/*
 * Exercises InformedConsentActivity and ICSignaturePadActivity. signedInWithHospital prepares the
 * consent tests alike: it signs in an account whose child is in region 5, adds a hospital with
 * consent switched on and publishes two consent templates for it, and openConsent then starts the
 * choose-vaccine step through InformedConsentRouter. Tests poll with waitFor while requests and
 * the main looper run, then check views, AppHost.describe text and the backend's request log. The
 * full signing test drives the web pages, the sign notice dialog, the signature pad and the face
 * photo by hand, answering the activity's requests with receiveResult in the order it made them.
 */
package com.evrodor.module.paper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.consent.sign.VaccineConsentApi;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.InformedConsentRouter;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.paper.tracking.PaperImageCache;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;
import server.Store;

/**
 * Informed consent: the choose-vaccine step lists the hospital's vaccines that have a template, a
 * signed consent is shown on the finish page, and the signature pad hands back what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
public class InformedConsentActivityTest {

    /** Signs in an account with the child (region 5); returns the hospital (consent open) id. */
    private static long signedInWithHospital(BackendServer backend, String phone, long childId, String hospitalCode) throws Exception {
        AppHost.registerRoutes();
        // The stored password is the uppercase MD5 hex of 123456, the same plain password later
        // passed to loginWithPhone.
        Store.User user = backend.store().addUser(phone, BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", childId);
        child.addProperty("name", "Xiaoyu");
        child.addProperty("gender", 2);
        child.addProperty("birthday", "2025-03-04 00:00:00");
        child.addProperty("regionId", 5);
        // The child is added to the user before signing in, so it is in place when the login
        // request is answered.
        user.children.add(child);
        // A one-element array lets the anonymous callback set a flag the waitFor lambda reads,
        // since captured locals must be effectively final.
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "123456", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean fromCache) {
                signedIn[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed sign-in throws an AssertionError from the callback instead of leaving
                // waitFor to time out.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> signedIn[0]);
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Dongcheng POV");
        hospital.addProperty("code", hospitalCode);
        hospital.addProperty("regionId", 5);
        JsonObject setting = new JsonObject();
        // opInfoConsent 1 switches consent on; the hospital added in
        // hospitalWithoutConsentShowsTheNotOpenPage has no setting object at all.
        setting.addProperty("opInfoConsent", 1);
        hospital.add("setting", setting);
        long hospitalId = backend.hospitals.addHospital(hospital);
        // Two templates, vaccines 0201 and 1101, which is why the choose step is expected to
        // recommend exactly 2.
        backend.paper.publishTemplate(hospitalCode, "0201", "HepB vaccine", "HepB", 1);
        backend.paper.publishTemplate(hospitalCode, "1101", "VAR vaccine", "VAR", 2);
        return hospitalId;
    }

    private static Activity openConsent(long childId, long hospitalId) {
        Application app = RuntimeEnvironment.getApplication();
        // The router only queues an intent on the application; getNextStartedActivity takes it and
        // Robolectric builds and sets up the activity from it.
        InformedConsentRouter.openChooseVaccine(app, childId, hospitalId, true);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(InformedConsentActivity.class, intent).setup().get();
    }

    @Test
    public void chooseVaccineStepRecommendsTheHospitalsTemplates() throws Exception {
        BackendServer backend = AppHost.backend();
        long hospitalId = signedInWithHospital(backend, "13800000161", 32, "HIC161");

        Activity activity = openConsent(32, hospitalId);
        // recommendedCount is -1 until the list exists, so this wait also covers the step's page
        // being inflated.
        waitFor(() -> recommendedCount(activity) == 2);

        assertEquals(2, recommendedCount(activity));
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Dongcheng POV"));
        // Success is read from the backend log, where each request is recorded with its path, an
        // arrow and its result code.
        assertTrue(backend.store().log().contains("/vcc/paper/getVccAndManufacturerInfo -> 00000"));
    }

    @Test
    public void signedConsentIsShownOnTheFinishPage() throws Exception {
        BackendServer backend = AppHost.backend();
        long hospitalId = signedInWithHospital(backend, "13800000162", 31, "HIC162");
        Long[] signId = new Long[1];
        // A consent for vaccine 1101 at hospital HIC162 is stored through the API before the
        // activity opens; the finish page is then expected to name VAR vaccine (1101) and not HepB
        // vaccine (0201).
        VaccineConsentApi.uploadSignData(null, 31, "Xiaoyu", 0, "1101", "", "paper/img/face", "paper/img/sign",
                "HIC162", null, "{}", new TypedApiCallback<Long>() {
                    @Override
                    public void onSuccess(ApiResponse<Long> response) {
                        signId[0] = response.getData();
                    }

                    @Override
                    public void onError(ApiException e) {
                        throw new AssertionError(e.getDetail());
                    }
                });
        waitFor(() -> signId[0] != null);

        Activity activity = openConsent(31, hospitalId);
        waitFor(() -> AppHost.describe(activity).contains("VAR vaccine"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("Dongcheng POV"));
        assertTrue(shown, shown.contains("Xiaoyu"));
        assertFalse(shown, shown.contains("HepB vaccine"));
    }

    /**
     * Choose a vaccine, read its paper and the consent, sign, take the face photo (the camera's
     * picture is what the face screen leaves in PaperImageCache): the signature and the photo are
     * uploaded to the upload server, the signed data is stored and the finish page shows.
     */
    @Test
    public void signingAConsentStoresItAndShowsTheFinishPage() throws Exception {
        BackendServer backend = AppHost.backend();
        long hospitalId = signedInWithHospital(backend, "13800000164", 34, "HIC164");
        JsonObject paper = new JsonObject();
        paper.addProperty("vccId", "0201");
        paper.addProperty("paperInformedUrl", backend.baseUrl() + "/app-page/paper/0201.html");
        backend.vaccines.addVaccineDetail(paper);
        backend.store().putPage("app-page/precheck/5.html", "<html><body>Consent</body></html>");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PaperImageCache.clearAll();
        // Log entries before this index come from sign-in and setup; the final assertions look
        // only at what follows.
        int seen = backend.store().log().size();
        Activity activity = openConsent(34, hospitalId);
        waitFor(() -> recommendedCount(activity) == 2);
        RecyclerView recommended = activity.findViewById(R.id.a4a);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt(0)
        // needs layOut first.
        layOut(recommended);
        recommended.getChildAt(0).performClick();
        activity.findViewById(R.id.gd).performClick();

        // the vaccine's paper, then the consent: each is read once its page has loaded
        String[] url = new String[2];
        // Two pages in turn: url[1] keeps the previous page's address and the wait ends only when
        // loadedPage reports a different http address, so the second pass cannot reuse the first
        // page; arrays are used because the lambda assigns to them.
        for (int page = 0; page < 2; page++) {
            url[1] = url[0];
            waitFor(() -> (url[0] = loadedPage(activity)) != null && !url[0].equals(url[1]));
            MWebView web = activity.findViewById(R.id.ap8);
            // Robolectric's web view loads no page itself, so onPageFinished is called on its
            // client by hand before R.id.a10 is clicked.
            Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url[0]);
            activity.findViewById(R.id.a10).performClick();
        }
        // the page's health check gets no answer from a page without script: the sign notice follows
        // (other dialogs, such as a request's loading dialog, may have come after it)
        View[] ok = new View[1];
        waitFor(() -> {
            // Each poll also moves the main looper's clock 100 ms, so work posted with a delay,
            // such as a dialog shown later, can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // getShownDialogs also returns dialogs already dismissed, hence the isShowing check;
            // the first showing dialog holding a view with the wanted text is used.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && (ok[0] = AppHost.withText(dialog.getWindow().getDecorView(), "确定")) != null) {
                    return true;
                }
            }
            return false;
        });
        ok[0].performClick();

        // peek leaves the pad's request queued, so getNextStartedActivityForResult below still
        // takes it as the request the first result answers.
        Activity pad = Robolectric.buildActivity(ICSignaturePadActivity.class, Shadows.shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
        draw(pad.findViewById(R.id.ad9));
        pad.findViewById(R.id.a2e).performClick();
        // RESULT_OK with an empty Intent is enough, since the pad keeps what was drawn in
        // PaperImageCache, as signaturePadReturnsTheDrawnSignatureAndRefusesAnEmptyPad shows.
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The photo must be in PaperImageCache before the second request is answered, because that
        // answer too carries only an empty Intent.
        PaperImageCache.setPhoto(Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> {
            // 600 ms of looper clock per poll lets the uploads and the finish step, posted with
            // delays, run.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            return activity.findViewById(R.id.os).isShown();
        });

        assertTrue(AppHost.describe(activity), activity.findViewById(R.id.os).isShown());
        assertTrue(AppHost.describe(activity), AppHost.describe(activity).contains("Xiaoyu(女)"));
        String log = backend.store().log().subList(seen, backend.store().log().size()).toString();
        assertTrue(log, log.contains("/vcc/paper/uploadSignData -> 00000"));
        // split on the upload text gives one more piece than there are matches: a log with the
        // signature and the photo uploaded splits into 3 pieces, and 3 − 1 = 2.
        assertEquals(log, 2, log.split("file paper/img/").length - 1);
    }

    /**
     * The page the sign step's web view has loaded, once the step and its list have made it (before
     * a page's address comes, the list's one row empties its page with a script).
     */
    private static String loadedPage(Activity activity) {
        // R.id.ta is absent until the sign step has been made; returning null keeps waitFor
        // polling.
        View content = activity.findViewById(R.id.ta);
        if (content == null) {
            return null;
        }
        layOut(content);
        MWebView web = activity.findViewById(R.id.ap8);
        String url = web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
        // Only http addresses count, so the script the list's row loads first to empty its page is
        // ignored.
        return url == null || !url.startsWith("http") ? null : url;
    }

    private static void layOut(View view) {
        // A fixed 480×800 pixel size with EXACTLY specs lets the view create and place its
        // children without a real window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A stroke on the signature pad. */
    private static void draw(View pad) {
        // The pad gets a 400×200 area so all three touch points fall inside it.
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        // One gesture sharing downTime t: down at (20,20), move at t+10 to (120,80), up at t+20 at
        // (200,100).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 100, 0));
    }

    @Test
    public void hospitalWithoutConsentShowsTheNotOpenPage() throws Exception {
        BackendServer backend = AppHost.backend();
        // The open hospital's id is not used; the call is here for the sign-in, the child and the
        // templates.
        signedInWithHospital(backend, "13800000176", 33, "HIC176");
        JsonObject closed = new JsonObject();
        closed.addProperty("name", "Xicheng POV");
        closed.addProperty("code", "HIC176B");
        closed.addProperty("regionId", 5);
        // No setting object here, so no opInfoConsent for this hospital.
        long closedId = backend.hospitals.addHospital(closed);

        Activity activity = openConsent(33, closedId);
        waitFor(() -> activity.findViewById(R.id.a1v).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.a1v).getVisibility());
        assertTrue(activity.findViewById(R.id.i_).getVisibility() != View.VISIBLE);
    }

    @Test
    public void signaturePadReturnsTheDrawnSignatureAndRefusesAnEmptyPad() throws Exception {
        // The cache is cleared first so a signature left by another test cannot break the
        // assertNull below, and again at the end.
        PaperImageCache.clearAll();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Built straight from an Intent carrying the code extra, without the router or a sign-in.
        Intent intent = new Intent(app, ICSignaturePadActivity.class).putExtra("code", "HIC163");
        Activity activity = Robolectric.buildActivity(ICSignaturePadActivity.class, intent).setup().get();

        // Clicking R.id.a2e with nothing drawn must only show the toast: the pad stays open and no
        // signature is cached.
        activity.findViewById(R.id.a2e).performClick();
        assertEquals("请输入签名~", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(PaperImageCache.getSignature());

        draw(activity.findViewById(R.id.ad9));
        activity.findViewById(R.id.a2e).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertNotNull(PaperImageCache.getSignature());
        PaperImageCache.clearAll();
    }

    /** How many vaccines the choose step's recommended list holds (its page is inflated when first shown). */
    private static int recommendedCount(Activity activity) {
        androidx.recyclerview.widget.RecyclerView recommended = activity.findViewById(R.id.a4a);
        // -1 when the list or its adapter does not exist yet, so a wait for a count cannot mistake
        // a missing list for an empty one.
        return recommended == null || recommended.getAdapter() == null ? -1 : recommended.getAdapter().getItemCount();
    }

    /**
     * Same polling as in the mother tests: up to 600 tries 25 ms apart with the main looper idled
     * between them, ending silently on timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
