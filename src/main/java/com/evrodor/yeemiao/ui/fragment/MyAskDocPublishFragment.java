/*
 * Lists the questions the user asked a doctor, in the MyPublishFragment list. loadMyPublish
 * creates the adapter and registers a pager listener that fetches each page from
 * API.getMyAskQuestion and fills the adapter. It then starts the first load and opens a question's
 * detail screen when a row is tapped. The nested Adapter fills the shared publish row with reply
 * and approval counts, the formatted post time, the text and thumbnails.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.QuesListResponse;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.yeemiao.ui.adapter.PublishAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.QuesContentData;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

/**
 * 我的提问
 */
public class MyAskDocPublishFragment extends MyPublishFragment {

    @Override
    public void loadMyPublish() {
        final Adapter adapter = new Adapter(getActivity(), mListView);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, int start, int pageSize) {
                // start and pageSize are passed to the server unchanged; the adapter decides them
                // for each load.
                API.getMyAskQuestion(getActivity(), start, pageSize, new ResponseListener<QuesListResponse>() {
                    @Override
                    public void onSuccess(QuesListResponse response) {
                        // Replies arriving after the fragment left its activity are dropped, so
                        // the adapter and views are not touched.
                        if (isAdded()) {
                            if (response.getData() != null) {
                                adapter.fillData(type, response.getData().objList);
                            } else {
                                // A reply without data still reaches the adapter as null so the
                                // load finishes.
                                adapter.fillData(type, null);
                            }
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        if (isAdded()) {
                            // The listener's default error handling runs first, then the adapter
                            // shows its load-failure state.
                            super.onError(error);
                            adapter.onLoadError(type);
                        }
                    }
                });

            }
        });
        adapter.resetAndLoad();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at or past the adapter count carry no question and are ignored.
                if (position < adapter.getCount()) {
                    QuesContentData item = adapter.getItem(position);
                    DoctorRouter.openQuestionDetail(getActivity(), item.getQuestionId(), null, false);

                }
            }
        });
    }

    private static class Adapter extends PublishAdapter<QuesContentData> {

        public Adapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public void bindValues(ViewHolder holder, int position) {
            QuesContentData item = getItem(position);
            holder.mComment.setText(String.valueOf(item.getCountReply()));
            holder.mPraise.setText(String.valueOf(item.getApprovalNum()));
            String createTime = item.getPostDateTime();
            // An empty post time is not formatted, and the date text is left as it is.
            if (!StringUtils.isEmpty(createTime)) {
                createTime = TimeUtils.format(createTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                holder.mDate.setText(createTime);
            }
            holder.mMessage.setText(item.getContent());
            bindThumbnails(holder, item.getMiniPicUrl());
        }

    }
}
