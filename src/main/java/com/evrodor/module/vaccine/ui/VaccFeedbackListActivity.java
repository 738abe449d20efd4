/*
 * Pages through the vaccination feedback records of all the user's children and opens the detail
 * screen for a tapped record. onCreate builds a FeedbackListAdapter over the LazyListView and
 * EmptyView, registers this activity as its load listener and asks for the first page. onLoad, the
 * listener callback, receives a page number and size, sends every child id in one request, and
 * hands the result back through appendData or onLoadFailed. Each row shows the feedback time,
 * child name and vaccine list. Tapping a row reads its position from the view tag set during
 * binding.
 */
package com.evrodor.module.vaccine.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListAdapter;
import com.evrodor.common.widget.list.ListLoadListener;
import com.evrodor.common.widget.list.ListPage;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultInoculateFeedback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/vaccine/activity/vaccine_feedback_list")
public class VaccFeedbackListActivity extends ActionBarActivity implements ListLoadListener {

    FeedbackListAdapter listAdapter;

    LazyListView listView;

    EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);
        setTitle(R.string.my_inoculate_feedback);
        listView = (LazyListView) findViewById(R.id.list_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        listAdapter = new FeedbackListAdapter(this, listView, emptyView);
        // The listener is registered before loadFirstPage so the first page request can reach
        // onLoad.
        listAdapter.setLoadListener(this);
        listAdapter.loadFirstPage();
    }

    @Override
    public void onLoad(ListPage listPage, int page, int pageSize) {
        // The child id list is rebuilt from getUser().getAllChildren() on every page request, so
        // each page uses the current children. With no children, the request goes out with an
        // empty id list.
        List<Long> childIds = new ArrayList<>();
        List<Child> allChildren = getUser().getAllChildren();
        for (Child child : allChildren) {
            childIds.add(child.getId());
        }
        ApiClient.getInoculateFeedbackList(this, childIds, page, pageSize, new TypedApiCallback<List<ResultInoculateFeedback>>() {
            @Override
            public void onSuccess(ApiResponse<List<ResultInoculateFeedback>> apiResponse) {
                // Page results go to appendData as received, and API errors go to onLoadFailed, so
                // the adapter keeps all paging and empty-state handling.
                listAdapter.appendData(apiResponse.getData());
            }

            @Override
            public void onError(ApiException apiError) {
                listAdapter.onLoadFailed(apiError);
            }
        });
    }

    private class FeedbackListAdapter extends LazyListAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FeedbackViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        FeedbackListAdapter(Activity activity, LazyListView listView, EmptyView emptyView) {
            super(activity, listView, emptyView);
        }

        public FeedbackViewHolder createHolder(ViewGroup parent, int viewType) {
            FeedbackViewHolder holder = new FeedbackViewHolder(inflate(R.layout.item_feedback, parent));
            // One click listener is attached per created holder rather than per bind, so it cannot
            // capture a position and reads it from the tag instead.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item position is stored in the view's tag when binding
                    int position = (Integer) v.getTag();
                    // The row's feedbackId and childId become the "id" and "childId" extras that
                    // VaccFeedbackDetailActivity reads.
                    ResultInoculateFeedback feedback = (ResultInoculateFeedback) getDataAt(position);
                    Intent intent = new Intent(VaccFeedbackListActivity.this, VaccFeedbackDetailActivity.class);
                    intent.putExtra("id", feedback.feedbackId);
                    intent.putExtra("childId", feedback.childId);
                    VaccFeedbackListActivity.this.startActivity(intent);
                }
            });
            return holder;
        }


        public void bindHolder(FeedbackViewHolder holder, int position) {
            ResultInoculateFeedback feedback = (ResultInoculateFeedback) getDataAt(position);
            holder.feedbackTimeView.setText(DateUtils2.convertDateFormat(feedback.createTime, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm"));
            holder.babyNameView.setText(feedback.childName);
            // Uses the same vaccine text format as the detail screen: one "name(第idx剂/共num剂)" line
            // per vaccine, joined by newlines. A single vaccine gives one line with no newline.
            StringBuilder vaccineBuilder = new StringBuilder();
            if (feedback.inoculateFeedbackVccVoList != null) {
                for (int i = 0; i < feedback.inoculateFeedbackVccVoList.size(); i++) {
                    if (i != 0) {
                        vaccineBuilder.append("\n");
                    }
                    ResultInoculateFeedback.Vaccine vaccine = feedback.inoculateFeedbackVccVoList.get(i);
                    vaccineBuilder.append(vaccine.vccName);
                    vaccineBuilder.append("(第");
                    vaccineBuilder.append(vaccine.vccIdx);
                    vaccineBuilder.append("剂/共");
                    vaccineBuilder.append(vaccine.vccIdxNum);
                    vaccineBuilder.append("剂)");
                }
            }
            holder.vaccineNameView.setText(vaccineBuilder.toString());
            // The tag must be refreshed on every bind because recycled views move between
            // positions, and the click handler above depends on it.
            holder.itemView.setTag(position);
        }
    }

    /**
     * Caches the three text views of item_feedback, so binding does not repeat findViewById.
     */
    public static class FeedbackViewHolder extends RecyclerView.ViewHolder {

        TextView feedbackTimeView;

        TextView babyNameView;

        TextView vaccineNameView;

        FeedbackViewHolder(View itemView) {
            super(itemView);
            feedbackTimeView = (TextView) itemView.findViewById(R.id.feedback_time);
            babyNameView = (TextView) itemView.findViewById(R.id.baby_name);
            vaccineNameView = (TextView) itemView.findViewById(R.id.vaccine_name);
        }
    }
}
