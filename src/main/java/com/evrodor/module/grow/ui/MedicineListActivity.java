/*
 * Shows a paged, pull-to-refresh list of the user's medicines and lets the caller pick one. The
 * adapter drives paging by calling back onPagerLoad, which asks GrowService for a page and hands
 * the result or error back to the adapter. Each row can slide left to reveal edit and delete
 * buttons, and a long press toggles that state. Checking a row's checkbox returns that Medicine to
 * the launching activity as a RESULT_OK result and closes the list. onResume refreshes the adapter
 * so changes made in EditMedicineDetailActivity appear on return.
 */
package com.evrodor.module.grow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.PullRefreshStickyListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Medicine;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

public class MedicineListActivity extends ActionBarActivity implements PagerListener {

    PtrLazyListView listView;
    MedicineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s4);
        setTitle("药品列表");
        listView  =(PtrLazyListView) findViewById(R.id.a5g);
        adapter = new MedicineAdapter();
        listView.setAdapter(adapter);
        // Registering the activity as pager listener is what connects the adapter's page requests
        // to onPagerLoad below.
        adapter.setPagerListener(this);

        addButton(new ActionBarHost.ButtonConfig("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEventWithValue("newgrowth_medicinelist_add_c", null);
                // Passing null instead of a Medicine opens the editor without an existing entry.
                EditMedicineDetailActivity.start(MedicineListActivity.this, null);
            }
        }));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate reloads the list every time the activity comes
        // back to the foreground, including after the editor closes.
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int size) {
        // loadType is final so the callbacks can hand the same value back to the adapter with the
        // page data or the error.
        GrowService.getInstance().loadMedicines(page, size, new ResultCallback<List<Medicine>>() {
            @Override
            public void onSuccess(int statusCode, List<Medicine> response, boolean isCache) {
                // A null response produces neither loadData nor onLoadError, so the adapter hears
                // nothing for that request.
                if (response != null) {
                    adapter.loadData(loadType, response);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                adapter.onLoadError(loadType, msg);
            }
        });
    }

    private class MedicineAdapter extends PullRefreshStickyListAdapter<MedicineViewHolder, Medicine> implements View.OnClickListener {

        @Override
        public MedicineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MedicineViewHolder(inflate(R.layout.nx, parent));
        }

        @Override
        public void onBindViewHolder(final MedicineViewHolder holder, final int position) {
            //默认支持编辑删除
            holder.setMaxLeftSwipeAmount(-0.36f);
            holder.setMaxRightSwipeAmount(0.0f);
            // Holders are recycled, so the offset is reset on every bind from the adapter's
            // expanded state, -0.36 when this position is expanded and 0.0 otherwise.
            float initialOffset = isExpanded(position) ? -0.36f : 0.0f;
            holder.setSwipeItemHorizontalSlideAmount(initialOffset);
            final Medicine vo = getItem(position);
            holder.nameText.setText(vo.drugName);
            holder.effectText.setText(String.format("用途：%s", vo.effect));
            holder.dosageText.setText(String.format("用量：%s", vo.dosage));

            // The position is stored in the tag and read back in the listener, because the
            // listener is replaced on each bind and the holder may later show another row.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change to checked acts; it puts the row's Medicine under the
                    // "medicine" extra, sets RESULT_OK and finishes, so unchecking does nothing.
                    if (isChecked) {
                        int index = (Integer) buttonView.getTag();
                        Medicine medicine = getItem(index);
                        Intent intent = new Intent(MedicineListActivity.this,MedicineActivity.class);
                        intent.putExtra("medicine",medicine);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }

            });

            // Edit and delete share the adapter's onClick, which tells them apart by view id and
            // reads the row position from the tag.
            holder.editButton.setOnClickListener(this);
            holder.editButton.setTag(position);
            holder.deleteButton.setOnClickListener(this);
            holder.deleteButton.setTag(position);
            holder.contentView.setTag(position);
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press after toggling the expanded state of
                    // the tagged row.
                    int p = (Integer) v.getTag();
                    toggleExpand(p);
                    return true;
                }
            });
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            toggleExpand(-1);
            // The edit branch opens the editor with the tapped row's Medicine, so onResume reloads
            // the list when it returns.
            if (id == R.id.mb) {
                int index = (Integer) v.getTag();
                Medicine daily = getItem(index);
                EditMedicineDetailActivity.start(MedicineListActivity.this, daily);
            } else if (id == R.id.l6) {
                // The position is captured now and looked up again only when the user confirms, in
                // the non-cancelable dialog below.
                final int position = (Integer) v.getTag();
                String text = "确定删除该药品吗?";
                IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(MedicineListActivity.this)
                        .setTitle(text)
                        .setConfirmText("删除")
                        .setConfirmStyle(R.style.g4)
                        .setCancelText("取消")
                        .setCancelable(false)
                        .setCallback(new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                Medicine daily = getItem(position);
                                deleteMedicine(position, daily.id);
                                return super.onConfirm();
                            }
                        })
                        .build();
                dialog.show();
            }
        }

        /**
         * Shows a loading indicator, then deletes by record id through GrowService; success hides
         * it and removes just the row at position without reloading, while failure hides it and
         * toasts the server message.
         */
        private void deleteMedicine(final int position, long id) {
            showLoading();
            GrowService.getInstance().deleteGrowRecord(id, new ResultCallback<Void>() {
                @Override
                public void onSuccess(int statusCode, Void response, boolean isCache) {
                    hideLoading();
                    removeItem(position);
                }

                @Override
                public void onFail(int code, String msg) {
                    hideLoading();
                    ToastUtils.showToast(msg);
                }
            });
        }

        @Override
        protected String getEmptyText() {
            return "暂无药品，可右上角添加哦";
        }


        /**
         * Every item returns a span size of 2, whatever the column count or position.
         */
        public int getSpanSize(MedicineViewHolder vh, int itemCount, int gridColumnCount, int itemPosition) {
            return 2;
        }
    }

    /**
     * Holds one medicine row; contentView is the part that slides, exposing the edit and delete
     * buttons behind it.
     */
    public static class MedicineViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        View contentView;

        TextView nameText;
        TextView effectText;
        TextView dosageText;

        TextView editButton;

        TextView deleteButton;

        CheckBox checkBox;

        MedicineViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.jr);
            nameText = (TextView) itemView.findViewById(R.id.zc);
            effectText = (TextView) itemView.findViewById(R.id.zd);
            dosageText = (TextView) itemView.findViewById(R.id.zb);
            checkBox = (CheckBox) itemView.findViewById(R.id.hk);
            editButton = (TextView) itemView.findViewById(R.id.mb);
            deleteButton = (TextView) itemView.findViewById(R.id.l6);
        }

        /**
         * The swipe library moves this view, so contentView rather than the whole item slides.
         */
        @Override
        public View getSwipeableContainerView() {
            return contentView;
        }
    }
}
