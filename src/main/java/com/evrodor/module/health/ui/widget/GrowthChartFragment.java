/*
 * Shows a one-week chart of a child's growth records of one kind. onViewInflated finds the views
 * and starts a chain: the arguments are read, the week around the date in "data" is computed, and
 * GrowService loads graph data for that week. The load callback then either fills the chart or
 * shows an error. A tap on the container opens the growth home screen and sends an analytics
 * event.
 */
package com.evrodor.module.health.ui.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultGraph;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.grow.widget.ChartView;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GrowthChartFragment extends BaseFragment {

    /**
     * Set by computeWeekRange and read again in the load callback, so graphs are built for the
     * same range that was requested.
     */
    private Date weekStart;
    private Date weekEnd;
    private String data;
    private String childBirth;
    private Long childId;
    private int code;
    private ChartView chart;
    private ViewGroup chartContainer;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        chart = view.findViewById(R.id.hh);
        chartContainer = view.findViewById(R.id.jr);
        loadArguments();
    }

    /**
     * Missing keys give 0 or null from the Bundle getters; without any arguments childId stays
     * null.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            code = getArguments().getInt("code");
            childId = getArguments().getLong("childId");
            data = getArguments().getString("data");
            childBirth = getArguments().getString("childBirth");
        }
        computeWeekRange();
        // Passing false lets the chart's parent intercept touch events again.
        chart.getParent().requestDisallowInterceptTouchEvent(false);
        chartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrowRouter.openHome(getContext(), childId, code, getPageInfo(), true);
                EventBuilder.create("chengzhangzhushou_chengzhangjilu_c").withChildId(childId).withType(GrowthLog.getTypeName(code)).withPathItem(getPageInfo()).send();
            }
        });
    }

    /**
     * Steps back from the parsed date by the offset DateUtils2.indexOfWeekday gives for its
     * weekday, then forward six days, so weekEnd is always six days after weekStart with the same
     * time of day.
     */
    private void computeWeekRange() {
        Date monthDate = DateUtils2.parseDate(data, "yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(monthDate);
        c.add(Calendar.DAY_OF_MONTH, -DateUtils2.indexOfWeekday(c.get(Calendar.DAY_OF_WEEK)));
        weekStart = c.getTime();
        c.add(Calendar.DAY_OF_MONTH, 6);
        weekEnd = c.getTime();
        loadChartData();
    }

    /**
     * Shows the loading state first and sends the range as yyyy-MM-dd strings; the callback then
     * replaces the loading state with either data or an error message.
     */
    private void loadChartData() {
        chart.setLoading(true);
        String startDate = DateUtils2.formatDate(weekStart, "yyyy-MM-dd");
        String endDate = DateUtils2.formatDate(weekEnd, "yyyy-MM-dd");
        GrowService.getInstance().loadGraphs(childId, startDate, endDate, code, new ResultCallback() {

            @Override
            public void onSuccess(int callHash, Object msg, boolean hasData) {
                // The result object is cast to a list of ResultGraph, so the service has to
                // deliver that type here.
                showGraph(callHash, (List<ResultGraph>) msg, hasData);
            }

            @Override
            public void onFail(int callHash, String error) {
                chart.setLoadingError("未加载到数据");
            }

            // Builds graphs over the stored week and shows only the first one, copying reference
            // values from the first raw result when there is one. A null or empty graph list shows
            // the same error as a failed request.
            public void showGraph(int callHash, List<ResultGraph> msg, boolean hasData) {
                List<Graph> graphs = GrowService.getInstance().buildGraphs(msg, weekStart, weekEnd, 2);
                if (graphs != null && graphs.size() > 0) {
                    chart.setLoading(false);
                    chart.setBarItemSpace(CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.l9));
                    chart.setLabelOptions(true, false);
                    chart.setShowEnd(false);
                    chart.setAnimDuration(500);
                    chart.setBarBgColor(Color.rgb(247, 248, 251));
                    Graph graph = graphs.get(0);
                    if (msg != null && msg.size() > 0) {
                        ResultGraph resultGraph = msg.get(0);
                        graph.referenceTimes = resultGraph.referenceTimes;
                        graph.referenceTotle = resultGraph.referenceTotle;
                    }
                    chart.setData(graph);
                } else {
                    chart.setLoadingError("未加载到数据");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h9;
    }
}
