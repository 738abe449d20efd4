/*
 * Checks that the circle home's same-city tab locates the phone and keeps only posts from that
 * district. The test signs in and triggers startup work so the region table is synced. It adds a
 * same-city category with two posts from different areas. It then fakes a location matching the
 * first post's district and grants location permissions before opening the home. The faked
 * location is held statically by LocationClient, so it is cleared after each test.
 */
package com.evrodor.module.circle.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.BackendServer;
import server.ForumEndpoints;

/**
 * The circle home's same-city tab locates the phone and lists only the posts of its district.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleSameCityTest {

    @After
    public void forgetLocation() {
        // Without this, the static location would still answer later tests' location requests.
        LocationClient.setLocation(null);
    }

    @Test
    public void sameCityTabShowsOnlyPostsOfTheLocatedDistrict() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13800000932", 932);
        // The splash's start event: the startup work syncs the region table the location is looked up in.
        EventBus.getDefault().post(new AppEvent(1));
        // The region table fills asynchronously, and the area the first post uses must be present
        // before the location can be matched to it.
        TestAccounts.waitFor(() -> RegionDataLoader.getInstance().getArea(310104L) != null);
        JsonObject sameCity = new JsonObject();
        sameCity.addProperty("name", "Same city");
        sameCity.addProperty("code", "c-same-city");
        sameCity.addProperty("sameCity", true);
        long categoryId = backend.forum.addCategory(ForumEndpoints.CATEGORIES_FORUM, null, sameCity);
        // Each post carries an area id and its district text; only the first one's text matches
        // the district of the faked location below.
        post("Xuhui playground meetup", categoryId, 310104L, "徐汇区");
        post("Dongcheng swimming class", categoryId, 110101L, "东城区");
        BDLocation here = new BDLocation();
        here.setLatitude(31.200);
        here.setLongitude(121.400);
        // The district given here equals the first post's district text, which is what the tab
        // filters on.
        here.setAddress("上海市", "上海市", "徐汇区", "漕溪北路", "1");
        LocationClient.setLocation(here);
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions lets the same-city page's location request go ahead without a
        // permission prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Categories stored at an earlier start are shown first, so they are deleted to make the
        // home load this test's categories.
        DBFactory.sharedSessions().getDBSubjectCategoryDao().deleteAll();
        CircleRouter.openHome(app, true);
        Activity home = Robolectric.buildActivity(JLQHomeActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = home.findViewById(R.id.vq);
        TestAccounts.waitFor(() -> pager.getAdapter() != null);
        // Selects the tab by title; if none matches, the pager stays on its first page and the
        // fragment check below fails.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Same city".contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i, false);
            }
        }
        TestAccounts.waitFor(() -> AppHost.describe(home).contains("Xuhui playground meetup"));

        // The fragment type proves the same-city page was chosen for this category, not a plain
        // list.
        assertTrue(((CategoryPagerAdapter) pager.getAdapter()).getCurrentFragment() instanceof CircleSameCityListFragment);
        assertTrue(AppHost.describe(home) + backend.store().log(), AppHost.describe(home).contains("Xuhui playground meetup"));
        assertFalse(AppHost.describe(home), AppHost.describe(home).contains("Dongcheng swimming class"));
    }

    /** Posts in the category from a district, as the publish screen does. */
    private static void post(String content, long categoryId, long cityId, String cityText) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Long[] id = new Long[1];
        // The city id and city text go in the two slots before the callback, the same slots
        // CircleListsTest leaves null.
        ForumApi.addSubject(host, null, content, null, null, null, categoryId, null, cityId, cityText, new ActivityApiCallback<Long>(host) {
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                id[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> id[0] != null);
    }
}
