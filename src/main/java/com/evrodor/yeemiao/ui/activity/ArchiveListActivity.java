/*
 * Shows the user's archive records in a pull-to-refresh list and opens the add-archive screen from
 * the bottom button. The adapter asks its pager listener for data. onLoad fetches the whole list
 * from the API, replaces the local archive table with it, and fills the adapter. onLocal fills the
 * adapter from that table, sorted by creation time. Each resume reloads the list. Each row's state
 * text depends on the record's status and, for status 2, on whether one of the user's children
 * carries the same child number.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.child.ui.AddArchiveActivity;
import com.evrodor.module.child.ui.ArchiveInfoActivity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ArchiveListResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArchive;
import com.evrodor.module.base.model.db.dao.DBArchiveDao;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

public class ArchiveListActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Set by the view binder during ButterKnife.bind in onCreate, and null before that call.
     */
    @BindView(R.id.ptr_listView)
    PtrLazyListView listView;
    @BindView(R.id.button)
    TextView button;

    /**
     * Created in onCreate; onResume checks it for null before reloading.
     */
    private ArchiveAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_and_button);
        // Must run before the button and list are used on the following lines, because those
        // fields are null until binding.
        ButterKnife.bind(this);
        setTitle(R.string.put_on_record);
        button.setText(R.string.put_on_a_new_record);
        adapter = new ArchiveAdapter(this, listView);
        // Large page size so all archives load in a single page
        adapter.setPageSize(9999);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(int type, int page, int pageSize) {
                API.getArchiveList(ArchiveListActivity.this, new ResponseListener<ArchiveListResponse>() {

                    @Override
                    public void onSuccess(ArchiveListResponse response) {
                        // The table is cleared even when the response carries no data, so a null
                        // result also leaves no stored archives.
                        DBFactory.sharedSessions().getDBArchiveDao().deleteAll();
                        if (response.getData() != null) {
                            DBFactory.sharedSessions().getDBArchiveDao().insertOrReplaceInTx(response.getData());
                        }
                        // The data is passed on as it came, so a null list also reaches fillData
                        // for this load type.
                        adapter.fillData(type, response.getData());
                    }

                    @Override
                    public void onError(HError error) {
                        // On failure the stored table is left as it was; only the adapter is told
                        // that the load failed.
                        adapter.onLoadError(type);
                    }
                });
            }

            @Override
            public void onLocal() {
                // Reads every stored archive, oldest creation time first, without filtering.
                adapter.fillLocalData(DBFactory.sharedSessions().getDBArchiveDao().queryBuilder().orderAsc(DBArchiveDao.Properties.CreateTime).list());
            }
        });
    }

    @Override
    protected void initPage() {
        startPage("archive");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // onCreate never starts a load, so the first load comes from this call on the first
            // resume, and each later return to the screen reloads as well.
            adapter.resetAndLoadNotAnimation();
        }
    }

    @OnClick(R.id.button)
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AddArchiveActivity.class);
        startActivity(intent);
    }

    public class ViewHolder implements View.OnClickListener {
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.state)
        TextView state;
        @BindView(R.id.item_root)
        View root;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.item_root)
        @Override
        public void onClick(View v) {
            // Only the row root is bound to this handler; any other id falls through without
            // action.
            switch (v.getId()) {
                case R.id.item_root:
                    // The archive comes from the tag that getView set on the root under R.id.item.
                    // A recycled row therefore opens the record it currently shows.
                    ArchiveInfoActivity.launch(ArchiveListActivity.this, Long.valueOf(((DBArchive) v.getTag(R.id.item)).getRecordId()));
                    break;
            }
        }
    }

    private class ArchiveAdapter extends PtrLazyLoadAdapter<DBArchive> {

        public ArchiveAdapter(Activity context, PtrLazyListView ptrLazyListView) {
            super(context, ptrLazyListView);
        }

        @Override
        protected int getEmptyHintText() {
            return -1;
        }

        @Override
        protected int getEmptyHintIcon() {
            return R.drawable.no_archive;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows get a holder that is stored as the view's tag; recycled rows take it back,
            // so the child views are looked up once per row view.
            if (convertView == null) {
                convertView = inflate(R.layout.item_archive);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DBArchive archive = getItem(position);
            holder.name.setText(archive.getName());
            // Statuses 0 and 1, and any status not listed, show the unfinished text; only status 2
            // can show finished. For example, status 2 with child number "A1" shows finished if a
            // child has "A1", and unfinished otherwise.
            switch (archive.getStatus()) {
                case 0:
                case 1: {
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText(R.string.unfinish);
                }
                break;
                case 2: {
                    // Finished only if one of the user's children has the same child number
                    boolean isSync = false;
                    List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
                    for (Child child : children) {
                        // A child with an empty number never matches. An archive with an empty or
                        // null number therefore never counts as synced. The loop keeps going after
                        // a match, which does not change the result.
                        if (!StringUtils.isEmpty(child.getFchildno()) && child.getFchildno().equals(archive.getFchildno())) {
                            isSync = true;
                        }
                    }
                    if (isSync) {
                        holder.state.setVisibility(View.VISIBLE);
                        holder.state.setText(R.string.finished);
                    } else {
                        holder.state.setVisibility(View.VISIBLE);
                        holder.state.setText(R.string.unfinish);
                    }
                }
                break;
                default: {
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText(R.string.unfinish);
                }
                break;
            }
            // Reset on every bind because the row view is reused, so the click handler always
            // reads the current row's archive.
            holder.root.setTag(R.id.item, archive);
            return convertView;
        }
    }
}
