/*
 * Custom FrameLayout that charts one Monday-to-Sunday week of a growth record type. bind stores
 * the child and order, derives the week that contains the order's sortTime, sets the title and
 * loads data. The previous and next buttons shift that week by seven days and reload. These paths
 * share weekStart, weekEnd, order and childId, so bind must run before either button is tapped.
 */
package com.evrodor.module.grow.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultGraph;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Graph;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.grow.widget.ChartView;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 一周图表
 */
public class GrowthWeekChartView extends FrameLayout {

    private ChartView chartView;
    private TextView titleView;
    private TextView dateRangeView;

    /**
     * Inclusive week bounds; bind and both buttons keep weekEnd six days after weekStart.
     */
    private Date weekStart;
    private Date weekEnd;


    private ResultGraphOrder order;
    private long childId;

    public GrowthWeekChartView(Context context) {
        super(context);
        initView();
    }

    public GrowthWeekChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GrowthWeekChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Monday-first order used to turn Calendar day constants into offsets from the week start.
     */
    private int[] dayOrder = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    private void initView() {
        inflate(getContext(), R.layout.lt, this);
        chartView = (ChartView) findViewById(R.id.hh);
        titleView = (TextView) findViewById(R.id.hg);
        dateRangeView = (TextView) findViewById(R.id.hd);

        View previousWeek = findViewById(R.id.a4y);
        View nextWeek = findViewById(R.id.a1j);

        previousWeek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back seven days from the current Monday; adding six more then gives the
                // new Sunday.
                Calendar cd = Calendar.getInstance();
                cd.setTime(weekStart);
                cd.add(Calendar.DATE, -7);
                weekStart = cd.getTime();

                cd.add(Calendar.DATE, 6);
                weekEnd = cd.getTime();
                loadGraph();

                Analytics.trackEventWithTwoValues("newgrowth_chartweek_c", GrowthLog.getTypeName(order.typeCode), null);
            }
        });
        nextWeek.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The day after the current Sunday is the next Monday; adding six gives the new
                // Sunday.
                Calendar cd = Calendar.getInstance();
                cd.setTime(weekEnd);
                cd.add(Calendar.DATE, 1);
                weekStart = cd.getTime();

                cd.add(Calendar.DATE, 6);
                weekEnd = cd.getTime();
                loadGraph();
                Analytics.trackEventWithTwoValues("newgrowth_chartweek_c", GrowthLog.getTypeName(order.typeCode), null);
            }
        });
    }

    /**
     * Returns the Monday-based position, so Calendar.SUNDAY gives 6 and Calendar.WEDNESDAY gives
     * 2; a value not in the array falls back to 0.
     */
    private int indexOfDay(int day) {
        for (int i = 0; i < dayOrder.length; i++) {
            if (day == dayOrder[i]) {
                return i;
            }
        }
        return 0;
    }

    void bind(long childId, ResultGraphOrder order) {
        this.childId = childId;
        this.order = order;

        // sortTime must be in yyyy-MM-dd form to parse.
        Date date = DateUtils2.parseDate(order.sortTime, "yyyy-MM-dd");

        Calendar cd = Calendar.getInstance();
        cd.setTime(date);

        // If sortTime is a Wednesday, index is 2, so stepping back two days reaches Monday and six
        // more days reaches Sunday.
        int index = indexOfDay(cd.get(Calendar.DAY_OF_WEEK));

        cd.add(Calendar.DATE, -index);
        weekStart = cd.getTime();

        cd.add(Calendar.DATE, 6);

        weekEnd = cd.getTime();

        // When the code's parent type differs from the code itself, the code's own name follows
        // the colon; otherwise that second part is empty.
        int type = GrowthLog.getType(order.typeCode);
        int typeCode = order.typeCode;
        String typeName = GrowthLog.getTypeName(type);
        String secondName = type != typeCode ? GrowthLog.getTypeName(order.typeCode) : "";
        titleView.setText(String.format("%1$s:%2$s一周图表", typeName, secondName));

        loadGraph();
    }

    private void loadGraph() {
        chartView.setLoading(true);
        // The range label uses dotted dates, while the request uses dashed ones.
        dateRangeView.setText(String.format("%s-%s", DateUtils2.formatDate(weekStart, "yyyy.MM.dd"), DateUtils2.formatDate(weekEnd, "yyyy.MM.dd")));

        GrowService.getInstance().loadGraphs(childId, DateUtils2.formatDate(weekStart, "yyyy-MM-dd"), DateUtils2.formatDate(weekEnd, "yyyy-MM-dd"), order.typeCode, new ResultCallback() {

            @Override
            public void onSuccess(int what, Object extra, boolean cache) {
                List<ResultGraph> graphList = (List<ResultGraph>) extra;
                // weekStart and weekEnd are read when the response arrives, so they reflect the
                // window at that moment; only the first built graph is drawn.
                List<Graph> graphs = GrowService.getInstance().buildGraphs(graphList, weekStart, weekEnd, 2);


                // An empty result and a failed request both end in the same error message on the
                // chart.
                if (graphs != null && graphs.size() > 0) {
                    chartView.setLoading(false);
                    chartView.setBarItemSpace(getResources().getDimensionPixelSize(R.dimen.l0));
                    chartView.setShowLable(true);
                    chartView.setShowEnd(false);
                    chartView.setData(graphs.get(0));
                } else {
                    chartView.setLoadingError("未加载到数据");
                }
            }

            @Override
            public void onFail(int what, String message) {
                chartView.setLoadingError("未加载到数据");
            }
        });
    }


}
