/*
 * Drives WebActivity and its JavaScript bridge under Robolectric against the in-process backend
 * from AppHost. Pages open through WebNavigator.openUrl, and the intent it starts builds a real
 * WebActivity. The test then calls the page's `yeemiao` interface the way script would and reads
 * the app's reply from the last JavaScript the shadow WebView evaluated. The tests cover the
 * loaded url and xdm header, handing a session token only to the page that was opened, partner
 * sign-in behind a consent dialog, reporting listening time from the audio player, and the share
 * callback.
 */
package com.evrodor.module.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.YMJSInterface;
import com.evrodor.module.player.PlayService;
import com.evrodor.module.splash.ui.SplashActivity;
import com.evrodor.yeemiao.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.BackendServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsTheUrlItsIntentCarriesWithTheXdmHeader() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, "https://www.example.com/page?id=7");

        // setup() runs create, start and resume, so the page load has already been issued when the
        // view is read.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        MWebView webView = activity.findViewById(R.id.ap8);

        assertEquals("https://www.example.com/page?id=7", shadowOf(webView).getLastLoadedUrl());
        // The shadow keeps the headers passed with the last loadUrl call, so the xdm header must
        // go with the load itself.
        assertEquals("android", shadowOf(webView).getLastAdditionalHttpHeaders().get("xdm"));
    }

    @Test
    public void pageAskingForTheUserGetsATokenOfTheSignedInAccount() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = TestAccounts.signIn(backend, "13800000411");
        MWebView page = openPage("https://www.example.com/activity");

        // A bridge call names an action by a code such as "00002", passes a JSON argument and
        // names the page function to call back. The reply arrives later, which is why the test
        // waits for it.
        bridge(page).callNativeParmFunc("00002", "{}", "onUser");
        TestAccounts.waitFor(() -> answer(page, "onUser") != null);

        // The reply is JavaScript with the JSON escaped inside a string literal, so the pattern
        // matches backslash-quote around token. The captured token must map to a session of the
        // signed-in user in the backend store.
        Matcher token = Pattern.compile("\\\\\"token\\\\\":\\\\\"(\\w+)").matcher(String.valueOf(answer(page, "onUser")));
        assertTrue(answer(page, "onUser"), token.find());
        assertEquals(user.id, backend.store().session(token.group(1)).userId);
    }

    @Test
    public void pageReachedByALinkIsNotGivenTheUsersToken() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000414");
        MWebView page = openPage("https://www.example.com/activity");
        // Pushing another address onto the history makes the current page differ from the one
        // opened, and that page must not get the token.
        shadowOf(page).pushEntryToHistory("https://elsewhere.example/page");

        bridge(page).callNativeParmFunc("00002", "{}", "onUser");
        // No reply is expected, so there is nothing to wait for. Instead the test settles work
        // already queued before checking that none came.
        AppHost.settleEarlierWork();

        assertNull(answer(page, "onUser"), answer(page, "onUser"));
    }

    @Test
    public void partnerPageSignsInOnceTheUserConsentsAnOtherPageIsNotAuthorised() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000412");
        // Registers the partner platform by name and url prefix. The page opened next lies under
        // that prefix.
        backend.settings.addThirdPlatform("Tiny Shop", "https://shop.partner.example/");
        MWebView page = openPage("https://shop.partner.example/mall?id=3");

        // Code "20003" with an appKey asks for authorisation. The wait accepts either a consent
        // dialog or an immediate reply, so a wrong reply fails the next assertion with its text as
        // the message.
        bridge(page).callNativeParmFunc("20003", "{\"appKey\":\"shop\"}", "onAuth");
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() != null || answer(page, "onAuth") != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(answer(page, "onAuth"), consent != null && consent.isShowing());
        assertNotNull(AppHost.withText(consent.getWindow().getDecorView(), "Tiny Shop"));
        // Clicks the consent button, found by the text of R.string.l_. The reply must then carry
        // an authCode and state 1.
        AppHost.withText(consent.getWindow().getDecorView(), consent.getContext().getString(R.string.l_)).performClick();
        TestAccounts.waitFor(() -> answer(page, "onAuth") != null);
        assertTrue(answer(page, "onAuth"), answer(page, "onAuth").matches(".*\\\\\"authCode\\\\\":\\\\\"\\w+\\\\\".*\\\\\"state\\\\\":1.*"));

        MWebView other = openPage("https://www.example.com/elsewhere");
        // The same request from a page outside the partner's prefix is answered with state 3
        // alone.
        bridge(other).callNativeParmFunc("20003", "{\"appKey\":\"shop\"}", "onAuth");
        TestAccounts.waitFor(() -> answer(other, "onAuth") != null);
        assertEquals("javascript:onAuth(\"{\\\"state\\\":3}\");", answer(other, "onAuth"));
    }

    @Test
    public void pageReachedByALinkFromAPartnerPageIsNotAuthorised() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000415");
        backend.settings.addThirdPlatform("Tiny Shop", "https://shop.partner.example/");
        MWebView page = openPage("https://shop.partner.example/mall?id=3");
        // The partner page has moved to another address. The request is then judged by the current
        // entry and is answered with state 3.
        shadowOf(page).pushEntryToHistory("https://www.example.com/elsewhere");

        bridge(page).callNativeParmFunc("20003", "{\"appKey\":\"shop\"}", "onAuth");
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() != null || answer(page, "onAuth") != null);

        assertEquals("javascript:onAuth(\"{\\\"state\\\":3}\");", answer(page, "onAuth"));
    }

    @Test
    public void audioAPageStartedReportsItsListenedTimeWhenItEnds() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        Store.User user = TestAccounts.signIn(backend, "13800000413");
        // the splash binds the player's service; a device's active network has a name, Robolectric's none
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "WIFI");
        AppHost.serveBindings(PlayService.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MWebView page = openPage("https://www.example.com/lesson");

        // The play request carries the media url, id and extra. The wait only confirms that the
        // app answered it.
        bridge(page).callNativeParmFunc("30002", "{\"autoplay\":1,\"media\":{\"url\":\"https://media.example/a.mp3\",\"id\":7,\"extra\":\"lesson-7\"}}", "onPlay");
        TestAccounts.waitFor(() -> answer(page, "onPlay") != null);
        // what the decoder reports: the media is prepared, plays from 1 s to 61 s, and ends
        GSYVideoView player = (GSYVideoView) GSYVideoManager.instance().listener();
        // The player registered as the manager's listener receives the decoder callbacks directly.
        // Its progress listener is a private field, so it is read by reflection.
        player.onPrepared();
        GSYVideoProgressListener progress = ReflectionHelpers.getField(player, "mGSYVideoProgressListener");
        // The arguments are percent, secondary progress, position in ms and duration in ms.
        // Playback moves from 1000 ms to 61000 ms of a 120000 ms track.
        progress.onProgress(1, 0, 1000, 120000);
        progress.onProgress(51, 0, 61000, 120000);
        player.onAutoCompletion();
        TestAccounts.waitFor(() -> user.uploadInfo.size() > 0);
        // Work queued after the first upload is settled, so a second, duplicate upload would show
        // up in the size check.
        AppHost.settleEarlierWork();

        // Exactly one upload is expected, holding secs 60, which is 61000 − 1000 ms of listened
        // time.
        assertTrue(String.valueOf(user.uploadInfo), user.uploadInfo.size() == 1
                && user.uploadInfo.get(0).getAsJsonObject().get("uploadInfo").getAsString().contains("\"secs\":60"));
        // The R.string.oi toast must not have been shown during the run.
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.oi)));
    }

    @Test
    public void pageSharingItsLinkIsToldTheShareWasDone() throws Exception {
        AppHost.backend();
        AppHost.registerRoutes();
        MWebView page = openPage("https://www.example.com/article");
        Activity web = (Activity) page.getContext();
        // Clears the activities started while the page loaded, so the next one read is the one the
        // share request starts.
        shadowOf(web).clearNextStartedActivities();

        bridge(page).callNativeParmFunc("00017", "{\"link\":\"https://www.example.com/article\",\"title\":\"Article\"}", "onShare");
        // The share request starts an activity for a result. Its intent is used to build a real
        // ShareActivity.
        TestAccounts.waitFor(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(web).getNextStartedActivityForResult().intent;
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        share.findViewById(R.id.acm).performClick();
        // Hands ShareActivity's result code and data back to the web screen, as the framework does
        // when the started activity finishes.
        shadowOf(web).receiveResult(started, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        String[] answer = new String[1];
        // The one-element array lets the lambda keep the matching reply. The reply must report
        // platform 21 after the acm option was clicked.
        TestAccounts.waitFor(() -> (answer[0] = answer(page, "onShare")) != null);

        assertTrue(answer[0], answer[0].contains("\\\"platform\\\":21"));
    }

    /** The web screen that WebNavigator opens for the url, and its page. */
    private static MWebView openPage(String url) {
        // openUrl only starts an activity. The intent it started is taken from the application
        // shadow and built into a WebActivity whose ap8 view is the page.
        WebNavigator.openUrl(RuntimeEnvironment.getApplication(), url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get().findViewById(R.id.ap8);
    }

    /** The `yeemiao` interface that the page's script calls. */
    private static YMJSInterface bridge(MWebView page) {
        return (YMJSInterface) shadowOf(page).getJavascriptInterface("yeemiao");
    }

    /** The app's last call of the page's function, or null. */
    private static String answer(MWebView page, String function) {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // Only the latest evaluated script counts, so a later call to another function hides an
        // earlier reply.
        return js != null && js.startsWith("javascript:" + function + "(") ? js : null;
    }
}
