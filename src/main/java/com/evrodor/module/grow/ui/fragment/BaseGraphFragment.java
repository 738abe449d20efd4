/*
 * Base for fragments that each show one growth chart for one child. onViewInflated reads the child
 * id and birth date from the arguments, gets the chart from the subclass's createChartView, adds
 * the chart's view to the layout and wires the detail button. It then requests graph data for the
 * subclass's type code. When data arrives, the lines are split into standard lines and the one
 * non-standard line, the last point of that line is selected, and the chart and the conclusion
 * text are updated. Subclasses supply the chart, the detail action and the type code.
 */
package com.evrodor.module.grow.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.grow.ui.chart.BaseGrowthChart;
import com.evrodor.module.grow.ui.chart.GrowthChartView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGraphFragment extends GrowthChartFragment {

    /**
     * 标题
     */
    protected TextView titleView;
    /**
     * 结论
     */
    protected TextView conclusionView;
    /**
     * 坐标轴单位和曲线的图
     */
    protected BaseGrowthChart chartView;
    /**
     * The line from the loaded graph that is not a standard line. If several are non-standard, the
     * last one in the list is kept.
     */
    protected Graph2.Line2 nonStandardLine;
    /**
     * 标准曲线数据
     */
    protected List<Graph2.Line2> standardLines = new ArrayList<>();

    /**
     * 子女id
     */
    protected Long childId;
    /**
     * 子女出生日期
     */
    protected String childBirth;

    @Override
    protected int getLayoutId() {
        return R.layout.h4;
    }

    @Override
    public void onViewInflated(View view) {
        // The keys match those GrowHomeStatisticHeaderChartView.buildFragments puts into the
        // shared bundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            childId = bundle.getLong("childId");
            childBirth = bundle.getString("childBirth");
        }

        // The chart must exist before onSupplement, which asks it for its view, and before
        // loadGraph, whose callback updates it.
        this.chartView = createChartView();
        this.chartView.setLabel(childBirth);
        onSupplement();
        loadGraph(getTypeCode(), childBirth);

    }

    protected abstract BaseGrowthChart createChartView();

    /**
     * Adds the chart's view to the content frame with a 0.75 default X proportion and scrolling
     * turned off, then looks up the title and conclusion views. Subclasses set the title right
     * after super.onViewInflated, which works only because this runs inside it.
     */
    private void onSupplement() {
        FrameLayout contentLayout = (FrameLayout) rootView.findViewById(R.id.p4);
        GrowthChartView chartView = this.chartView.createChartView(getActivity());
        chartView.setDefaultProportionX(0.75f);
        chartView.setCanScrollable(false);
        contentLayout.addView(chartView);

        conclusionView = (TextView) rootView.findViewById(R.id.aje);
        titleView = (TextView) rootView.findViewById(R.id.aj9);

        rootView.findViewById(R.id.ald).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event value is the type name for this fragment's type code, so one event
                // name covers every chart type.
                Analytics.trackEventWithValue("chengzhangjilu_chengzhangtongji_chakanxiangqing_c", GrowthLog.getTypeName(getTypeCode()));
                openDetail();
            }
        });
    }

    protected abstract void openDetail();

    @Override
    public void onResume() {
        super.onResume();
        // Guards against onResume running before onViewInflated has created the chart.
        if (chartView != null) {
            chartView.repaint();
        }
    }

    protected void loadGraph(final int typeCode, String birth) {
        // If the current user has no child with this id, the method returns without a request and
        // the chart stays empty.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }

        GrowService.getInstance().loadGraph2(typeCode, childId, birth, child.getGender(), new ResultCallback() {
            @Override
            public void onSuccess(int requestId, Object data, boolean isCache) {
                // The callback casts the result to Graph2, so the service must deliver that type.
                applyGraph(requestId, (Graph2) data, isCache);
            }

            public void applyGraph(int requestId, Graph2 data, boolean isCache) {
                // Standard lines are cleared so each callback rebuilds them instead of adding to
                // those from an earlier result.
                standardLines.clear();
                for (Graph2.Line2 line : data.lines) {
                    if (line != null) {
                        if (line.isStandardLine()) {
                            standardLines.add(line);
                        } else {
                            nonStandardLine = line;
                        }
                    }
                }

                // Selects the last point of the non-standard line; for example, 5 points give
                // index 4. The index is -1 when that line is missing or has no points.
                int selectIndex = -1;
                if (nonStandardLine != null && nonStandardLine.points != null && !nonStandardLine.points.isEmpty()) {
                    selectIndex = nonStandardLine.points.size() - 1;
                }
                chartView.setSelectedIndex(selectIndex);
                chartView.updateChartData(data.xUnit, data.yUnit, nonStandardLine, standardLines);
                // The conclusion is HTML markup. An empty conclusion leaves the previous text in
                // place.
                if (!TextUtils.isEmpty(data.conclusion)) {
                    conclusionView.setText(Html.fromHtml(data.conclusion));
                }

            }

            // Failures are ignored, and the chart keeps what it showed before.
            @Override
            public void onFail(int requestId, String message) {

            }
        });

    }

}
