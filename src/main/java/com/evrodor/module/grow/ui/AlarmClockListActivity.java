/*
 * Shows the user's alarm-clock reminders in one swipeable list where each can be added, edited,
 * switched on or off, or deleted. onResume refreshes the adapter, which calls back into
 * onPagerLoad. Loaded clocks fill the adapter and are also saved through AlarmClockManager.
 * Toggling and deleting first call GrowService and only then update the local copy and the row. An
 * EventBus message of type 9004 redraws the rows from the data already held. A long press or a
 * left swipe slides a row open to show its edit and delete buttons.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.Switch;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.PullRefreshStickyListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.event.EventMessage;
import com.evrodor.module.base.model.alarm.week.AlarmClockManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.db.DBAlarmClock;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.AlarmClock;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmClockListActivity extends ActionBarActivity implements PagerListener {

    private PtrLazyListView listView;
    private AlarmClockAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s4);
        setTitle("提醒列表");

        listView = (PtrLazyListView) findViewById(R.id.a5g);

        adapter = new AlarmClockAdapter();
        listView.setAdapter(adapter);
        adapter.setPagerListener(this);
        // The page size of 9999 lets the whole list arrive as one page.
        adapter.setPageSize(9999);

        // The editor is launched with no clock, so it opens empty for a new reminder.
        addButton(new ActionBarHost.ButtonConfig("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAlarmClockActivity.launch(AlarmClockListActivity.this, null);
            }
        }));
        // Registered here and unregistered in onDestroy, so messages arrive for the whole life of
        // the screen, including while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 刷新下列表
        adapter.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmClockChanged(EventMessage eventMessage) {
        // Only type 9004 is handled, and it just rebinds the rows from the data already held;
        // nothing is reloaded from the server.
        if (eventMessage.type == 9004 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
        // page and pageSize come from the adapter's pager, which has a page size of 9999.
        GrowService.getInstance().loadAlarmClocks(page, pageSize, new ResultCallback<List<AlarmClock>>() {
            @Override
            public void onSuccess(int page, List<AlarmClock> data, boolean isNeedCache) {
                adapter.loadData(loadType, data);
                // The clocks are copied into a DBAlarmClock list for the cache; null data saves an
                // empty list.
                List<DBAlarmClock> cacheData = new ArrayList<>();
                if (data != null) {
                    cacheData.addAll(data);
                }
                AlarmClockManager.getInstance().saveAlarmClocks(cacheData);
            }

            @Override
            public void onFail(int resultCode, String message) {
                adapter.onLoadError(loadType, message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * The adapter binds each clock to a swipeable row and handles the row's edit, delete, switch
     * and long-press actions through GrowService.
     */
    private class AlarmClockAdapter extends PullRefreshStickyListAdapter implements View.OnClickListener {
        @Override
        public int onGetSwipeReactionType(RecyclerView.ViewHolder viewHolder, int position, int x, int y) {
            return swipeDirection((AlarmClockViewHolder) viewHolder, position, x, y);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindClock((AlarmClockViewHolder) viewHolder, position);
        }

        public AlarmClockViewHolder newViewHolder(ViewGroup parent, int viewType) {
            return new AlarmClockViewHolder(inflate(R.layout.j1, parent));
        }

        public void bindClock(AlarmClockViewHolder viewHolder, int position) {
            // Rows only slide left, by up to 0.36 of their width. A recycled view is set back to
            // the slide amount for its own position, so an open row stays open and a closed one
            // stays closed.
            viewHolder.setMaxLeftSwipeAmount(-0.36F);
            viewHolder.setMaxRightSwipeAmount(0.0F);
            viewHolder.setSwipeItemHorizontalSlideAmount(isExpanded(position) ? -0.36F : 0.0F);
            AlarmClock clock = (AlarmClock) getItem(position);
            // Model 1 shows a fixed time of day and its weekdays; model 2 shows the next trigger
            // time and the repeat interval.
            if (clock.getModel() == 1) {
                // The begin time is parsed as yyyy-MM-dd HH:mm:ss and shown as HH:mm, so a begin
                // time ending in 08:30:00 shows 08:30.
                long timestamp = DateUtils2.parseDate(clock.getBeginTime(), "yyyy-MM-dd HH:mm:ss").getTime();
                viewHolder.timeView.setText(DateUtils2.formatTimestamp(timestamp, "HH:mm"));
                viewHolder.repeatView.setText(AlarmClockManager.getInstance().describeWeekDays(clock.getWeekTime()));
            } else if (clock.getModel() == 2) {
                // 周期模式
                long executeTime = AlarmClockManager.getInstance().getNextTriggerTime(clock);
                // The next trigger timestamp is formatted, parsed back and shown as HH:mm after
                // the prefix "下一次".
                viewHolder.timeView.setText(String.format("下一次" +
                        "%s", DateUtils2.formatDate(DateUtils2.parseDate(DateUtils2.formatTimestamp(executeTime, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss"), "HH:mm")));
                // The interval is in seconds and split into whole hours and leftover minutes, and
                // a zero part is left out. For example, 5400 gives 5400/3600 = 1 and 5400%3600/60
                // = 30, so the text is "间隔1小时30分". 1800 gives "间隔30分".
                viewHolder.repeatView.setText(String.format("间隔%1$s" +
                                "%2$s",
                        clock.getIntervalTime() / 3600 > 0 ? clock.getIntervalTime() / 3600 + "小时" : "",
                        clock.getIntervalTime() % 3600 / 60 > 0 ? clock.getIntervalTime() % 3600 / 60 + "分" : ""));
            }

            viewHolder.contentView.setText(clock.getContent());
            viewHolder.statusView.setText(clock.getEnabled() ? "已开启" : "未开启");
            // The old listener is cleared first, so setting the recycled switch to this clock's
            // state cannot fire a toggle, and a server call, for whichever clock the view showed
            // before.
            viewHolder.enableSwitch.setOnCheckedChangeListener(null);
            viewHolder.enableSwitch.setCheckedImmediately(clock.getEnabled());
            viewHolder.editView.setOnClickListener(this);
            // Each clickable view carries its position as a tag; the shared handlers read it back
            // with getTag.
            viewHolder.editView.setTag(position);
            viewHolder.deleteView.setOnClickListener(this);
            viewHolder.deleteView.setTag(position);
            viewHolder.enableSwitch.setTag(position);
            viewHolder.enableSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean checked) {
                    int position = (int) view.getTag();
                    setClockEnabled(position, checked);
                }
            });
            viewHolder.container.setTag(position);
            viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = (int) v.getTag();
                    // Returning true consumes the long press after it slides the row open or shut.
                    toggleExpand(position);
                    return true;
                }
            });
        }

        @Override
        public void onClick(final View v) {
            int id = v.getId();
            toggleExpand(-1);
            if (id == R.id.mb) {
                AlarmClock clock = (AlarmClock) getItem((int) v.getTag());
                // The analytics type name uses typeCode unless it is -1, in which case parentType
                // is used instead.
                Analytics.trackEventWithValue("newgrowth_addalarm_edityes_c", GrowthLog.getTypeName(clock.typeCode != -1 ? clock.typeCode : clock.parentType));
                EditAlarmClockActivity.launch(AlarmClockListActivity.this, clock);
            } else if (id == R.id.l6) {
                final int position = (int) v.getTag();
                AlarmClock clock = (AlarmClock) getItem((int) v.getTag());
                Analytics.trackEventWithValue("newgrowth_addalarm_editno_c", GrowthLog.getTypeName(clock.typeCode != -1 ? clock.typeCode : clock.parentType));
                // The dialog cannot be dismissed by tapping outside; the clock is only deleted
                // when the user presses the confirm button.
                IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(AlarmClockListActivity.this).setTitle("确定删除该提醒吗?").setConfirmText("删除").setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        deleteClock(position);
                        return super.onConfirm();
                    }
                }).build();
                dialog.show();
            }
        }

        /**
         * Shows the loading indicator and asks the server to change the clock's enabled state.
         */
        private void setClockEnabled(final int position, final boolean enabled) {
            final AlarmClock clock = (AlarmClock) getItem(position);
            showLoading();
            if (clock != null) {
                GrowService.getInstance().setAlarmClockEnabled(clock.getId(), enabled, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(int page, Void data, boolean isNeedCache) {
                        // On success the local clock and the cache are both updated to the new
                        // state.
                        AlarmClockAdapter.this.notifyItemChanged(position);
                        hideLoading();
                        clock.setEnabled(enabled);
                        AlarmClockManager.getInstance().saveAlarmClock(clock);

                        // For a fixed-time clock that was also added to the calendar, turning it
                        // off here does not remove the system alarm, so the user is asked to close
                        // it by hand.
                        if (clock.getModel() == 1 && clock.addCalendar && !enabled) {
                            ToastUtils.showToast("请手动关闭系统闹钟提醒");
                        }
                    }

                    @Override
                    public void onFail(int resultCode, String message) {
                        hideLoading();
                        // Rebinding the row after a failure resets the switch to the clock's
                        // unchanged state, which undoes the user's toggle on screen.
                        adapter.notifyItemChanged(position);
                        ToastUtils.showToast(message);
                    }
                });
            }
        }

        /**
         * Deletes on the server first; only on success is the clock dropped from the
         * AlarmClockManager cache and its row removed.
         */
        private void deleteClock(final int position) {
            final AlarmClock clock = (AlarmClock) getItem(position);
            showLoading();
            GrowService.getInstance().deleteAlarmClock(clock.getId(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(int page, Void data, boolean isNeedCache) {
                    AlarmClockManager.getInstance().deleteAlarmClock(clock.getId());
                    hideLoading();
                    removeItem(position);
                    // As with disabling, a fixed-time clock that was added to the calendar leaves
                    // its system alarm behind, so that message replaces the plain success toast.
                    if (clock.getModel() == 1 && clock.addCalendar) {
                        ToastUtils.showToast("请手动关闭系统闹钟提醒");
                    } else {
                        ToastUtils.showToast("删除成功");
                    }
                }

                @Override
                public void onFail(int resultCode, String message) {
                    hideLoading();
                    ToastUtils.showToast(message);
                }
            });
        }

        public int swipeDirection(AlarmClockViewHolder viewHolder, int position, int x, int y) {
            // Every row reports a left swipe only, whatever its position or touch point.
            return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT;
        }

        @Override
        protected String getEmptyText() {
            return "暂无提醒，可右上角添加哦";
        }
    }

    /**
     * container is both the part that slides and the target of the long press; the edit and delete
     * views are the buttons the slide reveals.
     */
    public static class AlarmClockViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        View container;
        TextView timeView;
        TextView contentView;
        TextView repeatView;
        TextView statusView;
        Switch enableSwitch;

        TextView editView;
        TextView deleteView;

        AlarmClockViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.jr);
            editView = (TextView) itemView.findViewById(R.id.mb);
            deleteView = (TextView) itemView.findViewById(R.id.l6);
            timeView = (TextView) itemView.findViewById(R.id.io);
            contentView = (TextView) itemView.findViewById(R.id.ip);
            repeatView = (TextView) itemView.findViewById(R.id.pq);
            statusView = (TextView) itemView.findViewById(R.id.mv);
            enableSwitch = (Switch) itemView.findViewById(R.id.aoz);
        }

        @Override
        public View getSwipeableContainerView() {
            return container;
        }
    }
}
