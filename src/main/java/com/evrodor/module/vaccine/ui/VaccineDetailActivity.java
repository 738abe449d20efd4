/*
 * Shows a vaccine's details as tabs fetched from VaccineApi, each tab hosting a
 * VaccineListFragment or an ArticleDetailFragment. The static start methods put the vaccine id and
 * name, child id and an optional tab id into the intent; onCreate reads them in initViews and then
 * calls loadTabs. On success showTabs builds a TabPagerAdapter and opens the tab whose id matches
 * the requested one; an error or an empty list shows a retry button that calls loadTabs again. The
 * back key is offered to an open ArticleDetailFragment before the activity handles it.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.TabIndicatorBase;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.model.vo.VaccineTabInfo;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/vaccine/activity/vaccine_detail")
public class VaccineDetailActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {
    /**
     * Tab type that maps to VaccineListFragment.
     */
    private static final int TAB_TYPE_INFO = 1;
    /**
     * Tab type that maps to ArticleDetailFragment.
     */
    private static final int TAB_TYPE_STRATEGY = 2;
    /**
     * Tab counts from FIXED_TABS_MIN to FIXED_TABS_MAX inclusive use indicator mode 1.
     */
    private static final int FIXED_TABS_MIN = 2;
    private static final int FIXED_TABS_MAX = 3;
    private TextView nameText;
    private ViewPager viewPager;
    private TabIndicatorBase tabIndicator;
    private String yeemiaoId;
    private long childId;
    /**
     * Id of the tab to open first, 0 when none; onPageSelected resets it to 0 on the first
     * selection.
     */
    private long descTabId;
    private TabPagerAdapter pagerAdapter;
    /**
     * Replaced with the response list in showTabs; onPageSelected reads tab names from it.
     */
    private List<VaccineTabInfo> tabs = new ArrayList<>();
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        loadTabs();
    }

    private void initViews() {
        setContentView(R.layout.dl);
        setTitle(R.string.rz);
        childId = getIntent().getLongExtra("childId", -1);
        String yeemiaoName = getIntent().getStringExtra("yeemiaoName");
        yeemiaoId = getIntent().getStringExtra("yeemiaoId");
        descTabId = getIntent().getLongExtra("yeemiaoDescTabId", 0L);

        nameText = findViewById(R.id.am9);
        tabIndicator = findViewById(R.id.aig);
        viewPager = findViewById(R.id.aox);
        emptyView = findViewById(R.id.mt);

        viewPager.addOnPageChangeListener(this);
        nameText.setText(yeemiaoName);

        trackEvent("vacc_detail_v", yeemiaoId, null);
    }

    private void loadTabs() {
        // Shows the empty layout while the request is pending.
        emptyView.showEmptyLayout();
        VaccineApi.getVaccineTabs(yeemiaoId, new TypedApiCallback<List<VaccineTabInfo>>() {

            @Override
            public void onSuccess(ApiResponse<List<VaccineTabInfo>> response) {
                showTabs(response.getData());
            }

            @Override
            public void onError(ApiException e) {
                showRetry();
            }
        });

    }

    private void showRetry() {
        emptyView.showStatusWithButton(R.drawable.sf, "页面找不到了，刷新看看", "刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTabs();
            }
        });
    }

    /**
     * Null or empty data is handled like a failed request, with the retry screen.
     */
    private void showTabs(List<VaccineTabInfo> data) {
        if (data == null || data.isEmpty()) {
            showRetry();
            return;
        }
        tabs = data;
        int tabCount = tabs.size();

        emptyView.hide();

        // The loop keeps the last index whose tab id equals descTabId, or 0 when none does; for
        // tab ids [5, 9, 12] and descTabId 9, page 1 opens.
        long targetDescTabId = 0;
        for (int i = 0; i < tabCount; i++) {
            if (tabs.get(i).id == descTabId) {
                targetDescTabId = i;
            }
        }

        pagerAdapter = new TabPagerAdapter(VaccineDetailActivity.this, getSupportFragmentManager(), data);
        pagerAdapter.setTitleHelper(getTitleHelper());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem((int) targetDescTabId);
        // Two or three tabs use mode 1; one tab or four and more use mode 0.
        if (tabCount >= FIXED_TABS_MIN && tabCount <= FIXED_TABS_MAX) {
            tabIndicator.setTabIndicatorMode(1);
        } else {
            tabIndicator.setTabIndicatorMode(0);
        }
        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The first selection after a launch with a tab id only clears descTabId, so the jump to that
     * tab is not logged; later selections log the tab name.
     */
    @Override
    public void onPageSelected(int position) {
        if (descTabId != 0) {
            descTabId = 0;
        } else {
            Analytics.trackEventWithValue("vacc_detail_tab_c", tabs.get(position).tabName);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps its own tab list and builds fragment arguments from the activity's childId and
     * yeemiaoId.
     */
    private class TabPagerAdapter extends FragmentTabAdapter {

        private List<VaccineTabInfo> tabs;

        private TabPagerAdapter(Context context, FragmentManager fm, List<VaccineTabInfo> tabs) {
            super(context, fm);
            this.tabs = tabs;
        }

        /**
         * Must be set before setupFragment runs, because getPath calls build on it; showTabs sets
         * it right after construction.
         */
        private UrlBuilder titleHelper;

        public void setTitleHelper(UrlBuilder titleHelper) {
            this.titleHelper = titleHelper;
        }

        /** The page's built path, the prefix of each tab's path. */
        private String getPath() {
            return titleHelper.build();
        }


        @Override
        public void setupFragment(int position, Fragment fragment) {
            Bundle bundle = new Bundle();
            bundle.putLong("childId", childId);
            bundle.putString("yeemiaoId", yeemiaoId);
            bundle.putString("yeemiaoResourceId", tabs.get(position).resourceId);
            bundle.putString("yeemiaoDescTitle", tabs.get(position).tabName);
            // Each tab's path is the page's path prefix followed by the tab name.
            bundle.putSerializable("path", UrlBuilder.createWithPrefix(getPath(), tabs.get(position).tabName));
            fragment.setArguments(bundle);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).tabName;
        }

        @Override
        public Class getFragmentClass(int position) {
            // Type 2 gets the article fragment; type 1 and any unknown type get the list fragment.
            if (tabs.get(position).tabType == TAB_TYPE_INFO) {
                return VaccineListFragment.class;
            } else if (tabs.get(position).tabType == TAB_TYPE_STRATEGY) {
                return ArticleDetailFragment.class;
            }
            return VaccineListFragment.class;
        }
    }

    public static void startFromVaccine(Context activity, long childId, DBVaccine vaccine) {
        // A null vaccine starts nothing.
        if (vaccine != null) {
            start(activity, childId, vaccine.getVccId(), vaccine.getVccName());
        }
    }

    public static void start(Context activity, long childId, String yeemiaoId, String yeemiaoName) {
        startWithDescTab(activity, childId, yeemiaoId, yeemiaoName, 0);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this activity to the top instead of
     * stacking another.
     */
    public static void startWithDescTab(Context activity, long childId, String yeemiaoId, String yeemiaoName, long descTabId) {
        Intent intent = new Intent(activity, VaccineDetailActivity.class);
        intent.putExtra("yeemiaoId", yeemiaoId);
        intent.putExtra("yeemiaoName", yeemiaoName);
        intent.putExtra("yeemiaoDescTabId", descTabId);
        intent.putExtra("childId", childId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only applies once tabs have loaded. The back key goes first to an ArticleDetailFragment
        // on the current page; if it is not consumed and the intent carries a data URI, handleExit
        // runs.
        if (pagerAdapter != null && viewPager != null) {
            Fragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            ArticleDetailFragment df = null;
            if (fragment instanceof ArticleDetailFragment) {
                df = (ArticleDetailFragment) fragment;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && df != null) {
                if (df.handleBackPressed()) {
                    return true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getData() != null) {
                handleExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
