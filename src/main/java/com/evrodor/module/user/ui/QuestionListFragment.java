/*
 * Lists question items returned by AskDoctorApi.getMyQuestions in a pull-to-refresh list. The
 * adapter is created once the view is inflated, and the first load waits for onFirstVisible. Each
 * page request passes the adapter's page and pageSize, and the result returns to the adapter with
 * the same LoadType. Rows show reply and praise counts, creation time, text and images; a tap
 * caches the question and then opens its detail by id.
 */
package com.evrodor.module.user.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.askdoctor.ReplyHelper;
import com.evrodor.module.base.model.vo.QuesData;
import com.evrodor.module.base.route.DoctorRouter;

import java.util.List;

public class QuestionListFragment extends PtrListFragment<QuesData> implements PagerListener {


    /**
     * Null until onViewInflated runs, which is why onFirstVisible and onResume check it first.
     */
    private QuestionListAdapter questionAdapter;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        questionAdapter = new QuestionListAdapter() {
            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                // Pulling is allowed only when the inherited pullToRefresh exists and permits it
                // and the adapter's own check also passes. A null pullToRefresh blocks the pull.
                return pullToRefresh != null && pullToRefresh.checkCanDoRefresh(frame, content, header) && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(questionAdapter);
        // The fragment itself answers the adapter's page requests in onPagerLoad.
        questionAdapter.setPagerListener(this);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // The view may not be built yet when this runs, so the adapter is checked before
        // refreshing.
        if (questionAdapter != null) {
            questionAdapter.refresh();
        }
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
        // loadType is captured by both callbacks, so the adapter gets back the same load type it
        // asked with.
        AskDoctorApi.getMyQuestions(getActivity(), page, pageSize, new TypedApiCallback<List<QuesData>>() {
            @Override
            public void onSuccess(ApiResponse<List<QuesData>> data) {
                // A response can arrive after the fragment has been removed; in that case the
                // adapter is left untouched.
                if (!QuestionListFragment.this.isAdded()) {
                    return;
                }
                if (data.getData() != null) {
                    questionAdapter.loadData(loadType,data.getData());
                } else {
                    // The cast selects the List overload of loadData when the page is null.
                    questionAdapter.loadData(loadType,(List<QuesData>) null);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (!QuestionListFragment.this.isAdded()) {
                    return;
                }
                // Only the exception's detail text is passed on, together with the load type.
                questionAdapter.onLoadError(loadType,exception.getDetail());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows each time the fragment resumes, once the adapter exists.
        if (questionAdapter!=null)
        questionAdapter.notifyDataSetChanged();
    }

    private static class QuestionListAdapter extends ReportListAdapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use the base report holder, with the click handler that createReportViewHolder
            // below adds.
            return createReportViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindQuestion((ReportViewHolder) holder,position);
        }

        @Override
        public ReportViewHolder createReportViewHolder(ViewGroup parent, int viewType) {
            final ReportViewHolder holder = super.createReportViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the QuesData set in bindQuestion, so a click acts on whichever
                    // item the recycled row currently shows.
                    QuesData ques = (QuesData) v.getTag();
                    Analytics.trackEventWithValue("mine_report_askdoctor_c", ques.id);
                    // The question is cached in ReplyHelper before the detail screen is opened by
                    // its id.
                    ReplyHelper.getInstance().cacheQuestion(ques);
                    DoctorRouter.openQuestionDetailById(v.getContext(),ques.id,false);
                }
            });
            return holder;
        }

        public void bindQuestion(ReportViewHolder holder, int i) {
            QuesData item = (QuesData) getItem(i);
            holder.itemView.setTag(item);
            // timeView shows the reply count and actionView the praise count; when stats is
            // missing, both show "0".
            if(item.stats != null){
                holder.timeView.setText(String.valueOf(item.stats.replyQty));
                holder.actionView.setText(String.valueOf(item.stats.praiseQty));
            }else{
                holder.timeView.setText("0");
                holder.actionView.setText("0");
            }
            if (!TextUtils.isEmpty(item.createTime)) {
                // Drops the seconds, so a time ending in 10:15:30 is shown ending in 10:15. When
                // createTime is empty, the title text is not set.
                String time = DateUtils2.convertDateFormat(item.createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                holder.titleView.setText(time);
            }
            // With a child description the text reads "(A)  B", where A is childDesc and B is
            // content, joined by two spaces.
            if (TextUtils.isEmpty(item.childDesc)) {
                holder.contentView.setMText(item.content);
            } else {
                holder.contentView.setMText(String.format("(%1$s)  %2$s", item.childDesc, item.content));
            }
            // Image URLs are handed to the base adapter's bindImages.
            bindImages(holder, item.imgUrls);
        }

    }

}
