/*
 * Drives the circle screens end to end against the in-process backend. Each test signs in a fresh
 * account and seeds categories, topics or posts. It opens a screen through CircleRouter or a
 * screen's own start method, then polls until the view shows the backend's data. Results are
 * checked both on screen, through AppHost.describe, and in the backend store's log, whose lines
 * name the request path and result code. Screens are built from the intent the previous step
 * started, and a shared settle after every test lets late replies land before the next one.
 */
package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import server.BackendServer;
import server.ForumEndpoints;

/**
 * The circle (forum), reached through CircleRouter and the screens' own starts: the home shows the
 * categories, a post published from the publish screen is stored and its category list loads, the
 * topic list and a topic's detail show the topic, and a post can be reported.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

    /** Replies still on their way (a list loading after its test's last check) reach their screens before the next test. */
    @After
    public void settle() throws Exception {
        AppHost.settleEarlierWork();
    }

    private static void signIn(BackendServer backend, String phone) throws Exception {
        // Every test signs in through here, so routes are registered once per test before any
        // screen is opened.
        AppHost.registerRoutes();
        // The store keeps the uppercase MD5 hex of the password, matching the plain password the
        // login sends.
        backend.store().addUser(phone, BackendServer.md5Hex("123456").toUpperCase(), 0);
        boolean[] signedIn = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "123456", new ResultCallback<Void>() {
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
    }

    private static long category(BackendServer backend, String name) {
        JsonObject category = new JsonObject();
        category.addProperty("name", name);
        // The code is derived from the name, so two categories with the same name in one test
        // would share a code.
        category.addProperty("code", "c-" + name);
        return backend.forum.addCategory(ForumEndpoints.CATEGORIES_FORUM, null, category);
    }

    private static Activity next(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        // CircleRouter is called with the application, so its intents are queued on the
        // application's shadow rather than on an activity's.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The publish screen as the circle's publish button starts it, from a screen of the app. */
    private static PublishCircleActivity openPublish(long categoryId, String categoryName) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublishCircleActivity.start(host, categoryId);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        PublishCircleActivity publish = Robolectric.buildActivity(PublishCircleActivity.class, intent).setup().get();
        // The category name in gz shows only once the publish screen has loaded its category, so
        // the caller gets a ready screen.
        waitFor(() -> categoryName.contentEquals(((TextView) publish.findViewById(R.id.gz)).getText()));
        return publish;
    }

    @Test
    public void homeShowsTheForumCategories() throws Exception {
        BackendServer backend = AppHost.backend();
        signIn(backend, "13800000171");
        category(backend, "Sleep talk");

        CircleRouter.openHome(RuntimeEnvironment.getApplication(), true);
        Activity home = next(JLQHomeActivity.class);
        waitFor(() -> AppHost.describe(home).contains("Sleep talk"));

        assertTrue(AppHost.describe(home), AppHost.describe(home).contains("Sleep talk"));
    }

    @Test
    public void publishedPostIsStoredAndItsCategoryListLoads() throws Exception {
        BackendServer backend = AppHost.backend();
        signIn(backend, "13800000172");
        long categoryId = category(backend, "Feeding");
        // The shared ForumManager keeps a current topic id across tests; setting it to 0 keeps
        // this publish independent of earlier tests.
        ForumManager.getInstance().setCurrentTopicId(0);

        PublishCircleActivity publish = openPublish(categoryId, "Feeding");
        ((TextView) publish.findViewById(R.id.zf)).setText("Night feeds");
        ((TextView) publish.findViewById(R.id.ze)).setText("How many night feeds at four months?");
        // Counting exact success lines before and after isolates this submit from posts made
        // earlier in the same run.
        int before = count(backend, "/forum/content/addSubject -> 00000");
        publish.submit(new View(publish));
        waitFor(() -> count(backend, "/forum/content/addSubject -> 00000") > before);
        assertTrue(count(backend, "/forum/content/addSubject -> 00000") > before);

        // The store logs the new post with the poster's user id at the end, so a prefix and suffix
        // match ties it to this account.
        assertTrue(hasLine(backend, "forum post ", " by account " + AccountManager.getInstance().getUser().getUserId()));

        int lists = count(backend, "/forum/content/getCategorySubjectList -> 00000");
        CircleRouter.openList(RuntimeEnvironment.getApplication(), categoryId, "Feeding", 1, true);
        Activity list = next(JLQListActivity.class);
        // the list shows the reply: the post just published
        waitFor(() -> AppHost.describe(list).contains("Night feeds"));
        assertTrue(AppHost.describe(list), AppHost.describe(list).contains("Feeding") && AppHost.describe(list).contains("Night feeds"));
        // The list must have fetched from the backend again, not only shown data it already had.
        assertTrue(count(backend, "/forum/content/getCategorySubjectList -> 00000") > lists);
    }

    @Test
    public void secondPostWithinThirtySecondsIsRefused() throws Exception {
        BackendServer backend = AppHost.backend();
        signIn(backend, "13800000173");
        long categoryId = category(backend, "Teething");
        ForumManager.getInstance().setCurrentTopicId(0);
        PublishCircleActivity publish = openPublish(categoryId, "Teething");
        ((TextView) publish.findViewById(R.id.ze)).setText("First tooth at five months, is that early?");
        int before = count(backend, "/forum/content/addSubject -> 00000");
        publish.submit(new View(publish));
        // the app keeps the post's time when its reply comes back, and says so
        waitFor(() -> publish.getString(R.string.n3).equals(ShadowToast.getTextOfLatestToast()));
        int posts = count(backend, "/forum/content/addSubject -> 00000");

        PublishCircleActivity again = openPublish(categoryId, "Teething");
        ((TextView) again.findViewById(R.id.ze)).setText("And the second one a week later.");
        again.submit(new View(again));
        // The refusal comes from the app, with no request sent, so idling the main looper once is
        // enough to see its toast.
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowToast.getTextOfLatestToast(), "两次发帖间隔不能少于30秒~".equals(ShadowToast.getTextOfLatestToast()));
        // The pause gives a request that was sent anyway time to reach the store before the count
        // is compared.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertTrue(count(backend, "/forum/content/addSubject -> 00000") == posts);
    }

    @Test
    public void topicListAndTopicDetailShowTheTopic() throws Exception {
        BackendServer backend = AppHost.backend();
        signIn(backend, "13800000174");
        JsonObject topic = new JsonObject();
        topic.addProperty("name", "Weaning stories");
        topic.addProperty("type", ForumEndpoints.TOPIC_CIRCLE);
        // The topic type marks it as a circle topic, so the circle topic list includes it.
        long topicId = backend.forum.addTopic(topic);

        CircleRouter.openTopicList(RuntimeEnvironment.getApplication(), true);
        Activity list = next(JLQTopicListActivity.class);
        waitFor(() -> AppHost.describe(list).contains("Weaning stories"));
        assertTrue(AppHost.describe(list), AppHost.describe(list).contains("Weaning stories"));

        CircleRouter.openTopicDetail(RuntimeEnvironment.getApplication(), topicId, UrlBuilder.create(), true);
        Activity detail = next(JLQTopicDetailActivity.class);
        waitFor(() -> AppHost.describe(detail).contains("Weaning stories"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Weaning stories"));
    }

    @Test
    public void refreshedCategoryListShowsItsTopicOnce() throws Exception {
        BackendServer backend = AppHost.backend();
        signIn(backend, "13800000178");
        long categoryId = category(backend, "Bath time");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Long[] postId = new Long[1];
        ForumApi.addSubject(host, "Warm water", "How warm should the bath be?", null, null, null, categoryId, null, null, null, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                postId[0] = response.getData();
            }
        });
        waitFor(() -> postId[0] != null);
        JsonObject topic = new JsonObject();
        topic.addProperty("name", "Bath songs");
        topic.addProperty("type", ForumEndpoints.TOPIC_CIRCLE);
        topic.addProperty("categoryId", categoryId);
        // The categoryId attaches the topic to this category's list.
        topic.addProperty("location", 1);
        backend.forum.addTopic(topic);

        CircleRouter.openList(RuntimeEnvironment.getApplication(), categoryId, "Bath time", 1, true);
        JLQListActivity list = (JLQListActivity) next(JLQListActivity.class);
        waitFor(() -> AppHost.describe(list).contains("Bath songs"));
        CircleTopicListFragment page = (CircleTopicListFragment) list.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CircleTopicListFragment).findFirst().get();
        // the list answers the pull to refresh before the category's topics do
        List<Object> shown = new ArrayList<>(page.adapter.getItems());
        // Holding the topic reply reproduces that order: the refreshed posts arrive first, then
        // the topics once the latch is counted down.
        CountDownLatch topics = backend.holdNextReply("forum/content/getSubjectTopicList");
        page.adapter.refresh();
        // Items are compared by identity, so this waits until every shown item is a new object
        // from the refresh, not one kept from the first load.
        waitFor(() -> !page.adapter.getItems().isEmpty() && page.adapter.getItems().stream().noneMatch(v -> shown.stream().anyMatch(o -> o == v)));
        topics.countDown();
        // Settling lets the released topic reply reach the list before the screen is read.
        AppHost.settleEarlierWork();

        String screen = AppHost.describe(list);
        // Split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
        // number of occurrences. A screen showing the title once splits into 2 parts, giving 1.
        assertEquals(screen, 1, screen.split("Bath songs", -1).length - 1);
    }

    @Test
    public void reportedPostIsStored() throws Exception {
        BackendServer backend = AppHost.backend();
        signIn(backend, "13800000175");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        Long[] postId = new Long[1];
        // The post has no category; only its id is needed to open the report screen.
        ForumApi.addSubject(host, "Buy now", "spam post", null, null, null, null, null, null, null, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                postId[0] = response.getData();
            }
        });
        waitFor(() -> postId[0] != null);

        JLQReportActivity.startReport(host, postId[0], "spam post");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        Activity report = Robolectric.buildActivity(JLQReportActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView reasons = report.findViewById(R.id.a8r);
        // Measuring and laying out the reasons list makes it create child views, so the first
        // reason can be clicked below.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        report.findViewById(R.id.akj).performClick();
        // Submitting with no reason chosen must neither close the screen nor send a complaint.
        assertTrue(!report.isFinishing() && !backend.store().log().contains("/forum/content/complaint-content -> 00000"));

        // Choosing the first reason is what lets the same submit go through.
        reasons.getChildAt(0).performClick();
        report.findViewById(R.id.akj).performClick();
        waitFor(() -> backend.store().log().contains("/forum/content/complaint-content -> 00000"));

        assertTrue(backend.store().log().contains("/forum/content/complaint-content -> 00000"));
    }

    @Test
    public void titleDraftIsKeptWhenAGrowthMomentIsShared() throws Exception {
        BackendServer backend = AppHost.backend();
        signIn(backend, "13800000177");
        long categoryId = category(backend, "Naps");
        PublishCircleActivity publish = openPublish(categoryId, "Naps");
        ((TextView) publish.findViewById(R.id.zf)).setText("Short naps");

        GrowMomentRecord moment = new GrowMomentRecord();
        moment.tagDesc = "First steps";
        moment.content = "She walked to the door.";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A second publish screen started for a growth moment is set up but never used. The test
        // only checks that it does not overwrite the kept title draft.
        PublishCircleActivity.start(host, moment);
        Robolectric.buildActivity(PublishCircleActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup();

        PublishCircleActivity again = openPublish(categoryId, "Naps");
        // Reopening the screen for the same category must show the title typed before the moment
        // was shared.
        assertEquals("Short naps", ((TextView) again.findViewById(R.id.zf)).getText().toString());
    }

    /**
     * Counts only lines equal to the whole string, so a line with extra text after the result code
     * is not counted.
     */
    private static int count(BackendServer backend, String line) {
        int n = 0;
        for (String l : backend.store().log()) {
            n += l.equals(line) ? 1 : 0;
        }
        return n;
    }

    private static boolean hasLine(BackendServer backend, String start, String end) {
        for (String l : backend.store().log()) {
            if (l.startsWith(start) && l.endsWith(end)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 600 times, sleeping 25 ms and idling the main looper each round, about 15
        // seconds in all. On timeout it returns quietly and the assertion after it reports the
        // failure.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
