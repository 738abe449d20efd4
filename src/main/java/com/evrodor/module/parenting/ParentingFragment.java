/*
 * Builds a home page that stacks a rotating hot-search bar, a check-in animation, an ad banner, a
 * tool list, up to three hot articles, a topic card and a tabbed pager of content sections inside
 * one parallax scroll view. onViewInflated finds the views, starts the pager with a fixed home tab
 * and then starts separate loads: search texts, HomeDataLoader blocks whose listener callbacks
 * show or hide each block, and section tabs. After the function cache refresh, the tabs are read
 * first from the local database and then from the server. Child section fragments get a shared
 * check that allows pull-to-refresh only while the outer scroll view is at its top. Scroll
 * position is turned into EventBus messages, and 4009 and 9002 messages are received, which relies
 * on the registration made in onViewInflated and removed in onDestroy.
 */
package com.evrodor.module.parenting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.widget.list.OnScrollListener;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.common.widget.skeleton.MTabIndicatorView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.HotArticle;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBSection;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.db.dao.DBSectionDao;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.event.SystemMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.SearchText;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.widget.AdvertisementBannerView;
import com.evrodor.module.base.widget.ToolListView;
import com.evrodor.module.circle.topic.VoteViewBinder;
import com.evrodor.module.circle.viewholder.PKTopicViewHolder;
import com.evrodor.module.health.ui.widget.SectionTitleView;
import com.evrodor.module.mother.data.SearchTextLoader;
import com.evrodor.module.mother.ui.SearchMotherLessonsActivity;
import com.evrodor.module.mother.ui.feed2.BaseSectionFragment;
import com.evrodor.module.mother.ui.widget.AutoScrollTextView;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.module.home.feed.HomeDataLoader;
import com.evrodor.module.section.adapter.SectionPagerAdapter;
import com.evrodor.module.feeds.tab.FeedTabIndicatorListener;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/parenting/fragment/parenting_fragment")
public class ParentingFragment extends BaseFragment implements OnScrollListener, HomeDataLoader.HomeDataListener {
    private AutoScrollTextView hotSearchView;
    private ViewPager viewPager;
    private LottieAnimationView animationView;
    private LinearLayout hotArticleContainer;
    private FrameLayout topicContainer;
    private SectionPagerAdapter pagerAdapter;
    private TabIndicatorView.TabIndicatorFactory tabIndicatorFactory;
    private HomeDataLoader presenter;
    private PKTopicViewHolder topicAdapter;
    private ParallaxScrollView scrollView;

    private AdvertisementBannerView bannerView;
    private ToolListView toolListView;
    private Activity activity;
    private boolean forumEntranceShown;
    private String channelType;
    /**
     * Row backgrounds and number colors for hot articles, picked by row index modulo three; at
     * most three rows are built, so each rank gets its own pair.
     */
    private final int[] iconResIds = new int[]{R.drawable.du, R.drawable.dv, R.drawable.dw};
    private final int[] colors = new int[]{0xFFFF6638, 0xFFFF902F, 0xFFFFCA1B};
    /**
     * Handed to every child section fragment by bindChildFragment; refresh is allowed only while
     * the outer scroll view sits at scrollY 0.
     */
    private final PtrCheckHandler ptrHandler = new PtrCheckHandler() {
        @Override
        public void onRefreshBegin(final PtrFrame frame) {

        }

        @Override
        public boolean checkCanDoRefresh(final PtrFrame frame, final View content, final View header) {
            return scrollView.getScrollY() == 0;
        }
    };
    /**
     * Replaced as a whole by a successful search-text load; until then any click opens search with
     * no preset text.
     */
    private List<SearchText> searchTexts = new ArrayList<>();

    private final AutoScrollTextView.OnItemEventListener searchClickListener = new AutoScrollTextView.OnItemEventListener() {
        @Override
        public void onItemClick(final int index, final String text) {
            SearchText searchText = null;
            // The ticker index is bounds-checked, and an out-of-range index still opens the search
            // screen, with a null SearchText.
            if (index >= 0 && index < searchTexts.size()) {
                searchText = searchTexts.get(index);
            }
            EventBuilder.create("mmkt_tuijian_ss_c").withPathItem(getPageInfo()).send();
            SearchMotherLessonsActivity.start(getContext(), searchText, getPageInfo());
        }

        @Override
        public void onItemChanged(final int index, final String text) {

        }
    };


    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            // position indexes pagerAdapter.sections, so page 0 reports the home tab's id 0.
            AnalyticsTracker.logEvent("e0527", String.valueOf(pagerAdapter.sections.get(position).getId()));
            EventBuilder.create("momlesson_module_switch").withModuleId(pagerAdapter.sections.get(position).getId()).send();
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    };

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Kept because ArticleApi.getSections, WebNavigator.openUrl and the topic card take an
        // Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        setUseWrapper(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewInflated(final View view) {
        trackEvent("find_tab_v", null, null);
        MTabIndicatorView tabIndicatorView = view.findViewById(R.id.aig);
        hotSearchView = (AutoScrollTextView) view.findViewById(R.id.abi);
        hotSearchView.setOnItemClickListener(searchClickListener);
        animationView = (LottieAnimationView) view.findViewById(R.id.ad8);
        animationView.playAnimation();
        animationView.setOnClickListener(this::onHeaderClick);

        scrollView = (ParallaxScrollView) view.findViewById(R.id.zp);
        scrollView.setMinVerticalScrollValue(getResources().getDimensionPixelOffset(R.dimen.fl));
        viewPager = (ViewPager) view.findViewById(R.id.aox);
        bannerView = (AdvertisementBannerView) view.findViewById(R.id.ez);
        bannerView.setPath(getPageInfo());
        toolListView = (ToolListView) view.findViewById(R.id.ah6);
        hotArticleContainer = (LinearLayout) view.findViewById(R.id.s5);
        topicContainer = (FrameLayout) view.findViewById(R.id.a47);

        // bindChildFragment is passed as a callback, and it acts only on objects that are
        // BaseSectionFragment.
        pagerAdapter = new SectionPagerAdapter(getApp(), getChildFragmentManager(), channelType, this::bindChildFragment);
        pagerAdapter.setPageInfo(getPageInfo());
        // The fixed home tab with id 0 goes in first, so the pager has at least one page;
        // loadSections treats a count of one as having no loaded sections.
        DBSection homeSection = new DBSection(Long.valueOf(0L), getString(R.string.dg), 0, null, -1);
        pagerAdapter.addSection(homeSection);
        viewPager.setAdapter(pagerAdapter);
        tabIndicatorFactory = new FeedTabIndicatorListener(viewPager);
        tabIndicatorView.setTabIndicatorFactory(tabIndicatorFactory);
        tabIndicatorView.setDashSize(getResources().getDimensionPixelSize(R.dimen.ld), getResources().getDimensionPixelSize(R.dimen.ec));


        onSupplement();
        viewPager.addOnPageChangeListener(pageChangeListener);

        loadSearchTexts();
        loadPresenterData();
        initBannerListener();

        // This registration is paired with the unregister in onDestroy. A second onViewInflated on
        // the same instance without onDestroy keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void onHeaderClick(View view) {
        PointsRouter.openPointsSign(getActivity(),2,getPageInfo(),false);
    }

    private void bindChildFragment(Object object) {
        // Section fragments get the shared ptrHandler and this fragment as listener; any other
        // object is ignored.
        if (object instanceof BaseSectionFragment) {
            ((BaseSectionFragment) object).setPtrHandler2(ptrHandler);
            ((BaseSectionFragment) object).addListener(ParentingFragment.this);
        }
    }

    @Override
    public void onAttachedHook() {
        // Applies an anchor from the arguments to whatever sections the pager holds at attach
        // time.
        selectAnchorSection();
    }

    private void loadPresenterData() {
        // Each of the four loads reports to its own pair of HomeDataListener callbacks below,
        // which show or hide its block.
        presenter = new HomeDataLoader();
        presenter.addListener(this);
        presenter.loadHotArticle();
        presenter.loadTopicDetail();
        presenter.loadDbTools();
        presenter.loadAds();
    }

    private void initBannerListener() {
        bannerView.setOnItemChangedListener(new AdvertisementBannerView.OnItemChangedListener() {
            @Override
            public void onItemSelected(final int i, final Advertisement advertisement) {
            }

            @Override
            public void onItemClicked(final int i, final Advertisement advertisement) {
            }
        });
    }

    private void loadSearchTexts() {
        final SearchTextLoader loader = new SearchTextLoader();
        loader.load(new ResultCallback<List<SearchText>>() {
            @Override
            public void onSuccess(final int actionType, final List<SearchText> values, final boolean noData) {
                // searchTexts is replaced so click indices map onto the same order as the texts
                // given to the ticker.
                ParentingFragment.this.searchTexts = values;
                List<String> textList = new ArrayList<>();
                for (SearchText txt : searchTexts) {
                    textList.add(txt.text);
                }
                hotSearchView.setTextList(textList);
                hotSearchView.startScroll();
            }

            @Override
            public void onFail(final int actionType, final String failMessage) {

            }
        });
    }

    private void onSupplement() {
        FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {
            // Sections load whether or not the function cache refresh succeeds.
            @Override
            public void onSuccess(final int actionType, final Void values, final boolean noData) {
                loadSections();
            }

            @Override
            public void onFail(final int actionType, final String failMessage) {
                loadSections();
            }
        });
    }

    private void loadSections() {
        List<DBSection> sections = null;
        try {
            // Cached sections come back in ascending Sort order; a database error is logged and
            // handled like an empty cache.
            sections = DBFactory.sharedSessions().getDBSectionDao().queryBuilder().orderAsc(DBSectionDao.Properties.Sort).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sections != null && sections.size() > 0) {
            pagerAdapter.addSections(sections);
            tabIndicatorFactory.notifyDataSetChanged();
            selectAnchorSection();
        }
        ArticleApi.getSections(activity, new TypedApiCallback<List<DBSection>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBSection>> response) {
                List<DBSection> sections = response.getData();
                // Server sections are added only while the pager still holds just the home tab,
                // meaning the cache was empty or failed. Otherwise the server result only updates
                // the cache for later loads.
                if (pagerAdapter.getCount() <= 1) {
                    pagerAdapter.addSections(sections);
                    tabIndicatorFactory.notifyDataSetChanged();
                    selectAnchorSection();
                }

                try {
                    // The table is cleared and refilled with sort numbers in server order, e.g.
                    // sections A, B, C get 0, 1, 2, the order the cache query reads back. A null
                    // list leaves the table empty.
                    DBFactory.sharedSessions().getDBSectionDao().deleteAll();
                    if (sections != null) {
                        int i = 0;
                        for (DBSection section : sections) {
                            section.setSort(i++);
                        }
                        DBFactory.sharedSessions().getDBSectionDao().insertOrReplaceInTx(sections);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ApiException ex) {
            }
        });
    }

    private void selectAnchorSection() {
        if (pagerAdapter != null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                if (arguments.containsKey("type")) {
                    channelType = arguments.getString("type");
                }
                if (arguments.containsKey("anchor")) {
                    String anchor = arguments.getString("anchor");
                    if (anchor != null) {
                        int index = -1;
                        DBSection section;
                        // The first section whose name equals the anchor wins; with no match, or
                        // no view pager yet, the current page stays.
                        for (int i = 0; i < pagerAdapter.sections.size(); i++) {
                            section = pagerAdapter.sections.get(i);
                            if (section != null) {
                                if (anchor.equals(section.getName())) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        if (index != -1 && viewPager != null) {
                            viewPager.setCurrentItem(index);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hotSearchView.onPagerViewVisibleChanged(true);
        bannerView.onPagerViewVisibleChanged(true);
        // setVisibleState(true) bypasses the already-shown check, so 9004 is posted again on each
        // resume while the entrance is shown.
        if (forumEntranceShown) {
            setVisibleState(true);
        }
        EventBuilder.create("qiandao_s").withPathItem(getPageInfo()).send();
        if (!animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hotSearchView.onPagerViewVisibleChanged(false);
        bannerView.onPagerViewVisibleChanged(false);
        if (animationView.isAnimating()) {
            animationView.pauseAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onViewInflated having created presenter.
        presenter.removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusMessage msg) {
        // Only code 4009 carrying a ResultForumTopic is handled; it rebinds the topic card if
        // onTopicDetailLoaded has created one, else the message is dropped.
        if (msg.getCode() == 4009) {
            Object payload = msg.getPayload();
            if (payload instanceof ResultForumTopic) {
                ResultForumTopic resultForumTopic = (ResultForumTopic) payload;
                if (topicAdapter != null) {
                    topicAdapter.bindTopic(resultForumTopic);
                    topicAdapter.updatePanel();
                }
            }
        }
    }

    @Override
    public void onAdsLoaded(List<Advertisement> advertisements) {
        // A null or empty list hides the banner, as a failed load does.
        if (advertisements != null && advertisements.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setAdvertisementList(advertisements);
            bannerView.startAutoScroll();
            bannerView.reportCurrentAdvertisement();
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdsFailed(int code, String error) {
        bannerView.setVisibility(View.GONE);
    }

    @Override
    public void onDbToolsLoaded(List<DBTool> tools) {
        if (tools != null && tools.size() > 0) {
            toolListView.setPath(getPageInfo());
            toolListView.setVisibility(View.VISIBLE);
            toolListView.setTools(tools);
            toolListView.setMinShowRows(100);
        } else {
            toolListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDbToolsFailed(int code, String error) {
        toolListView.setVisibility(View.GONE);
    }

    @Override
    public void onHotArticleLoaded(HotArticle topic) {
        if (topic != null) {
            List<HotArticle.Article> articles = topic.contentList;
            if (articles != null && articles.size() > 0) {
                hotArticleContainer.setVisibility(View.VISIBLE);
                hotArticleContainer.removeAllViews();
                int index = 0;
                HotArticle.Article start;
                // At most three articles are shown. The label is "0" plus the 1-based rank, so
                // index 1 gives number 2, label "02", iconResIds[1] and colors[1].
                while (index < articles.size() && index < 3) {
                    int number = index + 1;
                    start = articles.get(index);
                    SectionTitleView titleView = new SectionTitleView(getContext());
                    titleView.setContentText("0" + number);
                    titleView.setTitleText(start.title);
                    titleView.setBackgroundRes(iconResIds[index % iconResIds.length]).setContentColor(colors[index % colors.length]);
                    // Only the row for the list's last article hides its divider.
                    if (index == articles.size() - 1) {
                        titleView.setDividerVisibility(View.GONE);
                    } else {
                        titleView.setDividerVisibility(View.VISIBLE);
                    }
                    final HotArticle.Article finalFirstArticle = start;
                    final int finalNumber = number;
                    // The final copies let each click keep its own article and 1-based rank, which
                    // is sent to analytics.
                    titleView.setOnClickListener(view -> onArticleClick(finalFirstArticle, finalNumber, view));
                    hotArticleContainer.addView(titleView);
                    // Setting index to number advances the loop by one.
                    index = number;
                }
            } else {
                hotArticleContainer.setVisibility(View.GONE);
            }
        }
    }

    private void onArticleClick(HotArticle.Article article, int index, View v) {
        Analytics.trackEventWithTwoValues("chengzhangjiankang_yuerbaike_article_c", article.id, index);
        WebNavigator.openUrl(activity, article.detailUrl, getPageInfo(), false);
    }


    @Override
    public void onHotArticleFailed(int code, String error) {
        hotArticleContainer.setVisibility(View.GONE);
    }

    @Override
    public void onTopicDetailLoaded(TopicDetail topic) {
        if (topic != null) {
            // Each load inflates a fresh card and holder and replaces the container's contents, so
            // topicAdapter refers to the card on screen.
            View view = View.inflate(getContext(), R.layout.p5, null);
            topicAdapter = new PKTopicViewHolder(view);
            topicContainer.setVisibility(View.VISIBLE);
            topicContainer.removeAllViews();
            topicContainer.addView(view);
            ResultForumTopic resultForumTopic = VoteViewBinder.toForumTopic(topic);
            // viewType 0 selects the PK panel and any other value the normal panel, before the
            // topic is bound.
            if (resultForumTopic.viewType == 0) {
                topicAdapter.showPkPanel();
            } else {
                topicAdapter.showNormalPanel();
            }
            topicAdapter.bindTopic(resultForumTopic);
            topicAdapter.setActivity(activity);
        } else {
            topicContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTopicDetailFailed(int code, String error) {
        topicContainer.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(int scrollY, int oldScrollY) {
        // Beyond 5 pixels the entrance is shown, otherwise hidden. Both helpers check
        // forumEntranceShown, so scrolling from 0 to 40 posts 9004 once and back to 3 posts 9005
        // once; further scrolls on the same side post nothing.
        if (scrollY > 5) {
            setVisibleState(false);
        } else {
            hideForumEntrance();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainTabClick(SystemMessage msg) {
        // Code 9002 refreshes the current section page if it is a BaseSectionFragment.
        if (msg.getCode() == 9002) {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment instanceof BaseSectionFragment) {
                    ((BaseSectionFragment) fragment).refresh();
                }
            }
        }
    }

    // Posts 9004 to show the forum entrance, 9005 to hide it
    private void setVisibleState(boolean is) {
        // With is false a message goes out only on a hidden-to-shown change; with is true it goes
        // out every time.
        if (!forumEntranceShown || is) {
            forumEntranceShown = true;
            EventBus.getDefault().post(new SystemMessage(9004));
        }
    }

    private void hideForumEntrance() {
        // Posts only on a shown-to-hidden change, so repeated small scrolls do not repeat it.
        if (forumEntranceShown) {
            forumEntranceShown = false;
            EventBus.getDefault().post(new SystemMessage(9005));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hp;
    }
}
