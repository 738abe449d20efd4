/*
 * Shows saved items as four swipeable tabs: a ViewPager fed by FavoritePagerAdapter and a
 * TabIndicatorView bound to that pager. The adapter gets each tab's fragment from a router call
 * chosen by position and caches it by position. On every getItem call it also attaches a "path"
 * argument, built from the screen's title helper plus that tab's title.
 */
package com.evrodor.module.user.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.route.RecipeRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/more/activity/my_favorite")
public class FavoriteActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b4);
        setTitle(R.string.ki);
        // Logs the page view with no extra values.
        trackEvent("mine_collection_v", null, null);

        ViewPager pager = (ViewPager) findViewById(R.id.aox);
        TabIndicatorView indicatorView = (TabIndicatorView) findViewById(R.id.af5);
        pager.setAdapter(new FavoritePagerAdapter(this, getSupportFragmentManager()));
        // The factory is given the pager after the pager's adapter has already been set.
        indicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(pager));
    }

    private class FavoritePagerAdapter extends FragmentTabAdapter {


        /**
         * The array order fixes the tab positions. Indexes 0 to 3 match the branches in getItem,
         * and its length is the tab count.
         */
        private final String[] tabTitles = {"文章", "帖子", "微课", "辅食"};

        public FavoritePagerAdapter(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        public Class<?> getFragmentClass(int position) {
            // No fragment class is supplied, because getItem below creates every tab's fragment
            // itself.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the fragment already made for this position, if there is one.
            Fragment fragment = getCachedFragment(position);
            if (fragment == null) {
                // Each position maps to one router call. A position outside 0..3 leaves fragment
                // null, and that null is cached as well.
                if (position == 0) {
                    fragment = MotherRouter.openFavoriteArticleFragment(context);
                } else if (position == 1) {
                    fragment = CircleRouter.getFavoriteFragment(context);
                } else if (position == 2) {
                    fragment = MotherRouter.openFavoriteLessonFragment(context);
                } else if (position == 3) {
                    fragment = RecipeRouter.getFavoriteFragment(context);
                }
                cacheFragment(position, fragment);
            }
            // A new Bundle is built on every call, for cached fragments too, so the path argument
            // is replaced each time. For example, position 1 gets a child path made from the title
            // helper and the second tab title.
            Bundle bundle = new Bundle();
            bundle.putSerializable("path", UrlBuilder.createChild(getTitleHelper(), tabTitles[position]));
            // Skips the null that an unmatched position or a router returning null would give.
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the same array as getCount, so each title lines up with its position.
            return tabTitles[position];
        }
    }
}
