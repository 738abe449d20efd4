/*
 * Shows a child's growth curves in a three-page pager, with a child header, a child switcher, an
 * add-record button and a share button. onCreate takes the child from the "childId" extra, or the
 * account's current child, and opens the page picked by the "tab" extra. loadChild fills the
 * header, or shows the empty view when no child matches. The pager adapter passes childId,
 * childBirthday and the title path to each page and wires the four GrowChartFragment2 listeners.
 * refreshFragments resends the child data after a child switch, after returning from adding a
 * child, or when GrowService has refreshed since lastSyncTime. Sharing combines the current page's
 * chart type with the sub type those listeners set.
 */
package com.evrodor.module.grow.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.ButtonTabIndicatorView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.child.widget.ChildSwitchPopup;
import com.evrodor.module.grow.timer.GrowthShare;
import com.evrodor.module.grow.ui.chart.GrowChartFragment2;
import com.evrodor.module.grow.ui.chart.HeadChartFragment;
import com.evrodor.module.grow.ui.chart.HeightChartFragment;
import com.evrodor.module.grow.ui.chart.WeightChartFragment;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

/**
 * 成长曲线图界面
 */
@Route(path = "/grow/activity/chart")
public class GrowChartActivity extends BaseActivity implements View.OnClickListener {

    private View childInfoView;
    private ImageView arrowImage;//向下的箭头
    private RemoteImageView headImage;//头像
    private TextView nameText;//名字
    private View emptyView;
    private ImageView shareButton;
    private MViewPager viewPager;
    private ImageView addButton;

    private GrowChartPagerAdapter pagerAdapter;
    private String childBirthday;//宝宝的生日
    /**
     * lastSyncTime starts at 0 and moves forward in onResume whenever GrowService reports a newer
     * refresh, so each refresh reloads the pages once.
     */
    private long lastSyncTime;
    private static final int TAB_VALUE_ONE = 1;
    private static final int TAB_VALUE_TWO = 2;
    /**
     * childId stays -1 until loadChild finds a child, and it keeps its last value when a later
     * lookup fails.
     */
    private long childId = -1;
    /**
     * needRefresh is set by the add-child listener and consumed once in the next onResume.
     */
    private boolean needRefresh = false;

    private static final int REQUEST_CODE_CHILD_SELECT = 14648;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ba);
        getTitleHelper().setPath(getString(R.string.i0));
        initViews();
        // This local variable shadows the field; the field is only assigned inside loadChild,
        // after the child is found.
        Long childId = getIntent().getLongExtra("childId",-1);
        int tab = getIntent().getIntExtra("tab",TAB_VALUE_ONE);
        if (childId == -1){
            childId = AccountManager.getInstance().getUser().getCurrentChildId();
        }

        // The tab values 1, 2 and 3 map to pages 0, 1 and 2, and any other value opens page 0. For
        // example, tab=3 opens page 2.
        if (tab == TAB_VALUE_ONE){
            viewPager.setCurrentItem(0);
        }else if (tab == TAB_VALUE_TWO){
            viewPager.setCurrentItem(1);
        }else if(tab == 3){
            viewPager.setCurrentItem(2);
        }else{
            viewPager.setCurrentItem(0);
        }
        // The pager is also made non-scrollable in initViews, and this listener consumes every
        // touch, so pages change only through the tab indicator.
        viewPager.setOnTouchListener((v, event) -> onViewPagerTouch(v, event));
        loadChild(childId);
    }

    private void initViews() {
        childInfoView = findViewById(R.id.f8);
        headImage = (RemoteImageView) findViewById(R.id.f7);
        nameText = (TextView) findViewById(R.id.f9);
        arrowImage = (ImageView)findViewById(R.id.aep);
        emptyView = findViewById(R.id.aif);
        shareButton = (ImageView) findViewById(R.id.qi);
        addButton = (ImageView) findViewById(R.id.ag);
        View backButton = findViewById(R.id.ec);
        ButtonTabIndicatorView tabIndicatorView = (ButtonTabIndicatorView) findViewById(R.id.gf);//tab切换点

        childInfoView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        viewPager = (MViewPager) findViewById(R.id.aox);// 视图页面
        viewPager.setScrollable(false);
        pagerAdapter = new GrowChartPagerAdapter(this, getSupportFragmentManager());
        pagerAdapter.setPath(getTitleHelper());
        viewPager.setAdapter(pagerAdapter);//设置适配器
        // Each tab selection sends one analytics event whose type is the name of 4600, 4500 or
        // 5200 for pages 0, 1 and 2.
        tabIndicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager) {
            @Override
            public void onTabIndicatorSelected(int page) {
                super.onTabIndicatorSelected(page);

                if(page == 0){
                    EventBuilder.create("shengzhangquxian_xiangqingyetab_c").withChildId(Long.valueOf(childId)).withType((Object) GrowthLog.getTypeName(4600)).send();//身高
                }else if(page == 1){
                    EventBuilder.create("shengzhangquxian_xiangqingyetab_c").withChildId(Long.valueOf(childId)).withType((Object) GrowthLog.getTypeName(4500)).send();//体重
                }else if(page == 2){
                    EventBuilder.create("shengzhangquxian_xiangqingyetab_c").withChildId(Long.valueOf(childId)).withType((Object) GrowthLog.getTypeName(5200)).send();//头围
                }
            }
        });
    }

    private void loadChild(Long childId){
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null){
            // childId and childBirthday are updated here before any refresh, because the adapter
            // reads both fields when it builds page arguments.
            this.childId = child.getId();
            this.childBirthday = child.getBirthday();
            childInfoView.setVisibility(View.VISIBLE);
            nameText.setText(child.getDisplayName());
            headImage.loadUrl(child.getHeadUrl(),child.getDefaultHeadIcon());
            emptyView.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            // The analytics event is sent only when a child was found.
            EventBuilder.create("shengzhangquxian_fenxiang_s").withChildId(childId).send();
        } else {
            // When no child is found, the header, add button and share button are hidden, and the
            // child fields keep their previous values.
            emptyView.setVisibility(View.VISIBLE);
            childInfoView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ec) {//返回按钮
            this.onBackPressed();
        } else if (id == R.id.ag) {
            // Opens the record screen with type code 5000 for the child shown in the header.
            GrowRouter.openRecord(this, 5000, childId, null, getTitleHelper(), true);
        } else if (id == R.id.qi) { //分享
            EventBuilder.create("shengzhangquxian_fenxiang_c").withChildId(Long.valueOf(childId)).send();
            // Shares with chartType, taken from the current page (4600, 4500 or 5200), and
            // chartSubType, which is set by the fragment listeners.
            int page = viewPager.getCurrentItem();
            // For example, page 1 gives 4500, page 2 gives 5200, and page 0 gives 4600.
            chartType = page == 1 ? 4500 : (page == 2 ? 5200 : 4600);
            GrowthShare.shareGrowthCurve(this,AccountManager.getInstance().getUser().getChild(childId),chartType,chartSubType);
        } else if (id == R.id.f8) {
            showChildPicker(v);
        }
    }

    private void showChildPicker(View dropdownView) {
        ChildSwitchPopup.show(this, dropdownView, childId, new ChildSwitchPopup.ChildSelectListener() {
            @Override
            public void onChildSelected(Long id) {
                // The Long id is unboxed for the comparison. A null id, or choosing the child
                // already shown, changes nothing.
                if (id != null && id != childId) {
                    loadChild(id);
                    // loadChild must run first, because refreshFragments reads the childId and
                    // childBirthday it has just updated.
                    pagerAdapter.refreshFragments();
                }
            }

            @Override
            public void onAddChildClick() {
                ChildRouter.openAddByRelation(GrowChartActivity.this);
            }

            @Override
            public void onVisibilityChanged(boolean visibility) {
                if (visibility) {
                    ImageUtils.rotateImageView(arrowImage, 180.0F);
                } else {
                    ImageUtils.rotateImageView(arrowImage, 0.0F);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from the add-child screen, the account's current child is reloaded
        // rather than the previously shown one.
        if (needRefresh) {
            needRefresh = false;
            loadChild(AccountManager.getInstance().getUser().getCurrentChildId());
            pagerAdapter.refreshFragments();
        }
        // This check is separate from the one above, so both can run and the pages are refreshed
        // twice in one resume.
        if (GrowService.getInstance().isRefreshedAfter(lastSyncTime)) {
            lastSyncTime = GrowService.getInstance().getLastRefreshTime();
            pagerAdapter.refreshFragments();
        }
    }

    // The pager handles no touch events itself, so swiping between tabs is disabled
    private static boolean onViewPagerTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Serves the three chart pages and gives them the activity's child data. Only fragments of
     * type GrowChartFragment2 receive the activity's listeners.
     */
    private class GrowChartPagerAdapter extends FragmentTabAdapter {

        private UrlBuilder path;

        private GrowChartPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        private void setPath(UrlBuilder path) {
            this.path = path;
        }

        @Override
        public void setupFragment(int index, Fragment fragment) {
            Bundle arguments = new Bundle();
            arguments.putLong("childId", childId);
            arguments.putString("childBirth",childBirthday);
            arguments.putSerializable("path", path);
            fragment.setArguments(arguments);
            if (fragment instanceof GrowChartFragment2) {
                GrowChartFragment2 chartFragment = (GrowChartFragment2) fragment;
                chartFragment.setAssessListener(addRecordListener);
                chartFragment.setRemindListener(exportListener);
                chartFragment.setWeightListener(selectHeightType);
                chartFragment.setHeightListener(selectWeightType);
            }
        }

        /**
         * Each page's chart type matches its title: 4600 height, 4500 weight, 5200 head
         * circumference (the fragments' onSupplement and renderer scales).
         */
        @Override
        public Class getFragmentClass(int index) {
            if(index == 0){
                return WeightChartFragment.class;
            } else if(index == 1){
                return HeadChartFragment.class;
            }else{
                return HeightChartFragment.class;
            }
        }

        /**
         * If the shown child no longer exists in the account, the pages are left untouched.
         */
        private void refreshFragments() {
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child == null) {
                return;
            }
            // Every page that is a BaseFragment gets new arguments and a rerun of onAttachedHook,
            // so it reads the updated child.
            for (int i = 0; i < getCount(); i++) {
                Fragment fragment = getFragmentAt(i);
                if (fragment instanceof BaseFragment) {
                    Bundle arguments = new Bundle();
                    arguments.putLong("childId", childId);
                    // Unlike setupFragment, these arguments contain no "path" entry.
                    arguments.putString("childBirth",childBirthday);
                    fragment.setArguments(arguments);
                    ((BaseFragment) fragment).onAttachedHook();
                }
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return "身高";
            } else if(position == 1){
                return "体重";
            }else{
                return "头围";
            }
        }
    }

    //回调接口区
    private GrowChartFragment2.OnAssessClickListener addRecordListener = new GrowChartFragment2.OnAssessClickListener() {
        @Override
        public void onAssessClick() {
            // Sets the flag first, so that onResume reloads the header and pages when the
            // add-child screen returns.
            needRefresh = true;
            ChildRouter.openAddByRelation(GrowChartActivity.this);
        }
    };

    private GrowChartFragment2.OnRemindCloseListener exportListener = new GrowChartFragment2.OnRemindCloseListener() {
        @Override
        public void onRemindClose() {
            // This overload of openRecord takes an extra false argument compared with the add
            // button's call.
            GrowRouter.openRecord(GrowChartActivity.this, 5000, childId, null, false, getTitleHelper(), true);
        }
    };

    private GrowChartFragment2.OnWeightClickListener selectHeightType = new GrowChartFragment2.OnWeightClickListener() {
        @Override
        public void onWeightClick() {
            // Stores sub type 1, which the next share reads.
            chartSubType = 1;
        }
    };

    private GrowChartFragment2.OnHeightClickListener selectWeightType = new GrowChartFragment2.OnHeightClickListener() {
        @Override
        public void onHeightClick() {
            // Stores sub type 2, which the next share reads.
            chartSubType = 2;
        }
    };


    /**
     * chartType is overwritten on every share, so its initial value is never sent. chartSubType
     * stays 1 until one of the listeners fires.
     */
    private int chartType = 4600;
    private int chartSubType = 1;

}
