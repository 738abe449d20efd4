/*
 * Shows a paged list of activity articles requested for the current child's region and age in
 * months, with a search button in the action bar. onCreate wires a DoumiaoAdapter whose load
 * listener requests each page from the server and feeds the result back, then starts the first
 * load. Each row shows the article image and a corner mark saying whether the activity has ended,
 * is running or is about to start. Tapping a row opens the article detail.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.route.MotherRouter;

import com.evrodor.module.mother.ui.SearchMotherLessonsActivity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ActivityListResponse;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.common.widget.CornerMarkTextView;

import java.util.Date;
import java.util.List;

/**
 * 逗苗课堂
 */
public class DoumiaoLessonsActivity extends ActionBarActivity {
    private PtrLazyListView mListView;
    private DoumiaoAdapter adapter;
    /**
     * Age of the current child in months, read once in onCreate; it stays null, and is sent as
     * null, when there is no current child.
     */
    private Float birthMonth = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ptr_lazy_listview_layout);
        setTitle(R.string.item_doumiao);

        addButton(new ActionBarHost.ButtonConfig(R.drawable.search_white, new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                SearchMotherLessonsActivity.start(DoumiaoLessonsActivity.this, null, getTitleHelper());
            }
        }));

        mListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);
        adapter = new DoumiaoAdapter(this, mListView);


        if (AccountManager.getInstance().getUser().getCurrentChild() != null) {
            birthMonth = AccountManager.getInstance().getUser().getCurrentChild().getMonthApart();
        }
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {

            @Override
            public void onLoad(final int type, int page, int pageSize) {
                // The region id is read again from the current child for every page, while
                // birthMonth keeps the value read in onCreate. Each is null when no child is
                // selected.
                API.getActivityArticles(DoumiaoLessonsActivity.this, page, pageSize, AccountManager.getInstance().getUser().getCurrentChild() == null ? null : AccountManager.getInstance().getUser().getCurrentChild().getRegionId(), birthMonth, new ResponseListener<ActivityListResponse>() {
                    @Override
                    public void onSuccess(ActivityListResponse response) {
                        // An empty or missing list fills the page with null and switches the
                        // adapter to the no_data empty status.
                        if (response != null && response.getData() != null && response.getData().size() > 0) {
                            adapter.fillData(type, response.getData());
                        } else {
                            adapter.fillData(type, null);
                            adapter.setEmptyStatus(R.string.no_data);
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        adapter.onLoadError(type);
                    }
                });
            }
        });

        adapter.resetAndLoad();
    }


    public class DoumiaoAdapter extends PtrLazyLoadAdapter<DBActivity> {

        public DoumiaoAdapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        protected int getEmptyHintText() {
            return R.string.not_found_art;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final DBActivity item = getItem(position);
            ViewHolder holder;
            // A new row gets a holder and one click listener. The listener reads the item from the
            // ripple's tag, which is reset on every call below, so a recycled row opens the item
            // it now shows.
            if (convertView == null) {
                convertView = inflate(R.layout.item_doumiao);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                holder.ripple.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        DBActivity activity = (DBActivity) paramView.getTag();
                        MotherRouter.openActivityDetail(DoumiaoLessonsActivity.this, Long.valueOf(activity.getArticleId()), getString(R.string.item_doumiao), getTitleHelper(), true, false);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ripple.setTag(item);
            ImageUtils.into(context, holder.img, item.getImgUrl());

            // Compares now with the parsed start and end times: at or after the end means ended,
            // otherwise at or after the start means running, otherwise upcoming. Example: with a
            // start of 10:00 and an end of 12:00 on the same day, 11:00 shows running and exactly
            // 12:00 shows ended.
            long dTime = new Date().getTime();
            long sTime = TimeUtils.parse(item.getActivityTimeStart(), "yyyy-MM-dd HH:mm").getTime();
            long eTime = TimeUtils.parse(item.getActivityTimeEnd(), "yyyy-MM-dd HH:mm").getTime();
            if (dTime >= eTime) {//已结束
                holder.mark.setText("已结束");
                holder.mark.setTriangleColor(0xffc6c6c6);
            } else {
                if (dTime >= sTime) {
                    holder.mark.setText("进行中");
                    holder.mark.setTriangleColor(0xff30d0e6);
                } else {
                    holder.mark.setText("即将开始");
                    holder.mark.setTriangleColor(0xffa5d329);
                }
            }

            return convertView;
        }

    }


    /**
     * Holds one row's views; the constructor fills the three fields by binding against the row
     * view.
     */
    public static class ViewHolder {
        @BindView(R.id.img)
        ImageView img;
        @BindView(R.id.corner_mark)
        CornerMarkTextView mark;
        @BindView(R.id.ripple)
        View ripple;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
