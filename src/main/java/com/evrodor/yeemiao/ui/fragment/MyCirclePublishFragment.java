/*
 * Shows the posts returned by API.getMySubjects in the inherited paged list, and opens a post's
 * detail screen when a row is tapped. The base class calls loadMyPublish once mListView is bound.
 * It builds an Adapter, wires the adapter's page requests to the API call, starts the first load,
 * and then sets the click listener. Each page's result or failure goes back to the adapter with
 * the same load type it asked with.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.JLQPublishResponse;
import com.evrodor.module.circle.ui.JLQDetailedInfoActivity;
import com.evrodor.yeemiao.ui.adapter.PublishAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.vo.JLQContentData;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

public class MyCirclePublishFragment extends MyPublishFragment {

    /**
     * Row binder for JLQContentData items. The praise view is always hidden, so only the comment
     * count, date, text and thumbnails are shown.
     */
    private static class Adapter extends PublishAdapter<JLQContentData> {

        public Adapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        public void bindValues(ViewHolder holder, int position) {
            JLQContentData publish = getItem(position);
            holder.mPraise.setVisibility(View.GONE);
            // A missing stats object shows 0 comments rather than failing. The count becomes text
            // by concatenating it with an empty string.
            holder.mComment.setText(publish.stats == null ? "0" : publish.stats.commentQty + "");
            if (!StringUtils.isEmpty(publish.createTime)) {
                String date = publish.createTime;
                // Reparses the stored timestamp from the seconds pattern into the minutes pattern,
                // which drops the seconds part.
                date = TimeUtils.format(date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                holder.mDate.setText(date);
            }
            holder.mMessage.setText(publish.content);
            bindThumbnails(holder, publish.imgs);
        }
    }


    @Override
    public void loadMyPublish() {
        final Adapter mAdapter = new Adapter(getActivity(), mListView);
        mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, int page, int pageSize) {
                API.getMySubjects(getActivity(), page, pageSize, new ResponseListener<JLQPublishResponse>() {
                    @Override
                    public void onSuccess(JLQPublishResponse response) {
                        // The reply can arrive after the fragment is detached, so isAdded keeps
                        // the adapter from being touched at that point.
                        if (isAdded()) {
                            // type is passed back unchanged so the adapter can match this page to
                            // the kind of load it started.
                            mAdapter.fillData(type, response.getData());
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        if (isAdded()) {
                            // Runs the listener's own error handling first, then reports the
                            // failed load type to the adapter.
                            super.onError(error);
                            mAdapter.onLoadError(type);
                        }
                    }
                });
            }
        });
        // Clears the adapter and asks for the first page, which arrives through the onLoad
        // callback above.
        mAdapter.resetAndLoad();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions within the adapter's item count open a detail screen; taps at
                // other positions are ignored.
                if (mAdapter == null || position < mAdapter.getCount()) {
                    JLQContentData data = mAdapter.getItem(position);
                    // Only the post id is passed on to the detail screen.
                    JLQDetailedInfoActivity.start(getActivity(), data.id);
                }
            }
        });
    }
}
