/*
 * Lists vaccination feedback records for every child on the signed-in account. The activity is the
 * pager listener of its FeedbackAdapter: a refresh leads to onPagerLoad, which requests a page for
 * all child ids and feeds the result or the error back into the adapter. The adapter's empty view
 * shows a fixed message when nothing comes back. Tapping a row opens FeedbackDetailActivity for
 * that record's id and child.
 */
package com.evrodor.module.inoculation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.FeedbackVaccine;
import com.evrodor.module.base.model.vo.InoculationFeedback;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/vaccine/activity/vaccine_feedback_list")
public class FeedbackListActivity extends ActionBarActivity implements PagerListener {

    LazyListView listView;

    EmptyView emptyView;
    FeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r1);
        setTitle(R.string.kj);
        listView = findViewById(R.id.xn);
        emptyView = findViewById(R.id.mt);
        adapter = new FeedbackAdapter();
        listView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        adapter.setPagerListener(this);
        adapter.refresh();
    }

    @Override
    protected void initPage() {
        startPage("tag_inoculation_feedback");
    }

    @Override
    public void onPagerLoad(LoadType type, int start, int size) {
        // The child ids are rebuilt on every load, so a child added since the last page is
        // included; an account with no children sends an empty list.
        List<Long> childIds = new ArrayList<>();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        for (Child child : children) {
            childIds.add(child.getId());
        }
        // Start and size come from the pager unchanged; success data goes to applyFirstPage, and
        // errors pass their detail text to onLazyError.
        FeedbackApi.listInoculationFeedbacks(this, childIds, start, size, new TypedApiCallback<List<InoculationFeedback>>() {
            @Override
            public void onSuccess(ApiResponse<List<InoculationFeedback>> response) {
                adapter.applyFirstPage(response.getData());
            }

            @Override
            public void onError(ApiException exception) {
                adapter.onLazyError(exception.getDetail());
            }
        });
    }

    /**
     * Holds the three text views of one row; only FeedbackAdapter creates it.
     */
    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView childNameText;
        TextView vaccineText;

        FeedbackViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.oi);
            childNameText = (TextView) itemView.findViewById(R.id.e8);
            vaccineText = (TextView) itemView.findViewById(R.id.ao9);
        }
    }

    @SuppressWarnings("unchecked")
    private class FeedbackAdapter extends SimpleListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFeedbackHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFeedbackHolder((FeedbackViewHolder) holder, position);
        }

        public FeedbackViewHolder createFeedbackHolder(ViewGroup parent, int viewType) {
            final FeedbackViewHolder holder = new FeedbackViewHolder(inflate(R.layout.kp, parent));

            // The listener is attached once per holder and reads the position from the itemView
            // tag, which bindFeedbackHolder sets on every bind, so a recycled holder opens the
            // item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    InoculationFeedback inoculationFeedbackVo = (InoculationFeedback) getItem(position);
                    Intent newIntent = new Intent(FeedbackListActivity.this, FeedbackDetailActivity.class);
                    // CLEAR_TOP clears any activities above an existing FeedbackDetailActivity in
                    // the task, this list included, so detail screens do not stack up.
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("id", inoculationFeedbackVo.feedbackId);
                    newIntent.putExtra("childId", inoculationFeedbackVo.childId);
                    startActivity(newIntent);
                }
            });
            return holder;
        }

        public void bindFeedbackHolder(final FeedbackViewHolder holder, int position) {
            InoculationFeedback inoculationFeedbackVo = (InoculationFeedback) getItem(position);
            holder.dateText.setText(DateUtils2.convertDateFormat(inoculationFeedbackVo.createTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
            holder.childNameText.setText(inoculationFeedbackVo.childName);
            StringBuilder vaccineBuilder = new StringBuilder();
            // Each vaccine becomes one line of name, dose index and total, and the lines are
            // joined by newlines. For example, entries (A, 1, 3) and (B, 2, 2) give "A(第1剂/共3剂)"
            // and "B(第2剂/共2剂)" on two lines. A null list leaves the text empty.
            if (inoculationFeedbackVo.inoculateFeedbackVccVoList != null) {
                for (int i = 0; i < inoculationFeedbackVo.inoculateFeedbackVccVoList.size(); i++) {
                    if (i != 0) {
                        vaccineBuilder.append("\n");
                    }
                    FeedbackVaccine inoculationFeedbackVccVo = inoculationFeedbackVo.inoculateFeedbackVccVoList.get(i);
                    vaccineBuilder.append(inoculationFeedbackVccVo.vccName);
                    vaccineBuilder.append("(第");
                    vaccineBuilder.append(inoculationFeedbackVccVo.vccIdx);
                    vaccineBuilder.append("剂/共");
                    vaccineBuilder.append(inoculationFeedbackVccVo.vccIdxNum);
                    vaccineBuilder.append("剂)");
                }
            }
            holder.vaccineText.setText(vaccineBuilder.toString());
            holder.itemView.setTag(position);
        }

        @Override
        protected String getEmptyText() {
            return "暂无接种反馈~";
        }
    }
}
