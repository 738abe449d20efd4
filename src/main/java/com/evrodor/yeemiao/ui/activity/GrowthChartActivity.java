/*
 * Shows a child's height and weight growth charts on two pages of a non-swipeable pager switched
 * by a toggle bar. A header gives the standard range for the child's age and gender, a star image
 * with a tip rates the selected record, and guide overlays appear on first use. onCreate binds
 * views, registers on EventBus and calls initChild with the account's current child. initChild
 * starts a server load through API.getGrowUpList, whose result GrowthManager stores.
 * refreshGrowthData then re-queries local storage, drops empty rows and pushes the list to the
 * chart fragments through ViewPagerAdapter. The shared fields records, defSelectIndex and
 * isInitAnim decide what showOrHideTip displays for the fragment's selected point.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.child.ui.ChooseInoculationPointAdrrActivity;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.model.account.AccountManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.yeemiao.manager.GrowthManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.GrowUpListResponse;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.ui.adapter.WeakMapPagerAdapter;
import com.evrodor.yeemiao.fragment.GChartFragment;
import com.evrodor.yeemiao.util.GrowthHelper;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.UmengStats;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.CustomViewPager;
import com.evrodor.common.widget.TabBar;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.widget.ToggleBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class GrowthChartActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.nav)
    View nav;
    @BindView(R.id.add)
    View mAdd;
    @BindView(R.id.desc)
    TextView mInfo;
    @BindView(R.id.togglebar)
    ToggleBar toggleBar;


    @BindView(R.id.bb_info)
    View bbinfo;
    @BindView(R.id.bb_title)
    View bbtitle;
    @BindView(R.id.bb_icon)
    RemoteImageView bbicon;
    @BindView(R.id.bb_name)
    TextView bbname;

    @BindView(R.id.va)
    ViewAnimator va;

    // The current child's growth records after rows with neither a positive height nor a positive
    // weight are dropped; null until the first refreshGrowthData. The same list reference goes to
    // both chart fragments, and showOrHideTip indexes it with the fragment's selected index.
    private List<DBGrowthData> records = null;

    @BindView(R.id.view_pager)
    CustomViewPager viewPager;

    @BindView(R.id.anim_iv)
    ImageView animImg;

    @BindView(R.id.growth_tip)
    TextView tip;

    @BindView(R.id.guide_container)
    View guideLayout;

    @BindView(R.id.guide_add_btn)
    View guideAddBtn;

    @BindView(R.id.guide_add_btn_han)
    View guideAddBtnHan;

    @BindView(R.id.guide_add)
    View guideAdd;

    @BindView(R.id.guide_desc_text)
    TextView guideDescText;

    @BindView(R.id.guide_desc_text_han)
    View guideDescTextHan;

    @BindView(R.id.guide_desc)
    View guideDesc;

    @BindView(R.id.guide_chart)
    View guideChart;

    // Index of the newest kept record, or -1 when none are kept; passed to the fragments as their
    // initial selected point.
    private int defSelectIndex = -1;

    // inAnimation plays on each guide card as it appears and outAnimation on the card the user
    // taps; both are loaded once in onCreate.
    private Animation inAnimation;
    private Animation outAnimation;

    private GrowthManager mManager;

    private Child mChild;


    /**
     * 星星动画是否在初始化过程中
     */
    private boolean isInitAnim = false;

    // The order of steps matters. ButterKnife.bind fills the fields that initViews uses, and
    // initViews creates adapter, which initChild reaches through refreshGrowthData.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_chart);
        ButterKnife.bind(this);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        mManager = new GrowthManager();
        inAnimation = AnimationUtils.loadAnimation(GrowthChartActivity.this,
                R.anim.gd_grow_from_bottom);
        outAnimation = AnimationUtils.loadAnimation(GrowthChartActivity.this,
                R.anim.gd_shrink_from_bottom);
        initViews();
        initChild(AccountManager.getInstance().getUser().getCurrentChild());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Logs the "find_growth" statistics event on every resume, not only on first creation.
        UmengStats.onEvent(this, "find_growth");
    }


    private void initViews() {
        // ToggleBar draws its own left and right segments; the selected text stays white on the
        // filled segment, as ToggleBar's default.
        int color = R.color.grow_toggle_bar_tab_text;
        toggleBar.setColors(getResources().getColor(color), 0xFFFFFFFF);
        // Tab 0 is stature and tab 1 is weight, matching the page order returned by
        // ViewPagerAdapter.getPager.
        List<ToggleBar.Item> datas = new ArrayList<>();
        datas.add(new ToggleBar.Item(getString(R.string.stature)));
        datas.add(new ToggleBar.Item(getString(R.string.weight)));
        toggleBar.setItems(datas);
        toggleBar.setOnItemSelectedListener(onTab);

        // With swiping off, pages change only when a toggle bar tab is selected through onTab.
        viewPager.setEnableScroll(false);
        adapter = new ViewPagerAdapter(this, getSupportFragmentManager());

        // Both stay hidden until showOrHideTip or refreshGrowthData finds something to show.
        animImg.setVisibility(View.INVISIBLE);
        tip.setVisibility(View.INVISIBLE);

        viewPager.setAdapter(adapter);
        toggleBar.setCurrentItem(0);
        guideLayout.setVisibility(View.GONE);
    }

    // Reinitializes the screen from the account's current child for event types 1, 2 and 4 and
    // ignores every other type.
    @Subscribe
    public void onEventMainThread(ChildBaseInfoEvent event) {
        switch (event.type) {
            case 1:
            case 2:
            case 4:
                initChild(AccountManager.getInstance().getUser().getCurrentChild());
                break;
            default:
                break;
        }
    }

    // Maps the tab position straight to the pager page. The resulting onPageSelected pushes the
    // index back to the toggle bar and refreshes the header and tip.
    private TabBar.OnItemSelectedListener<ToggleBar.Item> onTab = new TabBar.OnItemSelectedListener<ToggleBar.Item>() {
        @Override
        public void onItemSelected(int position, ToggleBar.Item item) {
            viewPager.setCurrentItem(position);
        }
    };

    // The three guide cards form a chain. Tapping one plays outAnimation on it, records that step
    // as done on the user and shows the next step: desc leads to add, add leads to chart, and
    // chart hides the overlay.
    @OnClick({R.id.add, R.id.back, R.id.add_baby_button, R.id.bb_info, R.id.guide_desc, R.id.guide_add, R.id.guide_chart})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Without a child there is no id to attach a new record to, so the tap does
                // nothing.
                if(mChild != null){
                    AddBabyGrowingRecordActivity.launchAddNew(this, mChild.getId());
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.add_baby_button:
                startActivity(new Intent(this, ChooseInoculationPointAdrrActivity.class));
                break;
            case R.id.bb_info:
                SwitchChildWindow.show(this, nav, 0);
                break;
            case R.id.guide_add:
                v.startAnimation(outAnimation);
                AccountManager.getInstance().getUser().guided("guide_growth_add");
                guideChart();
                break;
            case R.id.guide_desc:
                v.startAnimation(outAnimation);
                AccountManager.getInstance().getUser().guided("guide_growth_desc");
                guideAdd();
                break;
            case R.id.guide_chart:
                v.startAnimation(outAnimation);
                AccountManager.getInstance().getUser().guided("guide_growth_chart");
                guideLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @OnPageChange(R.id.view_pager)
    @Override
    public void onPageSelected(int index) {
        if (toggleBar != null) {
            toggleBar.setCurrentItem(index);
            updateTopInfoUI();
            showOrHideTip();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 初始化当前宝宝
     */
    private void initChild(Child child) {
        // A null child shows page 0 of va with the plain title and hides the add button; a
        // non-null child shows page 1 with name and avatar. loadGrowthData answers asynchronously.
        // The refreshGrowthData call right after it draws whatever is already stored locally until
        // the server answer arrives.
        mChild = child;
        if (child == null) {
            va.setDisplayedChild(0);
            mAdd.setVisibility(View.GONE);
            bbinfo.setVisibility(View.GONE);
            bbtitle.setVisibility(View.VISIBLE);
        } else {
            va.setDisplayedChild(1);
            mAdd.setVisibility(View.VISIBLE);
            bbinfo.setVisibility(View.VISIBLE);
            bbtitle.setVisibility(View.GONE);
            bbname.setText(child.getDisplayName());
            bbicon.showUrl(child.getHeadUrl(), R.drawable.icon_avatar_empty);
            updateTopInfoUI();
            loadGrowthData();
            refreshGrowthData();
        }
    }

    // Picks the first step not yet marked done, in the order desc, add, chart. Before guideLayout
    // has been measured its width is 0, so the choice waits for the next pre-draw pass. That
    // listener removes itself, so it fires once. The flags are read now, not when the deferred
    // call runs.
    private void showGuideIfNeed() {
        final boolean isGuideAdd = AccountManager.getInstance().getUser().isGuide("guide_growth_add");
        final boolean isGuideDesc = AccountManager.getInstance().getUser().isGuide("guide_growth_desc");
        final boolean isGuideChart = AccountManager.getInstance().getUser().isGuide("guide_growth_chart");
        if (isGuideDesc && isGuideAdd && isGuideChart) {
            guideLayout.setVisibility(View.GONE);
        } else {
            if (guideLayout.getMeasuredWidth() > 0) {
                if (!isGuideDesc) {
                    guideDesc();
                } else if (!isGuideAdd) {
                    guideAdd();
                } else if (!isGuideChart) {
                    guideChart();
                }
            } else {
                guideLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        guideLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (!isGuideDesc) {
                            guideDesc();
                        } else if (!isGuideAdd) {
                            guideAdd();
                        } else if (!isGuideChart) {
                            guideChart();
                        }
                        // Returning true lets that frame draw.
                        return true;
                    }
                });
            }
        }
    }

    // Shows only the add-button card set and plays its entry animation; the desc and chart cards
    // are hidden.
    private void guideAdd() {
        guideLayout.setVisibility(View.VISIBLE);
        guideAddBtn.setVisibility(View.VISIBLE);
        guideAdd.setVisibility(View.VISIBLE);
        guideAddBtnHan.setVisibility(View.VISIBLE);
        guideAdd.startAnimation(inAnimation);

        guideDescText.setVisibility(View.GONE);
        guideDesc.setVisibility(View.GONE);
        guideDescTextHan.setVisibility(View.GONE);

        guideChart.setVisibility(View.GONE);
    }

    private void guideDesc() {
        guideLayout.setVisibility(View.VISIBLE);
        guideAddBtn.setVisibility(View.GONE);
        guideAdd.setVisibility(View.GONE);
        guideAddBtnHan.setVisibility(View.GONE);
        // Copies the current header range text so the overlay describes what is actually on
        // screen.
        guideDescText.setText(mInfo.getText());
        guideDescText.setVisibility(View.VISIBLE);
        guideDescTextHan.setVisibility(View.VISIBLE);
        guideDesc.setVisibility(View.VISIBLE);
        guideDesc.startAnimation(inAnimation);

        guideChart.setVisibility(View.GONE);
    }

    // Last guide step: of the guide cards, only the chart card stays visible.
    private void guideChart() {
        guideLayout.setVisibility(View.VISIBLE);
        guideAddBtn.setVisibility(View.GONE);
        guideAdd.setVisibility(View.GONE);
        guideAddBtnHan.setVisibility(View.GONE);
        guideDescText.setVisibility(View.GONE);
        guideDescTextHan.setVisibility(View.GONE);
        guideDesc.setVisibility(View.GONE);
        guideChart.setVisibility(View.VISIBLE);
        guideChart.startAnimation(inAnimation);
    }

    /**
     * 更新顶部信息
     */
    private void updateTopInfoUI() {
        // Age is the whole-month distance from birthday to today. A child of 1 year 3 months gives
        // countM = 15, which selects the standard values. sw[0] and sw[1] are the height range in
        // cm and sw[2] and sw[3] the weight range in kg, each printed with two decimals. If the
        // birthday does not parse, rDate keeps the current time and the age is 0 months.
        if (mChild != null) {
            String birthDay = mChild.getBirthday();
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            Date rDate = new Date();
            try {
                rDate = dFormat.parse(birthDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int[] ymd = TimeUtils.getDiffersYearMonthDay(rDate, date);

            int countM = ymd[0] * 12 + ymd[1];
            double[] sw = GrowthHelper.getStandardStatureWight(mChild.getGender(), countM);

            String mothage = TimeUtils.getDiffersYearMonthStr(rDate, date);
            final String genderStr;
            // Gender 1 gets the boy string; every other value gets the girl string.
            if (mChild.getGender() == 1) {
                genderStr = getString(R.string.boy);
            } else {
                genderStr = getString(R.string.girl);
            }

            if (viewPager.getCurrentItem() == 0) {
                mInfo.setText(String.format("%1$s%2$s宝宝-身高:%3$.2f~%4$.2fcm", mothage, genderStr, sw[0], sw[1]));
            } else {
                mInfo.setText(String.format("%1$s%2$s宝宝-体重:%3$.2f~%4$.2fkg", mothage, genderStr, sw[2], sw[3]));
            }
        }
    }

    private void loadGrowthData() {
        // On success the server list is merged into local storage for this child, and then the
        // charts are reloaded from that storage. The guide is offered only when the server returns
        // no records. On error the local data is reloaded anyway. Both callbacks do nothing once
        // the activity is finishing or has no child.
        API.getGrowUpList(this, mChild.getId(), mChild.getGender(), mChild.getBirthday(), new ResponseListener<GrowUpListResponse>() {
            @Override
            public void onSuccess(GrowUpListResponse response) {
                if (!isFinishing() && mChild != null) {
                    mManager.insertOrUpdate(mChild.getId(), response.getData());
                    if (response.getData() == null || response.getData().isEmpty()) {
                        showGuideIfNeed();
                    }
                    refreshGrowthData();
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                if (!isFinishing() && mChild != null) {
                    refreshGrowthData();
                }
            }
        });
    }

    // Attached to each chart fragment. The tip is hidden while the chart scrolls and recomputed
    // for the newly selected point when scrolling ends.
    protected GChartFragment.GGraphicalScorllListener mListener = new GChartFragment.GGraphicalScorllListener() {

        @Override
        public void onStart() {
            animImg.setVisibility(View.INVISIBLE);
            tip.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onEnd(int indx) {
            showOrHideTip();
        }
    };

    // Reloads the child's records from local storage, pushes them to the fragments, then picks a
    // reminder from the date of the newest record. A newest record 10 days old gives 0 years, 0
    // months, 10 days and the week reminder. One 2 months old gives countM = 2 and the long
    // reminder. A record from the last 7 days, or one dated in the future (countM below 0), shows
    // the normal star tip instead.
    private void refreshGrowthData() {
        if (mChild == null) {
            records = new ArrayList<>();
        }
        records = mManager.query(mChild);
        defSelectIndex = -1;
        Iterator<DBGrowthData> iters = records.iterator();
        while (iters.hasNext()) {
            DBGrowthData gr = iters.next();
            // A record stays if at least one of height or weight is positive.
            if (gr.getHeightCm() <= 0 && gr.getWeightKg() <= 0) {
                iters.remove();
            }
        }
        if (records != null && records.size() > 0) {
            // The newest kept record becomes the default selection.
            defSelectIndex = records.size() - 1;
            adapter.refresh();
            // Cleared before the reminder decision so the early-return paths still reach
            // showOrHideTip.
            isInitAnim = false;
            final DBGrowthData gr = records.get(records.size() - 1);
            int cYear = 0, cMonth = 0, cMonthDay = 0;
            Date date = new Date();
            Date rDate = new Date();
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                rDate = dFormat.parse(gr.getCreateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            int[] ymd = TimeUtils.getDiffersYearMonthDay(rDate, date);
            cYear = ymd[0];
            cMonth = ymd[1];
            cMonthDay = ymd[2];
            int countM = cYear * 12 + cMonth;
            if (countM < 0) {
                showOrHideTip();
                return;
            }
            String ss = null;
            if (cMonth == 0 && cYear == 0 && cMonthDay > 7) {
                ss = getResources().getString(R.string.growth_tip_week, mChild.getDisplayName());
            } else if (countM >= 1) {
                ss = getResources().getString(R.string.growth_tip_long, mChild.getDisplayName());
            } else if (countM >= 2) {
                ss = getResources().getString(R.string.growth_tip_month, mChild.getDisplayName());
            } else {
                showOrHideTip();
                return;
            }
            tip.setText(ss);
            // While isInitAnim is true, showOrHideTip leaves the reminder alone, so page changes
            // and chart scrolls cannot overwrite it during the 5000 ms delay.
            isInitAnim = true;
            animImg.setImageResource(R.drawable.m_star_empty);
            animImg.setVisibility(View.VISIBLE);
            tip.setVisibility(View.VISIBLE);
            // 5s 自动隐藏
            postRunnableDelayed(new Runnable() {

                @Override
                public void run() {
                    // The delayed task can outlive the screen, so it stops when the activity is
                    // finishing.
                    if (records == null || isFinishing()) {
                        return;
                    }
                    isInitAnim = false;
                    showOrHideTip();
                }
            }, 5000);
        } else {
            // Fragments still receive the empty list so their charts are redrawn without points.
            adapter.refresh();
            showOrHideTip();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Does nothing while the reminder from refreshGrowthData is showing, before the current page's
    // fragment exists, or without a child. Empty-data messages take precedence: first no records
    // at all, then no records on the current chart, with separate texts for height and weight.
    private void showOrHideTip() {
        if (!isInitAnim) {
            GChartFragment currentChartFragment = (GChartFragment) adapter.getFragment(viewPager.getCurrentItem());
            if (currentChartFragment == null || mChild == null) {
                return;
            }
            final int index = currentChartFragment.getSelectIndex();
            boolean isEmpty = false;
            // 全部没数据
            if (records.size() == 0) {
                tip.setText(getResources().getString(R.string.growth_tip_empty, mChild.getDisplayName()));
                isEmpty = true;
            } else if (viewPager.getCurrentItem() == 0 && currentChartFragment.getCountRecord() == 0) {
                tip.setText(getResources().getString(R.string.growth_tip_empty_h, mChild.getDisplayName()));
                isEmpty = true;
            } else if (viewPager.getCurrentItem() == 1 && currentChartFragment.getCountRecord() == 0) {
                tip.setText(getResources().getString(R.string.growth_tip_empty_w, mChild.getDisplayName()));
                isEmpty = true;
            }
            if (isEmpty) {
                animImg.setImageResource(R.drawable.m_star_empty);
                animImg.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
            } else if (index >= 0 && index < records.size()) {
                final DBGrowthData gr = records.get(index);
                double rating = -1;
                if (viewPager.getCurrentItem() == 0) {
                    rating = gr.getHeightRating();
                } else {
                    rating = gr.getWeightRating();
                }

                // The rating of the selected record on the current page's measure picks the image
                // and text in half-point bands. For example, 3.7 falls in [3.5, 4) and shows the
                // m_star3_4 image with the star3_5 text. Anything below 3 shows the same zero-star
                // text on both pages.
                if (rating < 3) {
                    // 0颗星
                    animImg.setImageResource(R.drawable.m_star_0);
                    tip.setText(R.string.growth_tip_star0);
                } else if (rating >= 3 && rating < 3.5) {
                    animImg.setImageResource(R.drawable.m_star3_4);
                    if (viewPager.getCurrentItem() == 0) {
                        tip.setText(R.string.growth_tip_h_star3);
                    } else {
                        tip.setText(R.string.growth_tip_w_star3);
                    }
                } else if (rating >= 3.5 && rating < 4) {
                    animImg.setImageResource(R.drawable.m_star3_4);
                    if (viewPager.getCurrentItem() == 0) {
                        tip.setText(R.string.growth_tip_h_star3_5);
                    } else {
                        tip.setText(R.string.growth_tip_w_star3_5);
                    }
                } else if (rating >= 4 && rating < 4.5) {
                    animImg.setImageResource(R.drawable.m_star_4_5);
                    if (viewPager.getCurrentItem() == 0) {
                        tip.setText(R.string.growth_tip_h_star4);
                    } else {
                        tip.setText(R.string.growth_tip_w_star4);
                    }
                } else if (rating >= 4.5 && rating < 5) {
                    animImg.setImageResource(R.drawable.m_star_4_5);
                    if (viewPager.getCurrentItem() == 0) {
                        tip.setText(R.string.growth_tip_h_star4_5);
                    } else {
                        tip.setText(R.string.growth_tip_w_star4_5);
                    }
                } else if (rating >= 5) {
                    animImg.setImageResource(R.drawable.m_star_4_5);
                    if (viewPager.getCurrentItem() == 0) {
                        tip.setText(R.string.growth_tip_h_star5);
                    } else {
                        tip.setText(R.string.growth_tip_w_star5);
                    }
                }
                animImg.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh server load starts only for request code 100 with RESULT_OK; other results are
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadGrowthData();
        }
    }

    ViewPagerAdapter adapter;

    // The base adapter builds pages lazily, so data reaches a fragment by two routes.
    // onFragmentCreated sends the current records to a fragment when it is made. refresh sends
    // them to fragments that already exist and skips any not yet created.
    private class ViewPagerAdapter extends WeakMapPagerAdapter {

        public ViewPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        /**
         * Both casts require every page fragment to be a GChartFragment that implements
         * Refreshable. The scroll listener is attached even when there is no child.
         */
        @Override
        public void onFragmentCreated(int postion, Fragment fragment) {
            // 刷新数据
            if (mChild != null) {
                ((Refreshable) fragment).refresh(records, mChild.getId(), defSelectIndex, mChild.getGender(), mChild.getBirthday());
            }
            // 监听滚动事件
            ((GChartFragment) fragment).setGAnimListener(mListener);
        }

        @Override
        public int getCount() {
            // Two fixed pages: stature at 0 and weight at 1.
            return 2;
        }

        @Override
        public Class getPager(int position) {
            return position == 0 ? GrowthStatureFragment.class : GrowthWeightFragment.class;
        }

        public void refresh() {
            if (mChild != null) {
                for (int i = 0; i < getCount(); i++) {
                    Fragment fragment = getFragment(i);
                    if (fragment != null) {
                        ((Refreshable) fragment).refresh(records, mChild.getId(), defSelectIndex, mChild.getGender(), mChild.getBirthday());
                    }
                }
            }
        }
    }

    // Contract the adapter uses to deliver records, child id, default selection, gender and
    // birthday to a page.
    public interface Refreshable {
        void refresh(List<DBGrowthData> rs, long childid, int selected, int sex, String birth);
    }

    // refresh caches its arguments and draws only once mChart exists. Before that, onPrepareData
    // replays the cached call, so data sent before the chart is built is not lost.
    public static class GrowthStatureFragment extends GChartFragment implements Refreshable {
        // xy坐标轴宽度
        private final int X_MAX_AXIS = CHART_X.length - 1;
        private final int Y_MAX_AXIS = 500;

        private List<DBGrowthData> mTempRs = null;

        @Override
        public void refresh(List<DBGrowthData> rs, long childid, int selected, int sex, String birth) {
            mTempRs = rs;
            setDefaultSelectedIndex(selected);
            setBirth(birth);
            setSex(sex);
            setChildId(childid);
            if (mChart != null) {
                // The stature chart gets its own copy of the list, while the weight page uses the
                // shared one.
                addBabySeries(new ArrayList<DBGrowthData>(rs), 40, 500);
                addBabyBirthDaySeries(30, 500);
            }
        }

        /**
         * Once the base class has prepared, replays refresh with the cached list and the
         * fragment's current child id, selection, gender and birth fields.
         */
        @Override
        public void onPrepareData() {
            super.onPrepareData();
            if (mTempRs != null) {
                refresh(mTempRs, mChildId, mDefSelectIndex, mSex, mBirth);
            }
        }

        @Override
        protected GLineCHart createChart() {
            // Pan and zoom span the indices of CHART_X on x and 30 to Y_MAX_AXIS on y; zooming
            // itself is switched off both ways below.
            XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
            setChartSettings(renderer, ChartType.stature, mResources.getString(R.string.cm), mResources.getString(R.string.age), "", 0, 8, 30, 100, mResources.getColor(R.color.axes_color), mResources.getColor(R.color.chart_label_color));
            renderer.setZoomButtonsVisible(false);
            // 设置滚动范围。 横向+-4
            renderer.setPanLimits(new double[]{-4, X_MAX_AXIS + 4, 30, Y_MAX_AXIS});
            // 设置最大最小缩放范围
            renderer.setZoomLimits(new double[]{0, X_MAX_AXIS, 30, Y_MAX_AXIS});
            renderer.setZoomEnabled(false);
            renderer.setZoomEnabled(false, false);
            XYMultipleSeriesDataset dataset = buildDataset();
            // setYLabels(0) turns off automatic y labels, so only the text labels added below
            // appear.
            renderer.setYLabels(0);

            // Multiples of 10 other than 30 get their number, other even values get an empty
            // label, and odd values get none. For example, 40 shows "40", while 30 and 42 get "".
            for (int i = 0; i <= Y_MAX_AXIS; i++) {
                if (i % 10 == 0 && i != 30) {
                    renderer.addYTextLabel(i, String.valueOf(i));
                } else if (i % 2 == 0) {
                    renderer.addYTextLabel(i, "");
                }
            }
            GLineCHart chart = new GLineCHart(dataset, renderer);
            chart.setShowXRule(false);
            chart.setShowYRule(false);
            return chart;
        }
    }

    // Same caching and replay as the stature page, but with the y range 0 to 150 and the shared
    // records list.
    public static class GrowthWeightFragment extends GChartFragment implements Refreshable {
        // xy坐标轴宽度
        private final int X_MAX_AXIS = CHART_X.length - 1;
        private final int Y_MAX_AXIS = 150;
        private List<DBGrowthData> mTempRs = null;

        @Override
        public void refresh(List<DBGrowthData> rs, long childid, int selected, int sex, String birth) {
            mTempRs = rs;
            setDefaultSelectedIndex(selected);
            setBirth(birth);
            setSex(sex);
            setChildId(childid);
            if (mChart != null) {
                addBabySeries(rs, 0, 150);
                addBabyBirthDaySeries(0, 150);
            }
        }

        @Override
        public void onPrepareData() {
            super.onPrepareData();
            if (mTempRs != null) {
                refresh(mTempRs, mChildId, mDefSelectIndex, mSex, mBirth);
            }
        }

        @Override
        protected GLineCHart createChart() {
            XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
            setChartSettings(renderer, ChartType.weight, mResources.getString(R.string.kg), mResources.getString(R.string.age), "", 0, 8, 0, 40, mResources.getColor(R.color.axes_color), mResources.getColor(R.color.chart_label_color));
            renderer.setZoomButtonsVisible(false);
            // 设置滚动范围。 横向+-4
            renderer.setPanLimits(new double[]{-4, X_MAX_AXIS + 4, 0, Y_MAX_AXIS});
            // 设置最大最小缩放范围
            renderer.setZoomLimits(new double[]{0, X_MAX_AXIS, 0, Y_MAX_AXIS});
            renderer.setZoomEnabled(false);
            renderer.setZoomEnabled(false, false);
            XYMultipleSeriesDataset dataset = buildDataset();

            renderer.setYLabels(0);

            // The bound is 150 * 10 / 3 = 500 in integer arithmetic. Multiples of 5 other than 0
            // get their number, and every other value, including 0, gets an empty label. For
            // example, 5 shows "5", while 0 and 7 show "".
            for (int i = 0; i <= Y_MAX_AXIS * 10 / 3; i++) {
                if (i % 5 == 0 && i != 0) {
                    renderer.addYTextLabel(i, String.valueOf(i));
                } else {
                    renderer.addYTextLabel(i, "");
                }
            }

            GLineCHart chart = new GLineCHart(dataset, renderer);
            chart.setShowXRule(false);
            chart.setShowYRule(false);
            return chart;
        }

    }

}
