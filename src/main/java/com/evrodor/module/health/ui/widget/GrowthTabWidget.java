/*
 * List item that shows a child's growth graph pages as a tab strip over a view pager, plus an
 * add-record button. The RangeKey tag carries the child id; bind compares it with the stored
 * childId and cacheTime to decide whether loadIcons must fetch graph icons from GrowService again.
 * On success the callback rebuilds the tab list, the pager adapter and the tab adapter and hides
 * the empty view; on failure it shows an error with a retry. Both callbacks drop results for a
 * child that is no longer bound, and the success path uses the fragment given to the
 * three-argument constructor.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.GraphOrderIcon;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.IndicatorGrowTab;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.grow.widget.GrowToolPopup;
import com.evrodor.module.health.ui.pager.GraphPagerAdapter;
import com.evrodor.module.health.ui.pager.GrowTabAdapter;
import com.evrodor.module.health.widget.CusTabIndicatorView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class GrowthTabWidget extends BaseItemView<RangeKey> implements View.OnClickListener {

    private GraphPagerAdapter pagerAdapter;

    private MViewPager viewPager;

    private CusTabIndicatorView tabIndicatorView;

    private List<IndicatorGrowTab> growTabs = new ArrayList<>();

    private GrowTabAdapter tabIndicatorFactory;

    private Fragment fragment;
    private Long childId;
    /**
     * Time of the last accepted load, handed to GrowService.isRefreshedAfter in bind; onSuccess
     * sets it from the service's last refresh time and then, for the current child, to the current
     * clock.
     */
    private long cacheTime = Integer.MIN_VALUE;

    private EmptyView emptyView;

    public GrowthTabWidget(Context context, Fragment fragment, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
        this.fragment = fragment;
    }

    public GrowthTabWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void setPath(UrlBuilder path) {
        // Every path this widget reports gains a child segment named by string resource lo.
        super.setPath(UrlBuilder.createChild(path, YeemiaoApp.getInstance().getString(R.string.lo)));
    }


    @Override
    public void init() {
        super.init();
        viewPager = (MViewPager) findViewById(R.id.aox);
        tabIndicatorView = (CusTabIndicatorView) findViewById(R.id.aig);
        findViewById(R.id.a87).setOnClickListener(this);
        emptyView =  findViewById(R.id.mt);
    }

    @Override
    public void bind(int position, RangeKey item) {
        super.bind(position, item);

        // Reload when the child changed or the grow data was refreshed after the last load
        if (item.tag instanceof Long) {
            Long cid = (Long) item.tag;
            // childId is null before the first bind, so the first bound child always loads; a
            // different child id or a newer GrowService refresh also reloads.
            if (childId == null || !childId.equals(cid) || GrowService.getInstance().isRefreshedAfter(cacheTime)) {
                childId = cid;
                loadIcons(childId);
            } else if (childId.equals(cid) && viewPager != null) {
                viewPager.requestLayout();
            }
        }
    }


    private void loadIcons(final Long cid) {
        // The empty layout covers the area while loading; only the success path hides it.
        emptyView.showEmptyLayout();
        GrowService.getInstance().loadGraphOrderIcons(cid, new ResultCallback<List<GraphOrderIcon>>() {

            @Override
            public void onSuccess(int dtype, List<GraphOrderIcon> icons,boolean isCache) {
                cacheTime = GrowService.getInstance().getLastRefreshTime();
                // If bind switched to another child while this request ran, these icons are
                // dropped.
                if (cid != null && cid.equals(childId)) {
                    cacheTime = System.currentTimeMillis();
                    // Cleared first so tabs from the previous load don't remain in the list that
                    // GrowTabAdapter receives.
                    growTabs.clear();
                    for (GraphOrderIcon item : icons) {
                        IndicatorGrowTab growTab = new IndicatorGrowTab(String.valueOf(item.typeCode), item.typeDesc, item.imgUrl);
                        growTabs.add(growTab);
                    }
                    // A fresh adapter per load, built on the fragment's manager and given the
                    // icons, child id and this widget's path.
                    pagerAdapter = new GraphPagerAdapter(fragment.getFragmentManager());
                    pagerAdapter.setIcons(icons);
                    pagerAdapter.setChildId(childId);
                    pagerAdapter.setUrlBuilder(getPath());
                    viewPager.setAdapter(pagerAdapter);

                    tabIndicatorFactory = new GrowTabAdapter(viewPager, growTabs);
                    tabIndicatorFactory.setChildId(childId);


                    tabIndicatorView.setTabIndicatorFactory(tabIndicatorFactory);
                    tabIndicatorFactory.refresh();
                    emptyView.hide();


                }
            }

            private void retryLoad(Long cid,View v) {
                loadIcons(cid);
            }

            @Override
            public void onFail(int errCode, String message) {
                // Errors for a child that is no longer bound are ignored; the retry reloads the
                // child this request was made for.
                if (cid != null && cid.equals(childId)) {
                    emptyView.showErrorStatus(message, v -> {
                        retryLoad(cid,v);
                    });
                }
            }
        });
    }



    @Override
    protected int getContentViewLayout() {
        return R.layout.layout_7f0a0152;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Null until the first successful load, so nothing is refreshed before tabs exist.
        if (tabIndicatorFactory != null) {
            tabIndicatorFactory.refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a87) {
            //埋点-添加记录小按钮点击事件
            EventBuilder.create("chengzhangzhushou_jiluanniu_c").withChildId(childId).send();
            GrowToolPopup growToolPopup = new GrowToolPopup("选择记录日常类型", getPath());
            growToolPopup.setOnCategoryClickListener(new GrowToolPopup.OnCategoryClickListener() {
                @Override
                public void onClick(DBGrowToolCategory category) {
                    if (category != null) {
                        // The category link gets the childId appended
                        String url = category.getLinkUrl();
                        // The child id is added as a childId parameter, so id 12 gives childId=12;
                        // a null id becomes the text "null".
                        url = StringUtils.appendParam(url, "childId", String.valueOf(childId));
                        WebNavigator.open(getContext(), url, getPath(), false);
                    }
                }
            });
            // The context must be a BaseActivity, since the popup is shown in its content frame.
            growToolPopup.show(((BaseActivity) getContext()).getContentFrame());
        }
    }
}
