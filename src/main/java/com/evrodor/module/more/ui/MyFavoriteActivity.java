/*
 * Shows the user's saved items as four swipeable tabs. An inner pager adapter holds the tab titles
 * and builds each tab's fragment through ContentRouter, ForumRouter or FeedRouter. onCreate sets
 * the layout, logs a view event, attaches the adapter to the ViewPager, and links the
 * TabIndicatorView to that pager so the tabs follow the pages. The route annotation lets other
 * modules open this screen by its path.
 */
package com.evrodor.module.more.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.router.ContentRouter;
import com.evrodor.module.base.router.FeedRouter;
import com.evrodor.module.base.router.ForumRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/more/activity/my_favorite")
public class MyFavoriteActivity extends ActionBarActivity {
    /**
     * Fragments come from router calls chosen by position, not from a class lookup.
     */
    private class FavoritePagerAdapter extends FragmentTabAdapter {
        /**
         * The order here must match the position branches in getItem: 0 articles, 1 posts, 2
         * lessons, 3 food. Its length of four also sets getCount.
         */
        private String[] titles = {"文章" , "帖子", "微课", "辅食"};

        public FavoritePagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public Class getFragmentClass(int position) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Reuse the fragment already created for this position, if any
            Fragment fragment = getCachedFragment(position);
            // A new fragment is built only once per position. It is then cached under that
            // position, so a later getItem call for the same tab returns the same instance, and
            // onFragmentCreated runs once for it.
            if (fragment == null) {
                if (position == 0) {
                    fragment = ContentRouter.createFavoriteArticleFragment(context);
                } else if (position == 1) {
                    fragment = ForumRouter.createFavoritePostFragment(context);
                } else if (position == 2) {
                    fragment = ContentRouter.createFavoriteLessonFragment(context);
                } else if (position == 3) {
                    fragment = FeedRouter.createFavoriteFoodFragment(context);
                }

                cacheFragment(position, fragment);
                onFragmentCreated(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The pager asks for positions 0 to 3 only, because the count comes from the four
            // titles.
            return titles.length;
        }

        @NonNull
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before any findViewById call, so view_pager and tab_indicator
        // can be found.
        setContentView(R.layout.activity_favorite);
        setTitle(R.string.my_favorite);
        recordEvent("mine_collection_v", null, null);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        final TabIndicatorView tabIndicatorView = (TabIndicatorView) findViewById(R.id.tab_indicator);
        FavoritePagerAdapter pagerAdapter = new FavoritePagerAdapter(this, getSupportFragmentManager());
        // The adapter is set before the indicator is tied to the pager, so the pager already has
        // its four pages and titles when the factory is made.
        viewPager.setAdapter(pagerAdapter);
        TabIndicatorView.ViewPagerIndicatorFactory factory = new TabIndicatorView.ViewPagerIndicatorFactory(viewPager);
        tabIndicatorView.setTabIndicatorFactory(factory);
    }
}
