/*
 * Shows the user's points page: a header whose red background fades in while scrolling, and a
 * two-column staggered list filled by PointsAdapter. The list holds rule groups from loadRules and
 * pages of hot goods requested through the adapter's pager listener. Each scroll updates the
 * header colour and calls updateStickyHeader, which pins the current group title above the list
 * using stickyTitles and stickyPosition. Rules reload after the screen has been stopped and
 * resumed, and a tip may be shown on every resume.
 */
package com.evrodor.module.points;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.util.ColorUtil;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.HotGood;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.PointRuleGroup;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.module.points.adapter.PointsAdapter;
import com.evrodor.module.points.widget.TextHolder;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * Description  我的积分，豆豆｜个人中心
 */
@Route(path = "/points/activity/my_points")
public class PointsHomeActivity extends BaseActivity {


    /**
     * Used both for the layout manager and for the position arrays passed to
     * findFirst/LastVisibleItemPositions, which need one slot per span.
     */
    private static final int spanCount = 2;

    /**
     * 滑动总距离
     */
    private int scrollOffset;

    private View headerView;
    private TextView stickyTitle;
    private StaggeredGridLayoutManager layoutManager;
    private PointsAdapter adapter;

    /**
     * 悬浮的位置，如果悬浮的分组条的位置大于sticky，则说明轮播窗已经被滑过去了，不需要再复原了，除非sticky重新定位为-1
     */
    private int stickyPosition = -1;

    /**
     * Maps an adapter position to a group title. Because SparseArray keeps keys sorted, the entry
     * just before a position's key holds the title of the group above it.
     */
    private final SparseArray<String> stickyTitles = new SparseArray<>();

    /**
     * Set in onStop and consumed in onResume, so rules reload once per return; the first onResume
     * after creation finds it false and skips the reload.
     */
    private boolean needRefresh;

    private final View.OnClickListener clickListener = this::handleClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);

        getTitleHelper().setPath((CharSequence) getString(R.string.kh));
        setContentView(R.layout.bg);
        Analytics.trackEventWithTwoValues("mine_point_acquisition_show", null, null);
        // Retries earlier point actions that failed, each time this screen is created.
        PointRepository.getInstance().retryFailedPoints();

        initViews();
    }

    @Override
    protected void reportPageTrace() {
        super.reportPageTrace();
        EventBuilder.create("mine_point_v").withPathItem(getTitleHelper()).send();
    }

    private void initViews() {
        initHeader();
        initList();
    }


    private void initHeader() {
        headerView = findViewById(R.id.aha);
        findViewById(R.id.ed).setOnClickListener(clickListener);
        findViewById(R.id.a4d).setOnClickListener(clickListener);

        // The header height depends on whether the status bar is padded.
        if (!isStatusBarPadded()) {
            headerView.getLayoutParams().height = this.getResources().getDimensionPixelSize(R.dimen.fk);
        } else {
            headerView.getLayoutParams().height = this.getResources().getDimensionPixelSize(R.dimen.c7);
        }
        headerView.requestLayout();
    }

    private void initList() {
        stickyTitle = (TextView) findViewById(R.id.ae4);
        LazyListView shelfList = (LazyListView) findViewById(R.id.xn);
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        shelfList.setLayoutManager(layoutManager);

        adapter = new PointsAdapter(this);
        adapter.setPageInfo(UrlBuilder.createWithPath(getString(R.string.kh)));
        adapter.setPagerListener((loadType, page, pageSize) -> {
            loadHotGoods(loadType, page, pageSize);
        });
        shelfList.setAdapter(adapter);
        shelfList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                float threshHold = headerView.getMeasuredHeight();
                // The header background goes from transparent to opaque as the list scrolls by one
                // header height. For example, with a 200px header, 50px of scroll gives factor
                // 0.25; 200px or more is capped at 1.
                float factor = scrollOffset / threshHold;
                final int color = 0xffe44859;
                headerView.setBackgroundColor(ColorUtil.getColor(color, Math.min(factor, 1.0f)));

                updateStickyHeader();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView's idle state, so the event is checked once per settled scroll.
                // Only the first span's last visible position is checked against the three view
                // types.
                if (newState == 0) {
                    final int[] positions = layoutManager.findLastVisibleItemPositions(new int[2]);
                    int lastVisibleItemPosition = positions[0];
                    RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                    if (recyclerAdapter != null) {
                        int itemType = recyclerAdapter.getItemViewType(lastVisibleItemPosition);
                        if (itemType == 6
                                || itemType == 7
                                || itemType == -200) {
                            Analytics.trackEventWithTwoValues("mydoudou_slide_c", null, null);
                        }
                    }
                }
            }
        });
        // The loading state is shown first, then rules and the first hot-goods page are requested
        // separately; the two responses may arrive in either order.
        adapter.showLoading();
        loadRules();
        adapter.refresh();
    }

    private void loadHotGoods(final LoadType loadType, int page, int pageSize) {
        PointRepository.getInstance().loadHotGoods(page, pageSize, new ResultCallback<List<HotGood>>() {
            @Override
            public void onSuccess(int flag, List<HotGood> result, boolean isCache) {
                // A null list is dropped, and neither data nor an error reaches the adapter for
                // that load.
                if (result != null) {
                    adapter.loadData(loadType, result);
                }
            }

            @Override
            public void onFail(int flag, String msg) {
                adapter.onLoadError(loadType, msg);
            }
        });
    }

    private void showTipDialog() {
        // Checked on every resume, so the tip can appear again each time while the setting asks
        // for it.
        if (AppSettings.getInstance().shouldPromptNotice()) {
            TipView tipView = new TipView();
            tipView.setMessageRes(R.string.f6);
            tipView.show(getContentFrame());
        }
    }

    /**
     * Walks the first span's visible positions from first to last (last excluded), skipping
     * positions that have no view. It hides the sticky title when a row still below the banner
     * comes before stickyPosition. At the first group row (type 2 or 6) it records that row's
     * title. When the row reaches the banner it pins that title at the top. While the title is
     * visible and the row is coming up, it shows the previous group's title and pushes it up by a
     * negative top margin.
     */
    private void updateStickyHeader() {
        ViewGroup.MarginLayoutParams stickyLp = (ViewGroup.MarginLayoutParams) stickyTitle.getLayoutParams();
        int bannerHeight = headerView.getMeasuredHeight();
        int stickyHeight = stickyTitle.getMeasuredHeight();
        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPositions(new int[spanCount])[0];
        int lastVisibleItemPos = layoutManager.findLastVisibleItemPositions(new int[spanCount])[0];
        for (int i = firstVisibleItemPos; i < lastVisibleItemPos; i++) {
            int viewType = adapter.getItemViewType(i);
            View itemView = layoutManager.findViewByPosition(i);
            if (itemView == null) {
                continue;
            }
            // The banner still covers this row and the first group row has not been reached, so
            // there is nothing to pin yet.
            if (itemView.getBottom() > bannerHeight && stickyPosition > i) {
                // banner还在，并且分组标题还没有跑到流布局中
                stickyTitle.setVisibility(View.GONE);
                break;
            }
            if (viewType == 2 || viewType == 6) {
                if (stickyPosition == -1) {
                    stickyPosition = i;
                }
                if (itemView instanceof TextHolder) {
                    TextHolder middleHolder = (TextHolder) itemView;
                    // Any entry already holding this title is removed before it is stored under
                    // the current position.
                    int foundIndex = stickyTitles.indexOfValue(middleHolder.getText());
                    if (foundIndex != -1) {
                        stickyTitles.removeAt(foundIndex);
                    }
                    stickyTitles.put(i, middleHolder.getText());

                    int itemTop = itemView.getTop();
                    if (itemTop <= bannerHeight) {
                        // 标题栏已经快要滑动到顶部了，那么就直接重置sticky的布局参数
                        stickyLp.topMargin = 0;
                        // 标题文字进行替换
                        stickyTitle.setText(middleHolder.getText());
                        stickyTitle.setVisibility(View.VISIBLE);
                        stickyTitle.requestLayout();
                    } else if (stickyTitle.getVisibility() == View.VISIBLE) {
                        if (itemTop <= bannerHeight + stickyHeight) {
                            // 分组条即将移动到sticky位置上
                            stickyLp.topMargin = itemTop - stickyHeight - bannerHeight;
                        } else {
                            stickyLp.topMargin = 0;
                        }
                        // One index before the current position's key; for the first stored group
                        // this is -1 and the text is left as it is.
                        int prevIndex = stickyTitles.indexOfKey(i) - 1;
                        if (prevIndex < stickyTitles.size() && prevIndex >= 0) {
                            stickyTitle.setText(stickyTitles.valueAt(prevIndex));
                        }
                        stickyTitle.requestLayout();
                    }
                }
                // Only the first group row in the visible range is handled on each scroll.
                break;
            }
        }
    }


    /**
     * 加载攻略列表
     */
    public void loadRules() {
        // On success the groups are always handed to the adapter, but they are shown only when
        // WelfareDisplayHelper allows it; otherwise the adapter shows its empty state. Failures
        // are ignored.
        PointRepository.getInstance().loadRuleList(new ResultCallback<List<PointRuleGroup>>() {

            @Override
            public void onSuccess(int flag, List<PointRuleGroup> result, boolean isCache) {
                adapter.updateRuleGroups(result);
                if (WelfareDisplayHelper.shouldShowWelfare()) {
                    adapter.showRuleGroups(result);
                } else {
                    adapter.showEmpty();
                }
            }

            @Override
            public void onFail(int flag, String msg) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            loadRules();
        }
        showTipDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        needRefresh = true;
    }

    /**
     * The back button exits; the details entry sends an event and opens the points detail screen.
     */
    private void handleClick(View v) {
        if (v.getId() == R.id.ed) {
            handleExit();
        } else if (v.getId() == R.id.a4d) {
            Analytics.onEvent("mydoudou_detail_c");
            PointsRouter.openPointsDetail(this, false);
        }
    }

}
