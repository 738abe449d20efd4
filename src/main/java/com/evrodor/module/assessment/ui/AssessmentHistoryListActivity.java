/*
 * Lists the user's past assessment records of one type by flattening each record and its results
 * into typed rows for a single-page adapter. Each record becomes a record row followed by at most
 * five detail rows, and results beyond five are packed into one group row. Tapping a detail opens
 * its resultUrl through WebNavigator.
 */
package com.evrodor.module.assessment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.assessment.model.AssessmentDetailGroup;
import com.evrodor.module.assessment.ui.list.AssessmentRecordAdapter;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.vo.AssessmentRecord;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史列表
 *
 */
@Route(path = "/assessment/activity/history_list")
public class AssessmentHistoryListActivity extends ActionBarActivity implements PagerListener {

    private AssessmentRecordAdapter adapter;
    private int type;

    /**
     * Passed as the extra RangeKey argument, and only on the last detail row of a record that
     * needs no group row.
     */
    public static final int DEFAULT_POSITION = 123;

    /**
     * 每个测评默认最多的显示条目
     */
    public static final int MAX_PREVIEW_COUNT = 5;

    /**
     * Row types for the adapter: record header, detail without age, detail with assessMonthAge,
     * and overflow group.
     */
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_DETAIL = 2;
    public static final int TYPE_DETAIL_WITH_AGE = 3;
    public static final int TYPE_GROUP = 4;

    /**
     * Kept as a field and cleared at the start of each successful load.
     */
    private final List<RangeKey> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r1);
        setTitle("历史测评");
        type = getIntent().getIntExtra("type", -1);
        LazyListView listView = findViewById(R.id.xn);
        listView.setBackgroundColor(ContextCompat.getColor(this, R.color.z));
        EmptyView emptyView = findViewById(R.id.mt);
        adapter = new AssessmentRecordAdapter();

        listView.setAdapter(adapter);

        adapter.setDetailListener(itemListener);

        // 一页就显示完
        adapter.setPageSize(999);

        adapter.setEmptyView(emptyView);
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    AssessmentRecordAdapter.OnDetailClickListener itemListener = (view, detail) -> onDetailClick(view, detail);

    private void onDetailClick(View view, AssessmentRecord.AssessmentDetail detail) {
        // A tap with no detail does nothing.
        if (detail == null) {
            return;
        }
        WebNavigator.open(this, detail.resultUrl, getTitleHelper(), false);
    }


    @Override
    public void onPagerLoad(LoadType loadType, int nextPage, int pageSize) {
        // Loads every record of the type at once, and the paging arguments are unused.
        AssessmentRepository.getInstance().loadHistoryRecords(type, new ResultCallback<List<AssessmentRecord>>() {
            @Override
            public void onSuccess(int code, List<AssessmentRecord> result, boolean isCache) {
                items.clear();
                for (int i = 0; i < result.size(); i++) {
                    AssessmentRecord record = result.get(i);
                    RangeKey rangeKey = new RangeKey(TYPE_RECORD, record);
                    items.add(rangeKey);

                    // Example: 7 results give detail rows for indexes 0 to 4, then one group row
                    // holding indexes 5 and 6.
                    int count = record.childHistoryAssessResult.size();
                    for (int j = 0; j < Math.min(count, MAX_PREVIEW_COUNT); j++) {
                        AssessmentRecord.AssessmentDetail detail = record.childHistoryAssessResult.get(j);
                        RangeKey detailKey;
                        // Only a record with at most five results marks its last detail row with
                        // DEFAULT_POSITION. With 7 results no row is marked, because the group row
                        // follows.
                        if (count <= MAX_PREVIEW_COUNT && j == count - 1) {
                            // A null or empty assessMonthAge selects TYPE_DETAIL, and any other
                            // value selects TYPE_DETAIL_WITH_AGE.
                            detailKey = TextUtils.isEmpty(detail.assessMonthAge) ? new RangeKey(TYPE_DETAIL, DEFAULT_POSITION, detail) : new RangeKey(TYPE_DETAIL_WITH_AGE, DEFAULT_POSITION, detail);
                        } else {
                            detailKey = TextUtils.isEmpty(detail.assessMonthAge) ? new RangeKey(TYPE_DETAIL, detail) : new RangeKey(TYPE_DETAIL_WITH_AGE, detail);
                        }
                        items.add(detailKey);
                    }
                    if (record.childHistoryAssessResult.size() > MAX_PREVIEW_COUNT) {
                        List<AssessmentRecord.AssessmentDetail> details = new ArrayList<>();
                        for (int j = MAX_PREVIEW_COUNT; j < count; j++) {
                            details.add(record.childHistoryAssessResult.get(j));
                        }
                        // The group starts collapsed because expanded defaults to false.
                        AssessmentDetailGroup group = new AssessmentDetailGroup();
                        group.details = details;
                        RangeKey key = new RangeKey(TYPE_GROUP, group);
                        items.add(key);
                    }
                }

                // Hands the whole flattened list to the adapter as its only page.
                adapter.applyFirstPage(items);
            }


            @Override
            public void onFail(int code, String msg) {
                // Failures are reported through the adapter, and items stays as it was.
                adapter.onLazyError(msg);
            }
        });
    }
}
