/*
 * Checks that the circle home's same-age tab keeps only posts whose child shares the signed-in
 * child's birth month. A same-age category is added to the in-process backend. An account whose
 * child is built here posts into it, then a second account signs in and posts. The home is then
 * opened on that tab as the second account. The helpers keep a fixed order: wait for a current
 * child before posting, because the post carries that child's birthday, and clear stored
 * categories before opening the home.
 */
package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.evrodor.module.base.model.db.DBFactory;

import server.BackendServer;
import server.ForumEndpoints;
import server.Store;

/**
 * The circle's lists beyond the plain category list: a same-age category's tab on the circle home
 * shows only the posts of children born in the signed-in child's month.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleListsTest {

    @Test
    public void sameAgeTabShowsOnlyPostsOfTheChildsBirthMonth() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        JsonObject sameAge = new JsonObject();
        sameAge.addProperty("name", "Same age");
        sameAge.addProperty("code", "c-same-age");
        sameAge.addProperty("sameAge", true);
        // The sameAge flag is what makes the home give this category the same-age list page, as
        // the fragment check below confirms.
        long categoryId = backend.forum.addCategory(ForumEndpoints.CATEGORIES_FORUM, null, sameAge);

        // The child is attached to the stored user before login, so this account's post is tagged
        // with that child's birth month.
        signInWithChild(backend, "13800000904", 904, "2025-06-01 00:00:00");
        post("June babies here", categoryId);
        TestAccounts.signIn(backend, "13800000903", 903);
        // Posting before the new account's child arrives would send no birthday or the previous
        // child's, so wait for it.
        TestAccounts.waitFor(() -> AccountManager.getInstance().getUser().getCurrentChild() != null);
        post("January babies unite", categoryId);

        Activity home = openHomeTab("Same age");
        ViewPager pager = home.findViewById(R.id.vq);
        // The list loads asynchronously after the tab is selected. Waiting for the expected post
        // keeps the negative check below from passing on an empty screen.
        TestAccounts.waitFor(() -> AppHost.describe(home).contains("January babies unite"));

        assertTrue(((CategoryPagerAdapter) pager.getAdapter()).getCurrentFragment() instanceof CircleSameAgeListFragment);
        // The store log is appended to the failure message, so a missing post can be traced to the
        // requests the backend saw.
        assertTrue(AppHost.describe(home) + backend.store().log(), AppHost.describe(home).contains("January babies unite"));
        assertFalse(AppHost.describe(home), AppHost.describe(home).contains("June babies here"));
    }

    /** The circle home, opened through CircleRouter, on the tab with the title. */
    private static Activity openHomeTab(String title) throws Exception {
        // the home shows the categories it stored at its last start first: a fresh start has none
        DBFactory.sharedSessions().getDBSubjectCategoryDao().deleteAll();
        Application app = RuntimeEnvironment.getApplication();
        CircleRouter.openHome(app, true);
        Activity home = Robolectric.buildActivity(JLQHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = home.findViewById(R.id.vq);
        // The pager gets its adapter only once the categories arrive, so the tab search must wait
        // for it.
        TestAccounts.waitFor(() -> pager.getAdapter() != null);
        // Every page is checked. With no matching title the pager stays where it was, and with two
        // matches the last one is selected.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        return home;
    }

    /** Posts in the category as the publish screen does (ForumApi.addSubject sends the current child's birthday). */
    private static void post(String content, long categoryId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the callback hand the new id back to this method, which polls it
        // until the reply is handled.
        Long[] id = new Long[1];
        ForumApi.addSubject(host, null, content, null, null, null, categoryId, null, null, null, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                id[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> id[0] != null);
    }

    private static void signInWithChild(BackendServer backend, String phone, long childId, String birthday) throws Exception {
        // The stored password is the uppercase MD5 hex of the same plain password the login below
        // sends.
        Store.User user = backend.store().addUser(phone, BackendServer.md5Hex("123456").toUpperCase(), 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", childId);
        child.addProperty("name", "Mei");
        child.addProperty("gender", 2);
        child.addProperty("birthday", birthday);
        user.children.add(child);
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
        // Both must hold, since the posts made after this rely on the current child being present.
        TestAccounts.waitFor(() -> signedIn[0] && AccountManager.getInstance().getUser().getCurrentChild() != null);
    }
}
