/*
 * Tests the circle post detail screen and the favourites screen's circle tab against the
 * in-process backend. Each test signs in and makes a post through ForumApi from a plain host
 * activity, then opens the screen from that host, so the started intent is read from the host's
 * shadow. Comments and favourites are also set up or checked directly through ForumApi. The store
 * log, sliced from a size taken just before an action, shows which requests that action alone
 * sent.
 */
package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evrodor.harness.TestAccounts.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.ui.ReplyListAdapter;
import com.evrodor.module.user.ui.FavoriteActivity;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/**
 * A circle post opened as the circle lists open it (CircleRouter.openDetail) shows the post and its
 * comments from the backend and takes a new comment; an empty one is refused. The user's
 * favourites (MoreRouter.openMyFavorite) list a favourited post in the circle tab.
 */
@RunWith(RobolectricTestRunner.class)
public class JLQDetailedInfoActivityTest {

    private static long post(Activity host, String content) throws Exception {
        Long[] id = new Long[1];
        // The post goes in with most fields null; only its content and the returned id are used.
        ForumApi.addSubject(host, null, content, null, null, null, null, null, null, null, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                id[0] = response.getData();
            }
        });
        waitFor(() -> id[0] != null);
        return id[0];
    }

    private static JLQDetailedInfoActivity openDetail(Activity host, long postId) {
        // openDetail starts from the given host, so the intent is queued on the host's shadow, not
        // the application's.
        CircleRouter.openDetail(host, postId);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(JLQDetailedInfoActivity.class, intent).setup().get();
    }

    @Test
    public void openedPostShowsItsCommentsAndTakesANewOne() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000191", 191L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        long postId = post(host, "Our baby sleeps only in the pram");
        Long[] commentId = new Long[1];
        // The comment is stored before the screen opens, so the detail must fetch it from the
        // backend to show it.
        ForumApi.addSubjectComment(host, "Try a white noise app", 0, postId, "Nina", null, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                commentId[0] = response.getData();
            }
        });
        waitFor(() -> commentId[0] != null);

        JLQDetailedInfoActivity detail = openDetail(host, postId);
        waitFor(() -> AppHost.describe(detail).contains("Try a white noise app"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Our baby sleeps only in the pram"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Try a white noise app"));

        // Only log lines added after this size count as coming from the send button.
        int before = backend.store().log().size();
        ((TextView) detail.findViewById(R.id.editText)).setText("Rocking helps too");
        detail.findViewById(R.id.send_btn).performClick();
        // The adapter is read from the private commentAdapter field to check the list model, not
        // only the screen.
        ReplyListAdapter comments = ReflectionHelpers.getField(detail, "commentAdapter");
        // The new comment is expected at index 0, ahead of the one added before the screen opened.
        waitFor(() -> "Rocking helps too".equals(comments.getItem(0).content));

        assertEquals("Rocking helps too", comments.getItem(0).content);
        assertTrue(backend.store().log().subList(before, backend.store().log().size()).contains("/forum/content/addComment -> 00000"));
        int[] stored = new int[1];
        // Fetching page 1 with a size of 20 from the backend confirms both comments were stored, 2
        // in all: the one sent through ForumApi and the one sent from the screen.
        ForumApi.getSubjectComments(host, postId, 1, 20, new TypedApiCallback<java.util.List<com.evrodor.module.base.model.vo.Reply>>() {
            @Override
            public void onSuccess(ApiResponse<java.util.List<com.evrodor.module.base.model.vo.Reply>> response) {
                stored[0] = response.getData().size();
            }
        });
        waitFor(() -> stored[0] == 2);
        assertEquals(2, stored[0]);
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000192", 192L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        long postId = post(host, "Which sling do you use?");
        JLQDetailedInfoActivity detail = openDetail(host, postId);
        waitFor(() -> AppHost.describe(detail).contains("Which sling do you use?"));

        int before = backend.store().log().size();
        ((TextView) detail.findViewById(R.id.editText)).setText("");
        detail.findViewById(R.id.send_btn).performClick();
        // The pause and idle let any request that was sent reach the store, and let the toast
        // post, before the checks.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());
        assertTrue(!backend.store().log().subList(before, backend.store().log().size()).contains("/forum/content/addComment -> 00000"));
    }

    @Test
    public void favouritesCircleTabListsAFavouritedPost() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000193", 193L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        long postId = post(host, "Best teething toys so far");
        Boolean[] collected = new Boolean[1];
        // The test waits for any reply value, true or false, before opening the favourites.
        ForumApi.collectSubject(host, postId, true, 1, new TypedApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                collected[0] = response.getData();
            }
        });
        waitFor(() -> collected[0] != null);

        MoreRouter.openMyFavorite(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        Activity favourites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        ViewPager pager = favourites.findViewById(R.id.aox);
        // The favourites pager has four tabs, and index 1 is the one this test treats as the
        // circle tab.
        assertEquals(4, pager.getAdapter().getCount());
        // Selecting the tab starts its list load, so the post is waited for afterwards.
        pager.setCurrentItem(1);
        waitFor(() -> AppHost.describe(favourites).contains("Best teething toys so far"));

        assertTrue(AppHost.describe(favourites), AppHost.describe(favourites).contains("Best teething toys so far"));
    }
}
