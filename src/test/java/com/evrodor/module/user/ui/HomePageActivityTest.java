/*
 * Tests the home page opened through MoreRouter.openMyHomePage. setUp fetches the application and
 * the harness backend, registers routes and logs out, so each test signs in its own user through
 * TestAccounts. Data is seeded in two ways: straight into the backend for follows and visits, or
 * through the app's own ForumApi and AskDoctorApi calls, whose answers land in one-slot arrays via
 * into(). started() builds the activity whose intent the app queued, and holds() reads a tab
 * fragment's adapter by reflection. Each test waits on view tags, the backend log or the described
 * text before asserting.
 */
package com.evrodor.module.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.setting.ui.SetActivityTest;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.yeemiao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import server.BackendServer;
import server.Store;

/**
 * The user's own home page as MoreRouter.openMyHomePage opens it, against the backend stand-in:
 * the posts and questions tabs, and the following, fans and visitors lists that its counts open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    /**
     * Set anew in setUp before each test.
     */
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = AppHost.backend();
        AppHost.registerRoutes();
        // AccountManager is a shared instance, so without this a user signed in by an earlier test
        // would still be signed in here.
        AccountManager.getInstance().logoutUser();
    }

    /**
     * Drains started intents until one names the wanted class, discarding any others on the way,
     * then builds and fully sets up that activity. The assertion fails if the queue runs out
     * first.
     */
    private static <T extends Activity> T started(Application app, Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertTrue("not started: " + type.getSimpleName(), intent != null);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills result[0] either way: with the response data on success or the error's detail on
     * failure. A non-null slot only means an answer came, and callers tell success by the value's
     * type.
     */
    private static <T> ActivityApiCallback<T> into(Object[] result) {
        return new ActivityApiCallback<T>(null) {
            @Override
            public void onSuccess(ApiResponse<T> response) {
                result[0] = response.getData();
            }

            @Override
            public void onError(ApiException e) {
                result[0] = e.getDetail();
            }
        };
    }

    @Test
    public void showsTheUsersPostsAndQuestions() throws Exception {
        Store.User user = TestAccounts.signIn(backend, "13611110071", 1361111007101L);
        Object[] post = new Object[1];
        Object[] question = new Object[1];
        // The new post's id or the error detail goes into post[0].
        ForumApi.addSubject(null, "Day one", "Baby laughed for the first time", Collections.emptyList(), user.nickname, null, null, null, null, null, into(post));
        // The question is asked for the signed-in user, and its answer goes into question[0].
        AskDoctorApi.askQuickQuestion(null, 1361111007101L, "Is a low fever after the shot normal", null, Collections.emptyList(), user.nickname, null, null, into(question));
        TestAccounts.waitFor(() -> post[0] != null && question[0] != null);
        // The new ids come back; an error would be its message.
        assertTrue(String.valueOf(post[0]), post[0] instanceof Number);
        assertTrue(String.valueOf(question[0]), question[0] instanceof Number);

        MoreRouter.openMyHomePage(app, user.id, false);
        HomePageActivity home = started(app, HomePageActivity.class);
        // The post and question tabs are children of the activity's first fragment, so they are
        // looked up in that fragment's child manager.
        FragmentManager tabs = home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager();
        TestAccounts.waitFor(() -> holds(tabs, UserPostListFragment.class, "Baby laughed for the first time"));
        assertTrue(holds(tabs, UserPostListFragment.class, "Baby laughed for the first time"));

        // The questions tab loads when it is first shown.
        SetActivityTest.clickText(home.getWindow().getDecorView(), "接种咨询");
        TestAccounts.waitFor(() -> holds(tabs, QuestionListFragment.class, "Is a low fever after the shot normal"));
        assertTrue(holds(tabs, QuestionListFragment.class, "Is a low fever after the shot normal"));
    }

    /** On the page of a user followed both ways, the button asks first; its confirm button unfollows. */
    @Test
    public void confirmingTheDialogUnfollows() throws Exception {
        Store.User me = TestAccounts.signIn(backend, "13611110076", 1361111007601L);
        // No password is stored, because this user never signs in.
        Store.User other = backend.store().addUser("13611110077", null, 0);
        // Following each other makes the button ask before unfollowing.
        backend.settings.follow(me.id, other.id);
        backend.settings.follow(other.id, me.id);

        MoreRouter.openMyHomePage(app, other.id, false);
        HomePageActivity home = started(app, HomePageActivity.class);
        View follow = home.findViewById(R.id.mh);
        // The tag is set once the relation has loaded. Clicking earlier would act before the page
        // knows the state.
        TestAccounts.waitFor(() -> follow.getTag() != null);
        follow.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());

        // Log entries before this point, such as the seeded follows, are left out of the search
        // below.
        int seen = backend.store().log().size();
        AppHost.withText(dialog.getWindow().getDecorView(), "确认").performClick();
        // The exact line the backend writes to its log for this unfollow.
        String unfollowed = "account " + me.id + " unfollowed " + other.id;
        TestAccounts.waitFor(() -> backend.store().log().subList(seen, backend.store().log().size()).contains(unfollowed));
        assertTrue(backend.store().log().toString(), backend.store().log().subList(seen, backend.store().log().size()).contains(unfollowed));
    }

    /** On the page of a user the signed-in user follows (one way), the button shows the followed state 2. */
    @Test
    public void showsFollowedStateForAFollowedUser() throws Exception {
        Store.User me = TestAccounts.signIn(backend, "13611110078", 1361111007801L);
        Store.User other = backend.store().addUser("13611110079", null, 0);
        backend.settings.follow(me.id, other.id);

        MoreRouter.openMyHomePage(app, other.id, false);
        HomePageActivity home = started(app, HomePageActivity.class);
        View follow = home.findViewById(R.id.mh);
        TestAccounts.waitFor(() -> follow.getTag() != null);
        // The tag is boxed, so it must equal the Integer 2, not just a number printing as 2.
        assertEquals(2, follow.getTag());
    }

    /** Whether the tab's list holds an item (a post or a question) with this content. */
    private static boolean holds(FragmentManager tabs, Class<?> tab, String content) {
        for (Fragment f : tabs.getFragments()) {
            if (tab.isInstance(f)) {
                // Question lists keep their adapter in the field questionAdapter, and every other
                // tab in adapter. A tab fragment not yet created is simply absent from the
                // manager, which gives false.
                BaseRecyclerAdapter<?, ?> list = ReflectionHelpers.getField(f, tab == QuestionListFragment.class ? "questionAdapter" : "adapter");
                for (Object item : list.getItems()) {
                    // The item's content field is matched with equals, so the text must be exact.
                    if (content.equals(ReflectionHelpers.getField(item, "content"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void theCountsOpenFollowingFansAndVisitors() throws Exception {
        Store.User me = TestAccounts.signIn(backend, "13611110072", 1361111007201L);
        Store.User followed = backend.store().addUser("13611110073", null, 0);
        Store.User friend = backend.store().addUser("13611110074", null, 0);
        Store.User visitor = backend.store().addUser("13611110075", null, 0);
        // me follows two users, and only friend follows back.
        backend.settings.follow(me.id, followed.id);
        backend.settings.follow(me.id, friend.id);
        backend.settings.follow(friend.id, me.id);
        // visitor follows me without being followed and records a visit. This gives me 2
        // following, 2 fans and 1 visitor.
        backend.settings.follow(visitor.id, me.id);
        backend.settings.visit(visitor.id, me.id);

        MoreRouter.openMyHomePage(app, me.id, false);
        HomePageActivity home = started(app, HomePageActivity.class);
        ViewGroup counts = home.findViewById(R.id.t7);
        // Each count opens its list once the statistics have come in.
        TestAccounts.waitFor(() -> counts.getChildAt(0).getTag() != null && (int) counts.getChildAt(0).getTag() == 2
                && (int) counts.getChildAt(3).getTag() == 1);

        // started() drains the queue, so each list activity is built from the intent its own click
        // queued.
        counts.getChildAt(0).performClick();
        FollowingListActivity following = started(app, FollowingListActivity.class);
        TestAccounts.waitFor(() -> AppHost.describe(following).contains(followed.nickname));
        // Waiting on one followed user's name, then asserting the other's, checks that both are
        // listed.
        assertTrue(AppHost.describe(following), AppHost.describe(following).contains(friend.nickname));

        counts.getChildAt(1).performClick();
        FansListActivity fans = started(app, FansListActivity.class);
        TestAccounts.waitFor(() -> AppHost.describe(fans).contains(friend.nickname));
        // Only friend is checked among the fans, though visitor follows me too.
        assertTrue(AppHost.describe(fans), AppHost.describe(fans).contains(friend.nickname));

        counts.getChildAt(3).performClick();
        VisitorListActivity visitors = started(app, VisitorListActivity.class);
        TestAccounts.waitFor(() -> AppHost.describe(visitors).contains(visitor.nickname));
        assertTrue(AppHost.describe(visitors), AppHost.describe(visitors).contains(visitor.nickname));
    }
}
