/*
 * Shows the user's point records as a paged pull-to-refresh list. The adapter asks for each page
 * through PagerListener.onPagerLoad, which forwards page and page size to
 * PointRepository.loadPointRecords and routes the result to loadData or onLoadError with the same
 * load type. Each row shows a rule name, a time, and a signed point change coloured by whether it
 * is positive.
 */
package com.evrodor.module.points;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.PointRecord;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

/**
 * 积分详情
 */
@Route(path = "/points/activity/detail")
public class PointsDetailActivity extends ActionBarActivity implements PagerListener {

    PointRecordAdapter adapter;
    EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mz);
        setContentView(R.layout.s4);

        PtrLazyListView recyclerView = (PtrLazyListView) findViewById(R.id.a5g);
        emptyView = (EmptyView) findViewById(R.id.mt);

        adapter = new PointRecordAdapter();

        recyclerView.setAdapter(adapter);

        // No load starts here; the first load comes from the refresh in onResume, which Android
        // runs after onCreate. Each later return to the screen also reloads the list.
        adapter.setPagerListener(this);
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
        // loadType is captured so the response is applied to the same kind of load that requested
        // it.
        PointRepository.getInstance().loadPointRecords(page, pageSize, new ResultCallback<List<PointRecord>>() {
            @Override
            public void onSuccess(int flag, List<PointRecord> result, boolean isCache) {
                adapter.loadData(loadType, result);
            }

            @Override
            public void onFail(int flag, String msg) {
                adapter.onLoadError(loadType, msg);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against onResume running before onCreate has assigned the adapter.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Every item is treated as a PointRecord row, so the view type is ignored and each holder is
     * cast to RecordViewHolder.
     */
    private class PointRecordAdapter extends SimplePullListAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRecordHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRecord((RecordViewHolder) holder, position);
        }

        public RecordViewHolder createRecordHolder(ViewGroup parent, int viewType) {
            return new RecordViewHolder(inflate(R.layout.om, parent));
        }

        public void bindRecord(RecordViewHolder holder, int position) {
            PointRecord record = (PointRecord) getItem(position);
            holder.ruleNameView.setText(record.ruleName);
            holder.timeView.setText(DateUtils2.convertDateFormat(record.createTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
            // "%+d" always prints a sign: 5 becomes "+5", -3 stays "-3" and 0 becomes "+0".
            holder.pointsView.setText(String.format(Locale.CHINESE, "%+d", record.pointChange));
            // Only a strictly positive change gets the first colour; zero and negative changes
            // share the second.
            if (record.pointChange > 0) {
                holder.pointsView.setTextColor(ContextCompat.getColor(PointsDetailActivity.this, R.color.e3));
            } else {
                holder.pointsView.setTextColor(ContextCompat.getColor(PointsDetailActivity.this, R.color.e0));
            }
        }
    }

    /**
     * Caches the three text views of a record row so binding does not repeat findViewById.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        TextView ruleNameView;
        TextView timeView;
        TextView pointsView;

        RecordViewHolder(View itemView) {
            super(itemView);
            ruleNameView = (TextView) itemView.findViewById(R.id.a4g);
            timeView = (TextView) itemView.findViewById(R.id.a4f);
            pointsView = (TextView) itemView.findViewById(R.id.a4h);
        }
    }
}
