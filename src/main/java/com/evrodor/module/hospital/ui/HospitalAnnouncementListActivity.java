/*
 * Shows a paged list of announcements for one hospital, whose id arrives in the hospitalId intent
 * extra. onCreate attaches a SimpleListAdapter subclass to a LazyListView, giving it an empty view
 * and this activity as pager listener, and then calls refresh. Each onPagerLoad request asks
 * HospitalApi for that page and hands either the result or the error detail back to the adapter.
 * Tapping a row logs an analytics event and opens the detail screen for the announcement stored in
 * that row's tag.
 */
package com.evrodor.module.hospital.ui;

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
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 门诊公告列表
 */
@Route(path = "/hospital/activity/announcement_list")
public class HospitalAnnouncementListActivity extends ActionBarActivity implements PagerListener {

    /**
     * Set to -1 when the extra is missing; it is passed unchanged to every page request.
     */
    private long hospitalId;

    private AnnouncementAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.r1);
        hospitalId = getIntent().getLongExtra("hospitalId", -1);
        setTitle("门诊公告");
        LazyListView listView = findViewById(R.id.xn);
        EmptyView emptyView = findViewById(R.id.mt);
        adapter = new AnnouncementAdapter();
        listView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        adapter.setPagerListener(this);
        // Called only after the empty view and pager listener are attached.
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(LoadType loadType, int page, int pageSize) {
        // On success the returned list goes to applyFirstPage; on failure the exception's detail
        // text goes to onLazyError.
        HospitalApi.getAnnouncementPage(this, hospitalId, page, pageSize, new TypedApiCallback<List<HospitalAnnouncement>>() {
            @Override
            public void onSuccess(ApiResponse<List<HospitalAnnouncement>> response) {
                adapter.applyFirstPage(response.getData());
            }

            @Override
            public void onError(ApiException exception) {
                adapter.onLazyError(exception.getDetail());
            }
        });
    }


    private class AnnouncementAdapter extends SimpleListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AnnouncementViewHolder holder = new AnnouncementViewHolder(inflate(R.layout.m6, parent));
            // The listener is attached once per holder, so it reads the announcement from the
            // view's tag rather than from a position; onBindViewHolder must set that tag on every
            // bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.onEvent("index_hospital_gonggao_c");
                    HospitalAnnouncement announcement = (HospitalAnnouncement) view.getTag();
                    HospitalRouter.openAnnouncementDetail(HospitalAnnouncementListActivity.this, announcement);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AnnouncementViewHolder holder = (AnnouncementViewHolder) viewHolder;
            HospitalAnnouncement announcement = (HospitalAnnouncement) getItem(position);
            holder.titleView.setText(announcement.title);
            // The date label comes from DateUtils2.getRelativeDateLabel, given updateTime and the
            // pattern yyyy-MM-dd.
            holder.dateView.setText(DateUtils2.getRelativeDateLabel(announcement.updateTime, "yyyy-MM-dd"));
            holder.contentView.setText(announcement.content);
            holder.itemView.setTag(announcement);
        }

    }

    /**
     * Keeps the row's three text views; title and content are looked up with com.umeng.R ids and
     * the date with the app's own id, so the row layout must define all three.
     */
    public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateView;
        TextView contentView;

        AnnouncementViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(com.umeng.R.id.title);
            dateView = (TextView) view.findViewById(R.id.ko);
            contentView = (TextView) view.findViewById(com.umeng.R.id.content);
        }
    }

}
