/*
 * Hosts a tabbed pager of content sections under a scroll view that carries a rotating search
 * hint. onCreate seeds the adapter with one placeholder section of type 0. loadSections then
 * refreshes the function cache, and on either outcome refreshSections fills the tabs from the
 * local section table and also asks the server for sections, then rewrites that table with the
 * server list. The pager adapter maps each section type to a fragment class and passes section
 * fields, entryType and a child path as fragment arguments. It also gives each primary fragment a
 * pull-to-refresh check that allows a refresh only at the top of the scroll view. dismissLoading
 * moves to the tab named by the "anchor" extra, while the scroll listener and the lifecycle
 * callbacks pause and resume the search hint as it leaves or returns to view.
 */
package com.evrodor.module.mother.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBSection;
import com.evrodor.module.base.model.db.dao.DBSectionDao;
import com.evrodor.module.base.model.vo.SearchText;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.mother.data.SearchTextLoader;
import com.evrodor.module.mother.ui.feed2.ActivityListFragment;
import com.evrodor.module.mother.ui.feed2.ArticleListFragment;
import com.evrodor.module.mother.ui.feed2.BaseSectionFragment;
import com.evrodor.module.mother.ui.feed2.FeatureListFragment;
import com.evrodor.module.mother.ui.feed2.LessonListFragment;
import com.evrodor.module.mother.ui.feed2.RecommendFragment;
import com.evrodor.module.mother.ui.feed2.VideoFeedFragment;
import com.evrodor.module.mother.ui.widget.AutoScrollTextView;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/mother/activity/mother_home")
public class MotherLessonsActivity extends ActionBarActivity {

    /**
     * Section type codes map to fragment classes in getFragmentClass. Type 5 has no constant and falls
     * back to RecommendFragment.
     */
    private static final int SECTION_TYPE_0 = 0;

    private static final int SECTION_TYPE_1 = 1;

    private static final int SECTION_TYPE_2 = 2;

    private static final int SECTION_TYPE_3 = 3;

    private static final int SECTION_TYPE_4 = 4;

    private static final int SECTION_TYPE_6 = 6;

    /**
     * Holds the list that both the tabs and the pages read; it always keeps the placeholder from
     * onCreate at index 0, because later sections are appended after it.
     */
    private SectionPagerAdapter sectionAdapter;

    private TabIndicatorView.ViewPagerIndicatorFactory tabFactory;

    private ParallaxScrollView scrollView;

    private AutoScrollTextView autoScrollText;

    /**
     * Handed to each section fragment in setPrimaryItem, so pull-to-refresh starts only when the
     * outer scroll view is at scrollY 0.
     */
    private PtrCheckHandler refreshHandler = new PtrCheckHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
            return scrollView.getScrollY() == 0;
        }

        @Override
        public void onRefreshBegin(PtrFrame frame) {

        }
    };

    /**
     * Replaced as a whole by the loader result; onItemClick bounds-checks its index against it.
     */
    private List<SearchText> searchTexts = new ArrayList<SearchText>();

    /**
     * Whether the hint counts as visible, so the hint is told only about transitions and onResume
     * and onStop act only when it is on screen.
     */
    private boolean textVisible = true;

    private ParallaxScrollView.OnScrollChangeListener scrollListener = new ParallaxScrollView.OnScrollChangeListener() {
        @Override
        public void onVerticalScrollChange(int top, int scrollHeight, int oldtop) {
            // The hint counts as hidden within 10 px of the full scroll; with scrollHeight 300, a
            // top of 290 hides it and 289 shows it.
            if (top >= scrollHeight - 10) {
                if (textVisible) {
                    autoScrollText.onPagerViewVisibleChanged(false);
                }
                textVisible = false;
            } else {
                if (!textVisible) {
                    autoScrollText.onPagerViewVisibleChanged(true);
                }
                textVisible = true;
            }
        }
    };

    private ViewPager viewPager;

    /**
     * Read from the "type" extra here, and read again from the same extra in dismissLoading.
     */
    private String entryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c8);
        setTitle(R.string.jz);

        TabIndicatorView v = (TabIndicatorView) findViewById(R.id.aig);
        autoScrollText = (AutoScrollTextView) findViewById(R.id.abi);
        scrollView = (ParallaxScrollView) findViewById(R.id.zp);
        scrollView.setMinVerticalScrollValue(getResources().getDimensionPixelOffset(R.dimen.fl));
        scrollView.addScrollListener(scrollListener);

        viewPager = (ViewPager) findViewById(R.id.aox);
        entryType = getIntent().getStringExtra("type");

        autoScrollText.setOnItemClickListener(textClickListener);

        sectionAdapter = new SectionPagerAdapter(this, getSupportFragmentManager());
        // A placeholder tab with id 0 and type 0, which maps to RecommendFragment, keeps the pager
        // non-empty until sections load; refreshSections treats a count of 1 as "only the
        // placeholder".
        sectionAdapter.addSection(new DBSection(0l, getString(R.string.dg), SECTION_TYPE_0, null, -1));
        sectionAdapter.setPath(getTitleHelper());
        viewPager.setAdapter(sectionAdapter);

        tabFactory = new TabIndicatorView.ViewPagerIndicatorFactory(viewPager) {
            @Override
            public void onTabIndicatorSelected(int position) {
                super.onTabIndicatorSelected(position);
                DBSection section = sectionAdapter.getSection(position);
                if (section != null) {
                    // Only type-3 tabs log the feature event; getSection returns null for an
                    // out-of-range position.
                    if (section.getType() == SECTION_TYPE_3) {
                        Analytics.onEvent("ml_feature_c");
                    }
                }
            }
        };
        v.setTabIndicatorFactory(tabFactory);

        loadSections();
        viewPager.addOnPageChangeListener(pageListener);
        loadSearchTexts();
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Each page selection logs the section id twice, under two event names.
            AnalyticsTracker.logEvent("e0527", String.valueOf(sectionAdapter.sections.get(position).getId()));
            EventBuilder.create("momlesson_module_switch").withModuleId(sectionAdapter.sections.get(position).getId()).send();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private AutoScrollTextView.OnItemEventListener textClickListener = new AutoScrollTextView.OnItemEventListener() {

        @Override
        public void onItemChanged(int index, String text) {

        }

        @Override
        public void onItemClick(int index, String text) {
            AnalyticsTracker.onEvent("e0517");
            SearchText searchText;
            // An out-of-range index sends null to the search screen, which still opens.
            if (index < 0 || index >= searchTexts.size()) {
                searchText = null;
            } else {
                searchText = searchTexts.get(index);
            }
            EventBuilder.create("mmkt_tuijian_ss_c").withPathItem(getTitleHelper()).send();
            SearchMotherLessonsActivity.start(MotherLessonsActivity.this, searchText, getTitleHelper());
        }
    };

    private void loadSearchTexts() {
        SearchTextLoader loader = new SearchTextLoader();
        loader.load(new ResultCallback<List<SearchText>>() {
            @Override
            public void onSuccess(int total, List<SearchText> resultData, boolean isFromCache) {
                // Texts are copied in list order, so an index reported by AutoScrollTextView
                // refers to the same entry in searchTexts.
                searchTexts = resultData;
                List<String> texts = new ArrayList<String>();
                for (SearchText text : searchTexts) {
                    texts.add(text.text);
                }
                autoScrollText.setTextList(texts);
                autoScrollText.startScroll();

            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }

    private void loadSections() {
        // Both outcomes call refreshSections, so tabs load even when the function refresh fails;
        // the refreshed cache feeds the isAnyMissing check in setSections.
        FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {
            @Override
            public void onSuccess(int total, Void resultData, boolean isFromCache) {
                refreshSections();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                refreshSections();
            }
        });
    }

    private void refreshSections() {
        List<DBSection> cachedSections = null;
        try {
            cachedSections = DBFactory.sharedSessions().getDBSectionDao().queryBuilder()
                    .orderAsc(DBSectionDao.Properties.Sort)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cached sections are shown at once when present, but the server request below is made in
        // every case.
        if (cachedSections != null && cachedSections.size() > 0) {
            // 这里即是从缓存中获取的，也作为预防策略，如果发生未知错误导致没有数据，至少APP可用
            sectionAdapter.setSections(cachedSections);
            tabFactory.notifyDataSetChanged();
            dismissLoading();
        }
        ArticleApi.getSections(this, new TypedApiCallback<List<DBSection>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBSection>> response) {
                List<DBSection> sections = response.getData();
                // Server sections are shown only while the placeholder is the only tab, which
                // means the cache was empty; otherwise they are only stored for the next read.
                if (sectionAdapter.getCount() <= 1) {
                    sectionAdapter.setSections(sections);
                    tabFactory.notifyDataSetChanged();
                    dismissLoading();
                }
                // 刷新数据库
                try {
                    // The table is cleared and refilled with sort set to the list position, so
                    // orderAsc(Sort) reproduces the server order; the third section gets sort 2.
                    // When the list was shown above, setSections may already have removed a type-4
                    // entry from it, so that entry is not stored either.
                    DBFactory.sharedSessions().getDBSectionDao().deleteAll();

                    if (sections != null) {
                        int sort = 0;
                        for (DBSection section : sections) {
                            section.setSort(sort++);
                        }
                        DBFactory.sharedSessions().getDBSectionDao().insertOrReplaceInTx(sections);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(ApiException e) {
            }
        });

    }

    /**
     * Selects the first tab whose name equals the "anchor" extra; with no extras, no anchor key,
     * or a null anchor it changes nothing.
     */
    private void dismissLoading() {
        if (sectionAdapter == null || sectionAdapter.sections == null) {
            return;
        }
        Bundle args = getIntent().getExtras();
        if (args == null) {
            return;
        }
        if (args.containsKey("type")) {
            entryType = args.getString("type");
        }
        if (args.containsKey("anchor")) {
            String anchor = args.getString("anchor");
            if (anchor == null) {
                return;
            }
            for (int i = 0; i < sectionAdapter.sections.size(); i++) {
                DBSection section = sectionAdapter.sections.get(i);
                if (section == null) {
                    continue;
                }
                if (anchor.equals(section.getName())) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the hint on resume only when it was not scrolled away; onStop pauses it under
        // the same condition.
        if (textVisible) {
            autoScrollText.onPagerViewVisibleChanged(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (textVisible) {
            autoScrollText.onPagerViewVisibleChanged(false);
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Drives the tabs and pages from the sections list, creating each page fragment from the
     * section at its position.
     */
    private class SectionPagerAdapter extends FragmentTabAdapter {

        private List<DBSection> sections;
        private UrlBuilder path;

        private SectionPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
            sections = new ArrayList<>();
        }

        private void addSection(DBSection section) {
            if (section != null) {
                sections.add(section);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends rather than replaces. When function "20001" is not reported missing, the first
         * type-4 section is removed from the given list itself, and the break stops after one
         * removal.
         */
        private void setSections(List<DBSection> list) {
            if (list != null) {
                if (!FunctionCache.getInstance().isAnyMissing("20001")) {
                    for (int i = 0; i < list.size(); i++) {
                        DBSection section = list.get(i);
                        if (section.getType() == SECTION_TYPE_4) {
                            list.remove(i);
                            break;
                        }
                    }
                }
                sections.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public void setupFragment(int position, Fragment fragment) {
            // An out-of-range position leaves the arguments empty apart from the state flag.
            DBSection section = getSection(position);
            Bundle args = new Bundle();
            if (section != null) {
                args.putLong("sectionId", section.getId());
                args.putInt("sectionType", section.getType());
                args.putString("sectionName", section.getName());
                args.putString("categoryCode", section.getFeedValue());
                // Fragments receive entryType as it is at creation time. It is read in
                // onCreate, before any tab is created.
                args.putString("type", entryType);
                // Each fragment gets a child of the title path named after its section.
                args.putSerializable("path", UrlBuilder.createChild(getPath(), section.getName()));
            }
            if (fragment instanceof ArticleListFragment) {
                args.putBoolean("state", true);
            }
            fragment.setArguments(args);
        }

        /**
         * Set in onCreate before the adapter is attached to the pager, so fragments created later
         * see this path.
         */
        private void setPath(UrlBuilder path) {
            this.path = path;
        }

        private UrlBuilder getPath() {
            return path;
        }

        private DBSection getSection(int position) {
            if (position < 0 || position >= sections.size()) {
                return null;
            }
            return sections.get(position);
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DBSection section = getSection(position);
            if (section != null) {
                return section.getName();
            }
            return null;
        }

        @Override
        public Class getFragmentClass(int position) {
            DBSection section = getSection(position);
            if (section != null) {
                switch (section.getType()) {
                    case SECTION_TYPE_0:
                        return RecommendFragment.class;
                    case SECTION_TYPE_1:
                        return ArticleListFragment.class;
                    case SECTION_TYPE_2:
                        return ActivityListFragment.class;
                    case SECTION_TYPE_3:
                        return FeatureListFragment.class;
                    case SECTION_TYPE_4:
                        return LessonListFragment.class;
                    case SECTION_TYPE_6:
                        return VideoFeedFragment.class;
                }
            }
            return RecommendFragment.class;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // Every fragment that becomes the primary item receives the shared refresh check.
            if (object instanceof BaseSectionFragment) {
                ((BaseSectionFragment) object).setPtrHandler2(refreshHandler);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager rebuild its fragments on
            // notifyDataSetChanged, so appended sections get fragments with current arguments.
            return POSITION_NONE;
        }
    }

}
