/*
 * Base fragment for a small growth chart of one child. onViewInflated reads the child id and birth
 * date from the arguments, asks the subclass for a ChartPresenter, mounts that presenter's chart
 * view in the layout frame, and then requests graph data for the subclass's graph type. The loaded
 * Graph2 is split into standard lines and one reference line, which are handed to the presenter.
 * Tapping the frame opens the growth home screen and sends an analytics event. Subclasses supply
 * the presenter, the graph type and the detail route.
 */
package com.evrodor.module.health.ui.chart;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.grow.ui.chart.GrowthChartView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGrowthChartFragment extends BaseFragment {
    protected ChartPresenter chartPresenter;
    protected long childId;
    protected String birthDate;
    protected List<Graph2.Line2> standardLines = new ArrayList<Graph2.Line2>();
    /**
     * Holds the non-standard line of a load; when a load holds several, the last one wins.
     */
    protected Graph2.Line2 referenceLine;

    @Override
    protected int getLayoutId() {
        return R.layout.h7;
    }

    @Override
    public void onViewInflated(View rootView) {
        // Without arguments, childId stays 0 and birthDate null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            childId = arguments.getLong("childId");
            birthDate = arguments.getString("childBirth");
        }
        // The presenter must exist before onSupplement, which takes its chart view, and before
        // loadGraph, whose callback writes into it.
        chartPresenter = createPresenter();
        chartPresenter.setBirthDate(birthDate);
        onSupplement();
        loadGraph(getGraphType(), birthDate);
    }

    private void onSupplement() {
        FrameLayout mChartFrameLayout = (FrameLayout) rootView.findViewById(R.id.hi);
        GrowthChartView mChartView = chartPresenter.createChartView(getActivity());
        mChartView.setDefaultProportionX(0.75f);
        mChartView.setCanScrollable(false);
        mChartFrameLayout.addView(mChartView);
        mChartView.getParent().requestDisallowInterceptTouchEvent(false);
        mChartFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass's graph type goes both to the route and, as a type name, to the
                // event.
                GrowRouter.openHome(BaseGrowthChartFragment.this.getContext(), childId, getGraphType(), getPageInfo(), true);
                EventBuilder.create("chengzhangzhushou_chengzhangjilu_c").withChildId(childId).withType(GrowthLog.getTypeName(getGraphType())).withPathItem(getPageInfo()).send();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing chart on each resume; skipped while no presenter has been created.
        if (chartPresenter != null) {
            chartPresenter.redraw();
        }
    }

    /**
     * 绘制图形
     *
     * @param birthDate
     */
    protected void loadGraph(int graphType, String birthDate) {
        // Without a matching child no request is made and the chart stays empty.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }
        GrowService.getInstance().loadGraph2(graphType, childId, birthDate, child.getGender(), new ResultCallback<Graph2>() {
            @Override
            public void onSuccess(int requestCode, Graph2 data, boolean cache) {
                // Stays -1 when there is no reference line or it has no points; otherwise it is
                // the index of the last point, e.g. 5 points give 4, whose record time becomes the
                // shown date and which is preselected.
                int lastIndex = -1;
                standardLines.clear();
                for (Graph2.Line2 item : data.lines) {
                    if (item == null) {
                        continue;
                    }
                    if (item.isStandardLine()) {
                        standardLines.add(item);
                    } else {
                        referenceLine = item;
                    }
                }
                if (referenceLine != null) {
                    if (referenceLine.points != null && !referenceLine.points.isEmpty()) {
                        lastIndex = referenceLine.points.size() - 1;
                    }
                }
                // Style, label, date, unit and pending selection are set before bindData, so the
                // redraw inside bindData already uses them.
                chartPresenter.setRendererStyle(data.warnType);
                chartPresenter.setLabel(data.warnText);
                if (lastIndex != -1) {
                    chartPresenter.setDate(referenceLine.points.get(lastIndex).recordsTime);
                }
                chartPresenter.setUnit(data.yShortUnit);
                chartPresenter.setPendingSelect(lastIndex);
                chartPresenter.bindData(data.xUnit, data.yUnit, referenceLine, standardLines);
            }

            @Override
            public void onFail(int requestCode, String reason) {

            }
        });
    }

    protected abstract ChartPresenter createPresenter();

    protected abstract void openDetail();

    protected abstract int getGraphType();
}
