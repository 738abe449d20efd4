/*
 * Drives a child growth home screen. onCreate wires the views and then starts three independent
 * loads: tool categories, adverts, and the primary remind card. It binds the screen to the child
 * from the "childId" extra, or else the account's current child. A two-page ViewPager of grow
 * fragments sits below a collapsing header. The outer parallax scroll produces a 0..1 progress
 * that interpolates the avatar, title and switcher, while inner list scrolls toggle the floating
 * refresh button and the record button. The fields childId and currentTab decide what clicks open
 * and what arguments new fragments get, and EventBus messages re-bind or reset the child.
 */
package com.evrodor.module.grow.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.ValueListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowRemindCard;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.PromptKey;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.AdvertMarqueeView;
import com.evrodor.module.base.widget.autorow.AutoWrapRecycleView;
import com.evrodor.module.child.widget.ChildSwitchPopup;
import com.evrodor.module.grow.manager.AdvertManager;
import com.evrodor.module.grow.ui.fragment.BaseGrowFragment;
import com.evrodor.module.grow.ui.fragment.GrowStatisticFragment;
import com.evrodor.module.grow.widget.GrowToolPopup;
import com.evrodor.module.grow.widget.ScrollBar;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through this route path; onCreate reads the "tab", "code" and "childId" extras from the
 * launching intent.
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/grow/activity/home")
public class GrowHomeActivity extends ActionBarActivity implements View.OnClickListener, AdvertManager.AdvertListener {
    /**
     * 当前tab
     */
    private int currentTab = -1;
    /**
     * 当前提醒卡片的Id
     */
    private long remindChildId = -1;
    /**
     * Set together with remindChildId when a remind card loads and left at -1 until then; the
     * close button uses it to build this card's close-time key.
     */
    private long remindCardId = -1;
    /**
     * 当前孩子 ID
     */
    private long childId = -1;
    /**
     * 广告
     */
    private final List<Advertisement> adverts = new ArrayList<>();
    /**
     * Stays null until a non-empty category list arrives, so every use of it checks for null
     * first.
     */
    private GrowToolAdapter toolAdapter;
    private View toolPanel;
    private AutoWrapRecycleView toolRecycler;
    private ScrollBar scrollBar;
    private ParallaxScrollView parallaxScrollView;
    private View headerView;
    private View headerBar;
    private View childSwitchView;
    private RelativeLayout remindCardLayout;
    private TextView remindCardText;
    private ViewGroup adContainer;
    /**
     * Tracks the shown state of categoryContainer, not adContainer. It starts true to match the
     * initial layout, so the first showAdContainer call does nothing.
     */
    private boolean adContainerVisible = true;
    private ViewGroup categoryContainer;
    private ViewGroup titleContainer;
    private AdvertMarqueeView advertMarqueeView;
    /**
     * Records whether the scroll listener last told the marquee it was visible, so the
     * notification is sent only on a change rather than on every scroll event.
     */
    private boolean advertVisible;
    private AdvertManager advertManager;
    private TabIndicatorView tabIndicator;
    private ImageView tabIcon;
    private View floatingButton;
    /**
     * Starts false, so the first scroll past the threshold in onListScroll animates the floating
     * button in.
     */
    private boolean floatingVisible;
    private ViewPager viewPager;
    private GrowPagerAdapter pagerAdapter;
    private RemoteImageView avatarImage;
    private TextView nameText;
    private TextView ageText;
    private View avatarLayout;
    private View addView;
    /**
     * Chosen in onCreate by the OS-version branch; it is added to the minimum scroll and
     * subtracted from the header height in the progress formula.
     */
    private int topBarHeight;
    /**
     * Taken from the "code" extra and forwarded only to GrowStatisticFragment instances in
     * setupFragment.
     */
    private int extraCode;
    /**
     * Handles the record button. On tab 1 it opens the publish screen. On any other tab it opens
     * the selected statistic category's link directly, or falls back to a category picker popup.
     */
    private final View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // currentTab is set from the intent and then by onPageSelected, which only ever writes
            // 0 or 1.
            if (currentTab == 1) {
                //发布记录
                Analytics.trackEventWithValue("newgrowth_moment_addbutton_c", null);
                PublishGrowRecordActivity.startFromSource(GrowHomeActivity.this, childId, 0, "成长瞬间tab");
            } else {
                // Stays null when there is no pager adapter or the current page is not a
                // GrowStatisticFragment, which routes the click to the popup.
                GrowToolCategory selectedCategory = null;
                if (pagerAdapter != null) {
                    BaseGrowFragment fragment = pagerAdapter.getCurrentFragment();
                    if (fragment instanceof GrowStatisticFragment) {
                        selectedCategory = ((GrowStatisticFragment) fragment).getSelectedCategory();
                    }
                }
                // A category with no link URL or a type code of 0 cannot be opened directly, so
                // the user picks one from the popup instead.
                if (selectedCategory == null || selectedCategory.getLinkUrl() == null || selectedCategory.getTypeCode() == 0) {
                    // 选择分类
                    GrowToolPopup popup = new GrowToolPopup("选择记录日常类型", getTitleHelper());
                    popup.setOnCategoryClickListener(toolCategory -> openCategoryLink(toolCategory));
                    popup.show(getContentFrame());
                } else {
                    // 直接打开链接
                    String link = StringUtils.appendParam(selectedCategory.getLinkUrl(), "childId", String.valueOf(childId));
                    WebNavigator.open(GrowHomeActivity.this,
                            link, UrlBuilder.createChild(getTitleHelper(), "成长统计tab"), false);
                }
            }
        }

        // Reached from the popup; a null category opens nothing.
        private void openCategoryLink(DBGrowToolCategory toolCategory) {
            if (toolCategory != null) {
                String link = StringUtils.appendParam(toolCategory.getLinkUrl(), "childId", String.valueOf(childId));
                WebNavigator.open(GrowHomeActivity.this, link, UrlBuilder.createChild(getTitleHelper(), "快速记录弹框"), false);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bb);
        setTitle(R.string.i9);
        // Defaults to 0 when the extra is absent. The value seeds currentTab, which switchChild
        // later passes to viewPager.setCurrentItem.
        int tabPosition = getIntent().getIntExtra("tab", 0);
        extraCode = getIntent().getIntExtra("code", 0);
        currentTab = tabPosition;
        // 初始化
        getTitleBar().hideTopBar();
        toolPanel = findViewById(R.id.ah8);
        avatarImage = (RemoteImageView) findViewById(R.id.r1);
        avatarImage.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.r4);
        titleContainer = (ViewGroup) findViewById(R.id.ht);
        ageText = (TextView) findViewById(R.id.fh);
        avatarLayout = findViewById(R.id.r3);
        headerView = findViewById(R.id.r7);
        findViewById(R.id.ee).setOnClickListener(this);
        addView = findViewById(R.id.ef);
        addView.setOnClickListener(this);
        headerBar = findViewById(R.id.ahb);
        childSwitchView = findViewById(R.id.aeq);
        remindCardLayout = (RelativeLayout) findViewById(R.id.qt);
        remindCardText = (TextView) findViewById(R.id.qs);
        remindCardText.setOnClickListener(this);
        findViewById(R.id.qr).setOnClickListener(this);
        adContainer = (ViewGroup) findViewById(R.id.agk);
        //关闭广告
        findViewById(R.id.agi).setOnClickListener(this);
        // Sends a show or click analytics event carrying the advertisement id each time the
        // marquee reports one.
        advertMarqueeView = (AdvertMarqueeView) findViewById(R.id.ax);
        advertMarqueeView.setOnAnalysisStateChangedListener(new ValueListener<Advertisement>() {
            @Override
            public void onShown(Advertisement value) {
                Analytics.trackEventWithValue("newgrowth_homeads_s", value.getId());
            }

            @Override
            public void onClicked(Advertisement value) {
                Analytics.trackEventWithValue("newgrowth_homeads_c", value.getId());
            }
        });
        categoryContainer = (ViewGroup) findViewById(R.id.a8c);
        categoryContainer.setOnClickListener(categoryClickListener);
        floatingButton = findViewById(R.id.an6);
        floatingButton.setOnClickListener(this);
        tabIcon = (ImageView) findViewById(R.id.vb);

        BubbleDrawable.apply(categoryContainer, getResources().getColor(R.color.e0),
                getResources().getDimensionPixelSize(R.dimen.cf), 0x8a67bd09);

        childSwitchView.setOnClickListener(this);
        // Each branch sets a different header-bar height and header top margin. topBarHeight keeps
        // the chosen height for the scroll math below.
        if (!StatusBarUtils.isAboveMarshmallow()) {
            topBarHeight = getResources().getDimensionPixelSize(R.dimen.fk);
            headerBar.getLayoutParams().height = topBarHeight;
            headerBar.requestLayout();

            ViewGroup.MarginLayoutParams viewGroupLP = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            viewGroupLP.topMargin = 0;
            headerView.requestLayout();
        } else {
            topBarHeight = getResources().getDimensionPixelSize(R.dimen.c7);
            headerBar.getLayoutParams().height = topBarHeight;
            headerBar.requestLayout();

            ViewGroup.MarginLayoutParams viewGroupLP = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            viewGroupLP.topMargin = getResources().getDimensionPixelSize(R.dimen.ec);
            headerView.requestLayout();
        }

        scrollBar = (ScrollBar) findViewById(R.id.aaw);
        toolRecycler = (AutoWrapRecycleView) findViewById(R.id.a8o);
        viewPager = (ViewPager) findViewById(R.id.aox);
        tabIndicator = (TabIndicatorView) findViewById(R.id.aig);
        parallaxScrollView = (ParallaxScrollView) findViewById(R.id.a0x);
        // The outer scroll view cannot scroll below a dimension plus the top bar height.
        parallaxScrollView.setMinVerticalScrollValue(
                getResources().getDimensionPixelSize(R.dimen.fo) + topBarHeight);
        parallaxScrollView.addScrollListener((scrollY, value2, value3) -> {
            float offset = scrollY;
            // progress = |scrollY / (headerHeight - topBarHeight)|, capped at 1. With a header of
            // 600 and a top bar of 100, a scroll of 250 gives 0.5 and a scroll of 700 gives 1.
            onScrollProgress(Math.min(Math.abs(offset / (headerView.getHeight() - topBarHeight)), 1));
            // While ads are shown, the marquee counts as visible once the scroll offset reaches
            // the tab indicator's Y minus the top bar height. advertVisible keeps each transition
            // to a single call.
            if (adContainer.getVisibility() == View.VISIBLE) {
                if (offset >= tabIndicator.getY() - topBarHeight) {
                    if (!advertVisible) {
                        advertMarqueeView.onPagerViewVisibleChanged(true);
                        advertVisible = true;
                    }
                } else {
                    if (advertVisible) {
                        advertMarqueeView.onPagerViewVisibleChanged(false);
                        advertVisible = false;
                    }
                }
            }
        });
        // 初始化成长工具
        loadToolCategories();
        // 初始化广告
        initAdverts();
        // 切换孩子
        switchChild(getIntent().getLongExtra("childId", -1));
        // 加载成长提醒
        loadRemindCard(childId);
        // Registered after switchChild and loadRemindCard have run, so main-thread ValueMessage
        // handling finds childId and the pager already set up; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void reportPageTrace() {
        super.reportPageTrace();
        // Sends the page-view event tagged with the bound childId, which is -1 when no child
        // exists.
        EventBuilder.create("childgrowth_v").withChildId(childId).withPathItem(getTitleHelper()).send();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重置成长工具列表的childId
        if (toolAdapter != null) {
            // Re-applies childId on every resume so the tool items carry the child that is
            // currently bound.
            toolAdapter.setChildId(childId);
            toolAdapter.notifyDataChanged();
        }

        // Restarts the marquee on resume when the ad container is showing and the scroll listener
        // has not already marked it visible.
        if (!advertVisible && adContainer.getVisibility() == View.VISIBLE) {
            advertMarqueeView.onPagerViewVisibleChanged(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the marquee it is hidden whenever the activity stops while ads are shown.
        if (adContainer.getVisibility() == View.VISIBLE) {
            advertMarqueeView.onPagerViewVisibleChanged(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // advertManager is always non-null here, because onCreate calls initAdverts before the
        // activity can be destroyed.
        advertManager.removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initPage() {
        startPage("home_grow");
    }

    /**
     * 加载成长小工具的分类列表
     */
    private void loadToolCategories() {
        // Any successful list, cached or fresh, goes to showToolCategories; a failure passes null,
        // which hides the tool panel.
        GrowService.getInstance().loadToolCategories(new ResultCallback<List<GrowToolCategory>>() {
            @Override
            public void onSuccess(int code, List<GrowToolCategory> growToolCategories, boolean fromCache) {
                showToolCategories(growToolCategories);
            }

            @Override
            public void onFail(int code, String message) {
                showToolCategories(null);
            }
        });
    }

    /**
     * 初始化广告
     */
    private void initAdverts() {
        // Reuses an existing manager, adds this activity as a listener, and requests adverts;
        // results arrive through onAdvertLoad or onAdvertFail.
        if (advertManager == null) {
            advertManager = new AdvertManager();
        }
        advertManager.addListener(this);
        advertManager.loadAdverts();
    }

    /**
     * 加载最高优先级的提醒卡片
     */
    private void loadRemindCard(final long childId) {
        // The childId parameter shadows the field. onCreate passes the id chosen by switchChild,
        // which is -1 when the account has no child.
        GrowService.getInstance().loadPrimaryRemindCard(childId, new TypedApiCallback<GrowRemindCard>() {
            @Override
            public void onSuccess(ApiResponse<GrowRemindCard> response) {
                final GrowRemindCard growRemindCard = response.getData();
                if (growRemindCard != null) {
                    remindChildId = growRemindCard.childId;
                    remindCardId = growRemindCard.cardId;
                    // 克制策略
                    boolean notShowAfterSevenDays = OccurRecordCache.isElapsedAtLeast(PromptKey.buildKey(
                            "remind_card_home_last_show_time", growRemindCard.cardId), 7, TimeUnit.DAYS);
                    // A card is shown when at least seven days have passed since its last show, or
                    // when it was already shown today and has not been closed today. Shown this
                    // morning and not closed means it shows again; closed today means it stays
                    // hidden.
                    boolean showToday = OccurRecordCache.isUpdatedToday(PromptKey.buildKey(
                            "remind_card_home_last_show_time", growRemindCard.cardId)) &&
                            !OccurRecordCache.isUpdatedToday(PromptKey.buildKey(
                                    "remind_card_home_last_close_time", growRemindCard.cardId));
                    // Each display refreshes the last-show time. This restarts the seven-day
                    // window and lets the same-day rule apply for the rest of the day.
                    if (notShowAfterSevenDays || showToday) {
                        EventBuilder.create("chengzhangjilu_zhuyetixingkapian_s").withChildId(remindChildId).send();
                        remindCardLayout.setVisibility(View.VISIBLE);
                        remindCardText.setText(growRemindCard.cardContent);
                        // 更新
                        OccurRecordCache.touchCurrent(PromptKey.buildKey(
                                "remind_card_home_last_show_time", growRemindCard.cardId));
                    } else {
                        remindCardLayout.setVisibility(View.GONE);
                    }
                } else {
                    remindCardLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Request errors hide the card, the same as a missing card or a throttled one.
                remindCardLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 展示成长工具的分类列表
     */
    public void showToolCategories(List<GrowToolCategory> toolCategories) {
        // A null or empty list hides the panel with INVISIBLE, which keeps its layout space, and
        // leaves any earlier toolAdapter in place.
        if (toolCategories != null && toolCategories.size() > 0) {
            toolPanel.setVisibility(View.VISIBLE);
            scrollBar.setVisibility(View.VISIBLE);
            toolRecycler.setVisibility(View.VISIBLE);
            // Builds a new adapter on each successful load, applies the current childId and path,
            // and links the scroll bar to the recycler.
            toolAdapter = new GrowToolAdapter(toolCategories);
            toolAdapter.setPath(getTitleHelper());
            toolAdapter.setChildId(childId);
            toolRecycler.setAutoWrapListAdapter(toolAdapter);
            scrollBar.setTargetView(toolRecycler);
        } else {
            toolPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Puts the screen into its no-child state: childId becomes -1, the empty view shows, the tabs,
     * pager, switcher and record button hide, and tool items get a null child. pagerAdapter is
     * kept for a later switchChild.
     */
    private void resetChildViews() {
        childId = -1;
        avatarImage.setImageResource(R.drawable.ik);
        nameText.setText("添加宝宝");
        ageText.setVisibility(View.GONE);
        EmptyView emptyView = findViewById(R.id.mp);
        emptyView.showStatus(R.drawable.r6, "你还没有添加宝宝\n添加宝宝后再来记录宝宝成长吧");
        tabIndicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        if (toolAdapter != null) {
            // 将成长工具列表复位
            toolAdapter.setChildId(null);
            toolAdapter.notifyDataChanged();
        }
        childSwitchView.setVisibility(View.GONE);
        categoryContainer.setVisibility(View.GONE);
    }

    /**
     * 切换孩子
     */
    private void switchChild(long id) {
        // Ignores switches that arrive through EventBus or the popup after the activity has begun
        // finishing.
        if (isFinishing()) {
            return;
        }
        // An unknown id, including -1, falls back to the account's current child. Only when that
        // is also null does the screen reset.
        Child child = AccountManager.getInstance().getUser().getChild(id);
        if (child == null) {
            child = AccountManager.getInstance().getUser().getCurrentChild();
        }
        if (child == null) {
            // 没有孩子
            resetChildViews();
            return;
        }
        childId = child.getId();
        // 切换孩子
        findViewById(R.id.mp).setVisibility(View.GONE);
        // Reverses everything resetChildViews hid, so switching from no child back to a child
        // restores the full layout.
        categoryContainer.setVisibility(View.VISIBLE);
        childSwitchView.setVisibility(View.VISIBLE);
        tabIndicator.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // The adapter, page listener and tab indicator are built once. Later switches only push
        // the new childId into the existing pager adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new GrowPagerAdapter(this, getSupportFragmentManager());
            pagerAdapter.setPath(getTitleHelper());
            pagerAdapter.setRefreshHandler(new PtrCheckHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                    // Pull-to-refresh inside a page starts only when the outer parallax scroll is
                    // at the very top.
                    return parallaxScrollView.getScrollY() == 0;
                }

                @Override
                public void onRefreshBegin(PtrFrame frame) {

                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // tab选中时加载对应的fragment
                    pagerAdapter.loadFragmentAt(position);
                    // Page 0 maps to tab 0 and any other page to tab 1. Changing tabs also hides
                    // the floating button and brings back the record button.
                    if (position == 0) {
                        tabIcon.setImageResource(R.drawable.k7);
                        currentTab = 0;
                    } else {
                        tabIcon.setImageResource(R.drawable.lk);
                        currentTab = 1;
                    }
                    hideFloating();
                    showAdContainer();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Inner list scrolls from either fragment feed onListScroll, and each newly created
            // fragment gets its arguments from setupFragment.
            pagerAdapter.setScrollListener((value1, value2) -> onListScroll(value1, value2));
            pagerAdapter.setPagerCreatedListener((fragment, position) -> setupFragment(fragment, position));
            viewPager.setAdapter(pagerAdapter);
            // Set after the adapter so the pager opens on the tab requested by the intent.
            viewPager.setCurrentItem(currentTab);
            // Keeps the default indicator behaviour and adds a click event for tab 0 or tab 1.
            TabIndicatorView.ViewPagerIndicatorFactory indicatorFactory = new TabIndicatorView.ViewPagerIndicatorFactory(viewPager) {
                @Override
                public void onTabIndicatorSelected(int position) {
                    super.onTabIndicatorSelected(position);
                    if (position == 0) {
                        Analytics.trackEventWithValue("newgrowth_growthstatistics_tab_c", null);
                    } else if (position == 1) {
                        Analytics.trackEventWithValue("newgrowth_growthmoment_tab_c", null);
                    }
                }
            };
            tabIndicator.setTabIndicatorFactory(indicatorFactory);
        }
        avatarImage.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
        nameText.setText(child.getDisplayName());
        ageText.setVisibility(View.VISIBLE);
        ageText.setText(child.getAge());
        // Runs on every switch, including the first, so existing fragments follow the newly bound
        // child.
        pagerAdapter.setChildId(childId);
        if (toolAdapter != null) {
            toolAdapter.setChildId(childId);
            toolAdapter.notifyDataChanged();
        }
    }

    /**
     * 列表上下滑动，处理记录按钮和浮动按钮的显示与隐藏
     */
    private void onListScroll(int value1, int value2) {
        // Any first value above 5 shows the floating button; anything else hides it.
        if (value1 > 5) {
            showFloating(false);
        } else {
            hideFloating();
        }
        // The second value uses a dead band. Below -10 or exactly 0 shows the record button, above
        // 10 hides it, and values from -10 to -1 or 1 to 10 leave it unchanged; for example, 5
        // changes nothing and -20 shows it.
        if (value2 < -10 || value2 == 0) {
            showAdContainer();
        } else if (value2 > 10) {
            hideAdContainer();
        }
    }

    /**
     * 为创建的Fragment设置参数
     */
    private void setupFragment(BaseGrowFragment fragment, int position) {
        // Arguments are built from childId as it stands when the pager creates the fragment; later
        // child changes reach fragments through pagerAdapter.setChildId.
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putSerializable("path", getTitleHelper());
        if (fragment instanceof GrowStatisticFragment) {
            bundle.putInt("code", extraCode);
        }
        fragment.setArguments(bundle);
    }

    /**
     * 显示浮动按钮
     */
    private void showFloating(boolean reset) {
        // Passing reset replays the entry animation even when the button is already visible.
        // onListScroll passes false so repeated scroll events do not restart it.
        if (!floatingVisible || reset) {
            floatingVisible = true;
            floatingButton.setVisibility(View.VISIBLE);
            Animation translateAnim = AnimationUtils.loadAnimation(this, R.anim.t);
            floatingButton.startAnimation(translateAnim);
        }
    }

    /**
     * 隐藏浮动按钮
     */
    private void hideFloating() {
        if (floatingVisible) {
            floatingVisible = false;
            // INVISIBLE keeps the button's layout space while the exit animation plays.
            floatingButton.setVisibility(View.INVISIBLE);
            Animation translateAnim = AnimationUtils.loadAnimation(this, R.anim.u);
            floatingButton.startAnimation(translateAnim);
        }
    }

    /**
     * 显示记录按钮
     */
    private void showAdContainer() {
        // The flag keeps repeated scroll events from restarting the entry animation on an already
        // visible record button.
        if (!adContainerVisible) {
            adContainerVisible = true;
            categoryContainer.setVisibility(View.VISIBLE);
            Animation translateAnim = AnimationUtils.loadAnimation(this, R.anim.t);
            categoryContainer.startAnimation(translateAnim);
        }
    }

    /**
     * 隐藏记录按钮
     */
    private void hideAdContainer() {
        if (adContainerVisible) {
            adContainerVisible = false;
            categoryContainer.setVisibility(View.INVISIBLE);
            Animation translateAnim = AnimationUtils.loadAnimation(this, R.anim.u);
            categoryContainer.startAnimation(translateAnim);
        }
    }

    /**
     * Last applied header progress, starting at 0. A first report of exactly 0 therefore changes
     * nothing, and the views keep their layout values.
     */
    private float scrollProgress;

    public void onScrollProgress(float progress) {
        // Skips the layout work when the scroll listener reports the same progress twice.
        if (scrollProgress == progress) {
            return;
        }
        scrollProgress = progress;

        int startLeftMargin = getResources().getDimensionPixelSize(R.dimen.kx);
        int startTopMargin = getResources().getDimensionPixelSize(R.dimen.fl);
        int startTitleLeft = getResources().getDimensionPixelSize(R.dimen.ie);
        int startSize = getResources().getDimensionPixelSize(R.dimen.c2);

        int endTopMargin = getResources().getDimensionPixelSize(R.dimen.c6);
        int endSize = getResources().getDimensionPixelSize(R.dimen.ev);
        int endTitleLeft = getResources().getDimensionPixelSize(R.dimen.lc);

        // Centres the collapsed avatar and title across toolPanel: (panelWidth - avatarSize -
        // titleGap - titleWidth) / 2. With 1080, 80, 20 and 300 this gives 340. It uses measured
        // widths, so it is 0 before the first measure.
        int endLeftMargin = (toolPanel.getMeasuredWidth() - endSize - endTitleLeft - titleContainer.getMeasuredWidth()) / 2;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) avatarLayout.getLayoutParams();
        // Each property is interpolated as start + (end - start) * progress. For example, a start
        // of 40, an end of 340 and a progress of 0.5 give a margin of 190.
        lp.leftMargin = (int) (startLeftMargin + (endLeftMargin - startLeftMargin) * progress);
        lp.topMargin = (int) (startTopMargin + (endTopMargin - startTopMargin) * progress);
        avatarLayout.requestLayout();

        ViewGroup.LayoutParams avatarLp = avatarImage.getLayoutParams();
        avatarLp.width = avatarLp.height = (int) (startSize + (endSize - startSize) * progress);
        avatarImage.requestLayout();

        // The collapsed header bar and the add button fade in as the header collapses.
        headerBar.setAlpha(progress);
        addView.setAlpha(progress);

        ViewGroup.MarginLayoutParams containerLp = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
        containerLp.leftMargin = (int) (startTitleLeft + (endTitleLeft - startTitleLeft) * progress);
        // Name and age colours blend from the first colour at progress 0 to the second at progress
        // 1.
        nameText.setTextColor(com.rey.material.util.ColorUtil.getMiddleColor(getResources().getColor(R.color.eb),
                getResources().getColor(R.color.e4), progress));
        ageText.setTextColor(com.rey.material.util.ColorUtil.getMiddleColor(getResources().getColor(R.color.eb),
                getResources().getColor(R.color.e4), progress));
        // Text size shrinks linearly by one dimension times progress, reaching its full reduction
        // when the header is fully collapsed.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.jc) - getResources().getDimensionPixelSize(R.dimen.kz) * progress);
        ageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j8) - getResources().getDimensionPixelSize(R.dimen.kz) * progress);
        titleContainer.requestLayout();

        // The child switcher shrinks and fades in inverse proportion to progress. Below 0.05 it is
        // disabled so the nearly invisible view cannot be tapped; progress 0.97 gives 0.03, which
        // disables it.
        float p = 1 - progress;
        childSwitchView.setScaleX(p);
        childSwitchView.setScaleY(p);
        childSwitchView.setAlpha(p);

        if (p < 0.05) {
            childSwitchView.setEnabled(false);
        } else {
            childSwitchView.setEnabled(true);
        }
    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        // Both of these views close the screen.
        if (viewId == R.id.ee || viewId == R.id.ef) {
            finish();
        } else if (viewId == R.id.aeq) {
            //切换孩子
            Analytics.trackEventWithValue("newgrowth_mangebaby_popup_expand_c", null);
            // Opens the child picker anchored to the tapped view, with the bound child passed in
            // as the current selection.
            ChildSwitchPopup.show(this, v, childId, new ChildSwitchPopup.ChildSelectListener() {
                @Override
                public void onChildSelected(Long childId) {
                    AnalyticsTracker.onEvent("e0445");
                    Analytics.trackEventWithValue("childgrowth_switch_child", childId);
                    // The boxed Long is checked for null before being unboxed against the field,
                    // so a null or unchanged selection does not re-bind.
                    if (childId != null && childId != GrowHomeActivity.this.childId) {
                        switchChild(childId);
                    }
                }

                @Override
                public void onAddChildClick() {
                    Analytics.trackEventWithValue("newgrowth_addbaby_c", null);
                    ChildRouter.openAddByRelation(GrowHomeActivity.this);
                }

                @Override
                public void onVisibilityChanged(boolean visibility) {

                }
            });
        } else if (viewId == R.id.agi) {
            // 关闭广告容器
            adContainer.setVisibility(View.GONE);
            // Hides the ad container for this screen and hands the current advert list to the
            // manager's cache.
            advertManager.cacheAdverts(adverts);
        } else if (viewId == R.id.r1) {
            //打开儿童信息
            Analytics.trackEventWithValue("newgrowth_addbaby_c", null);
            ChildRouter.openChildDetail(this, childId, getTitleHelper());
        } else if (viewId == R.id.an6) {
            //刷新
            if (pagerAdapter != null) {
                pagerAdapter.refresh();
            }
        } else if (viewId == R.id.qs) {
            // Starts a record for the child that the remind card belongs to, which can differ from
            // the bound childId.
            EventBuilder.create("chengzhangjilu_zhuyetixingtianjia_c").withChildId(remindChildId).send();
            //提醒卡片，现在立即记录
            GrowRouter.openRecord(this, 5000, remindChildId, null, UrlBuilder.createChild(getTitleHelper(), "成长统计tab"), true);
        } else if (viewId == R.id.qr) {
            //关闭提醒卡片
            EventBuilder.create("chengzhangjilu_zhuyetixingguanbi_c").withChildId(remindChildId).send();
            // Stores today's close time for this card, which makes the same-day rule false until
            // tomorrow.
            OccurRecordCache.touchCurrent(PromptKey.buildKey("remind_card_home_last_close_time", remindCardId));
            remindCardLayout.setVisibility(View.GONE);
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onValueMessage(ValueMessage valueMessage) {
        // 3001 switches to the id in the message, and 3002 re-binds the current child. 3003 acts
        // only when the bound child no longer exists, falling back to the account's current child
        // or to the empty state.
        switch (valueMessage.code) {
            case 3001:
                switchChild(valueMessage.value);
                break;
            case 3002:
                switchChild(childId);
                break;
            case 3003:
                // 当前孩子不存在时切到当前默认孩子
                if (AccountManager.getInstance().getUser().getChild(childId) == null) {
                    if (AccountManager.getInstance().getUser().getCurrentChild() != null) {
                        switchChild(AccountManager.getInstance().getUser().getCurrentChildId());
                    } else {
                        resetChildViews();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with handleExit.
        handleExit();
    }

    /**
     * 当成长广告拉取成功时回调方法
     */
    @Override
    public void onAdvertLoad(List<Advertisement> advertises) {
        // Replaces the contents of the same final list in place, so the marquee keeps the list
        // instance it was given.
        adverts.clear();
        adverts.addAll(advertises);
        refreshAdvertView();
    }

    /**
     * 当请求广告错误时回调方法
     */
    @Override
    public void onAdvertFail(int code, String message) {
        // 请求广告失败
        ToastUtils.showToast(message);
    }

    /**
     * 刷新广告view
     */
    private void refreshAdvertView() {
        // adverts is never null because the field is final and initialised, so only an empty list
        // hides the container.
        if (adverts != null && !adverts.isEmpty()) {
            advertMarqueeView.setDataSource(adverts);
            advertMarqueeView.setPath(getTitleHelper());
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }
}
