/*
 * A chart card that shows one growth-record type for one child over a date range. bindData stores
 * the child id and graph order, defaults the range to the child's birthday through the order's
 * sortTime day, and starts loadGraph. loadGraph sends the range and type code to GrowService and,
 * on success, fits bar sizes to the number of points before handing the first built Graph to the
 * ChartView. Taps on the title area and the date label go out through OnChartDateRangeListener.
 * The owner may then call setDateRange, which relabels and reloads. bindData must run first, since
 * the later steps read graphOrder.
 */
package com.evrodor.module.grow.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.response.result.ResultGraph;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Graph;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.grow.widget.ChartView;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HeaderChartPagerView extends FrameLayout {


    public static final int DEFAULT_DAY_COUNT = 13;
    private ChartView chartView;
    /**
     * Holds the typeCode and sortTime that resetDateRange, loadGraph and both tap handlers read.
     */
    private ResultGraphOrder graphOrder;
    private long childId;
    private TextView titleView;
    private TextView dateRangeView;
    /**
     * Start of the range that loadGraph sends. It is either the child's birthday from
     * resetDateRange or the start passed to setDateRange.
     */
    private Date birthDate;
    private Date endDate;
    private OnChartDateRangeListener dateRangeListener;

    public HeaderChartPagerView(Context context) {
        super(context);
        initViews();
    }

    public HeaderChartPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HeaderChartPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.mb, this);
        chartView = (ChartView) findViewById(R.id.hq);
        titleView = (TextView) findViewById(R.id.hp);
        dateRangeView = (TextView) findViewById(R.id.hl);
        // Reports the tap on the title area. It is ignored until bindData has set graphOrder or
        // while no listener is registered.
        findViewById(R.id.ank).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (graphOrder != null && dateRangeListener != null) {
                    dateRangeListener.onTitleClick(childId, graphOrder.typeCode);
                }
            }
        });
        // Passes this view back so the listener can answer later through setDateRange.
        dateRangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateRangeListener != null) {
                    dateRangeListener.onDateRangeClick(HeaderChartPagerView.this, graphOrder.typeCode);
                }
            }
        });
    }

    public void setOnClickChartDateRangeListener(OnChartDateRangeListener dateRangeListener) {
        this.dateRangeListener = dateRangeListener;
    }

    /**
     * 选择日期范围
     */
    public void setDateRange(Date start, Date end) {
        // Both values are stored first, so a non-null pair is used as given. Only when both are
        // null does the range fall back to the defaults.
        birthDate = start;
        endDate = end;
        if (start == null && end == null) {
            resetDateRange();
        }
        dateRangeView.setText(String.format("%s-%s", DateUtils2.formatDate(birthDate, "yyyy.MM.dd"), DateUtils2.formatDate(endDate, "yyyy.MM.dd")));
        loadGraph();
    }


    public interface OnChartDateRangeListener {
        void onTitleClick(long childId, int typeCode);

        void onDateRangeClick(HeaderChartPagerView view, int typeCode);
    }

    /**
     * childId and graphOrder must be assigned before resetDateRange, which reads both. The label
     * shows a prompt instead of the default range until a range is picked.
     */
    public void bindData(long childId, ResultGraphOrder order) {
        this.childId = childId;
        this.graphOrder = order;
        resetDateRange();
        titleView.setText(String.format("%1$s", GrowthLog.getTypeName(order.typeCode)));
        dateRangeView.setText("选择日期");
        loadGraph();
    }

    public ResultGraphOrder getGraphOrder() {
        return graphOrder;
    }

    /**
     * Sets endDate to the order's sortTime day and birthDate to the child's birthday. If the
     * account has no child with this id, it returns early and birthDate keeps its previous value,
     * which is null on the first bind.
     */
    private void resetDateRange() {
        Date oday = DateUtils2.parseDate(graphOrder.sortTime, "yyyy-MM-dd");
        Calendar cale = Calendar.getInstance();
        cale.setTime(oday);
        endDate = cale.getTime();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }
        Date birthDay = DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd");
        cale.setTime(birthDay);
        birthDate = cale.getTime();
    }

    /**
     * Calendar weekday constants in Monday-first order (Calendar.MONDAY is 2 and Calendar.SUNDAY
     * is 1).
     */
    private int[] weekdayOrder = new int[]{2, 3, 4, 5, 6, 7, 1};

    /**
     * Returns 0 to 6 for Monday through Sunday. A value not in the table also returns 0, the same
     * as Monday.
     */
    private int indexOfWeekday(int weekday) {
        for (int i = 0; i < weekdayOrder.length; i++) {
            if (weekday == weekdayOrder[i]) {
                return i;
            }
        }
        return 0;
    }

    private void loadGraph() {
        chartView.setLoading(true);
        // Shows the loading state first. The callback either replaces it with the chart or shows
        // the error text.
        GrowService.getInstance().loadGraphs(childId, DateUtils2.formatDate(birthDate, "yyyy-MM-dd"), DateUtils2.formatDate(endDate, "yyyy-MM-dd"), graphOrder.typeCode,new ResultCallback<List<ResultGraph>>() {


            @Override
            public void onSuccess(int id, List<ResultGraph> data, boolean fromCache) {
                // Only the first built graph is drawn. A null or empty result is shown as a
                // loading error, the same as a failed request.
                List<Graph> graphs = GrowService.getInstance().buildGraphs(data, birthDate, endDate, 2);
                if (graphs != null && graphs.size() > 0) {
                    Graph graph = graphs.get(0);
                    if (graph != null) {
                        if (graph.dataXList != null) adjustBarLayout(graph.dataXList.size());
                    }
                    chartView.setLoading(false);

                    chartView.setShowLable(true);

                    chartView.setShowEnd(false);
                    chartView.setData(graph);
                } else {
                    chartView.setLoadingError("未加载到数据");
                }
            }

            @Override
            public void onFail(int id, String error) {
                chartView.setLoadingError("未加载到数据");
            }
        });
    }

    /**
     * Keeps the whole bar area at seven bar widths plus seven gaps. With fewer bars, each bar
     * grows by diff per missing bar and the gap takes the rest. For example, width 20, space 10,
     * diff 4 and 4 bars give a total of 210, a new width of 32 and space (210-128)/4 = 20, using
     * integer division. Seven or more bars keep the base sizes.
     */
    private void adjustBarLayout(int barCnt) {
        int diff = getResources().getDimensionPixelSize(R.dimen.ig);
        int space = getResources().getDimensionPixelSize(R.dimen.kx);
        int width = getResources().getDimensionPixelSize(R.dimen.ix);
        int totalBarW = width * 7 + space * 7;
        if (barCnt < 7) {
            width += diff * (7 - barCnt);
            space = (totalBarW - width * barCnt) / barCnt;
        }

        chartView.setBarItemSpace(space);
        chartView.setBarWidth(width);
    }
}
