/*
 * Base screen for recording one kind of growth event for a child. It reads the child, the record
 * type and an optional existing record from the intent. It fills a grid with tool categories
 * fetched for that type and keeps a badge with the alarm-clock count. Saving and recording are
 * handed to contentFragment. Subclasses override initViews, calling super first, then register a
 * click listener on toolAdapter, call loadToolCategories and set contentFragment once a category
 * is chosen. Pressing back warns first when a timer is running or when there are unsaved changes.
 */
package com.evrodor.module.grow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.CheckDialog;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

public class BaseRecordActivity extends PlayerControllerActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView subtitleView;
    private ViewGroup backButton;
    private ViewGroup alarmLayout;
    private RoundRectTextView timingBadge;
    protected ToolCategoryAdapter toolAdapter;
    protected ViewGroup contentLayout;
    protected RoundRectTextView actionButton;
    protected RoundRectTextView recordButton;
    /**
     * Set by subclasses when a category is shown; it stays null before then, so every use checks
     * for null.
     */
    protected GrowRecordBaseFragment contentFragment;
    /**
     * A tool's link (its linkUrl, opened by WebNavigator) carries childId and type in its query;
     * ARouter hands a link's query to the screen as extras of these fields' types.
     */
    @Autowired
    protected long childId;
    @Autowired(name = "type")
    protected int recordType;
    /**
     * Non-null when the screen opens on an existing statistic record. It shows the record button,
     * preselects that record's category and hides the grid.
     */
    GrowStatisticRecord record;
    private DBGrowToolCategory selectedCategory;
    protected boolean toGrowStatistics = true;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc);
        emptyView = (EmptyView) findViewById(R.id.mp);
        // The intent extra overrides any injected value; when it is absent (-1), the user's
        // current child is used instead.
        childId = getIntent().getLongExtra("childId", -1);
        // Defaults to true when the extra is absent.
        toGrowStatistics = getIntent().getBooleanExtra("isToGrowStatistics", true);

        if (childId == -1) {
            childId = AccountManager.getInstance().getUser().getCurrentChildId();
        }
        // recordType is -1 when the "type" extra is missing, and getRecordType passes that value
        // on to fetchToolCategory.
        recordType = getIntent().getIntExtra("type", -1);
        record = (GrowStatisticRecord) getIntent().getSerializableExtra("record");

        // initViews must run after the extras are read, because it checks record.
        initViews();
    }

    @Override
    protected void reportPageTrace() {
        // Sends the page-view event with the child, the record type's name, the time spent on the
        // page and the page path.
        EventBuilder.create("growthrecord_record_v")
                .withChildId(childId)
                .withType((Object) GrowthLog.getTypeName(recordType))
                .withDuration(getPageDuration())
                .withPathItem(getTitleHelper())
                .send();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so clocks added or deleted in AlarmClockListActivity show up
        // in the badge on return.
        loadTimingCount();
    }

    private void loadTimingCount() {
        GrowService.getInstance().countAlarmClocks(new ResultCallback<Integer>() {

            @Override
            public void onSuccess(int page, Integer data, boolean isNeedCache) {
                // A null or non-positive count hides the badge; a count of 3 shows the badge with
                // MessageManager's formatted text for 3.
                if (data == null || data <= 0) {
                    timingBadge.setVisibility(View.GONE);
                } else {
                    timingBadge.setVisibility(View.VISIBLE);
                    timingBadge.setText(MessageManager.formatBadgeCount(data.longValue()));
                }
            }

            @Override
            public void onFail(int resultCode, String message) {
                timingBadge.setVisibility(View.GONE);
            }
        });
    }

    protected void initViews() {
        subtitleView = (TextView) findViewById(R.id.h2);

        RecyclerView rv = (RecyclerView) findViewById(R.id.a8q);
        // The grid's column count comes from spanCount, which is 4 here and can be overridden by
        // subclasses.
        rv.setLayoutManager(new GridLayoutManager(this, spanCount()));
        toolAdapter = new ToolCategoryAdapter();
        rv.setAdapter(toolAdapter);

        contentLayout = (ViewGroup) findViewById(R.id.aag);

        if (record != null) {
            recordButton = (RoundRectTextView) findViewById(R.id.l8);
            recordButton.setVisibility(View.VISIBLE);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentFragment != null) {
                        // Passes the existing record's typeCode and logId, with null as the second
                        // argument, to the fragment.
                        contentFragment.handleRecord(childId, null, record.typeCode, record.logId);
                    }
                }
            });
        }
        backButton = (ViewGroup) findViewById(R.id.aia);
        titleView = (TextView) findViewById(R.id.aif);
        alarmLayout = (ViewGroup) findViewById(R.id.b5);
        timingBadge = (RoundRectTextView) findViewById(R.id.b6);
        backButton.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);

        actionButton = (RoundRectTextView) findViewById(R.id.aaf);
        actionButton.setOnClickListener(this);

        // Opens the record list for the selected category's type; nothing happens while no
        // category is selected.
        findViewById(R.id.yr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedCategory != null) {
                    GrowRouter.openRecordList(BaseRecordActivity.this, childId, selectedCategory.getTypeCode(), true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aia) {
            onBackPressed();
        } else if (id == R.id.b5) {
            // The event is only logged when a category is selected, but the alarm list opens
            // either way.
            if (selectedCategory != null)
                Analytics.trackEventWithValue("newgrowth_addalarm_c", GrowthLog.getTypeName(selectedCategory.getTypeCode()));
            Intent intent = new Intent(this, AlarmClockListActivity.class);
            startActivity(intent);
        } else if (id == R.id.aaf) {

            saveRecord();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the custom title view, so it only works after initViews has run; a null title
        // is ignored.
        if (title != null)
            titleView.setText(title);
    }

    protected void setSubtitle(String title) {
        if (title != null)
            subtitleView.setText(title);
    }

    /**
     * Used when editing an existing record: the subtitle and the category grid are hidden, so the
     * category cannot be changed.
     */
    protected void hideContent() {
        subtitleView.setVisibility(View.GONE);
        findViewById(R.id.a8q).setVisibility(View.GONE);
    }

    protected void saveRecord() {

        if (contentFragment != null)
            contentFragment.save();
    }

    protected void loadToolCategories() {
        // The empty view acts as the loading state. It shows the server message on failure, shows
        // a string resource when no categories come back, and is hidden once data is shown.
        emptyView.showEmptyLayout();
        GrowService.getInstance().fetchToolCategory(getRecordType(), new ResultCallback<GrowToolCategory>() {

            @Override
            public void onFail(int resultCode, String message) {
                emptyView.setEmptyStatus(message);
            }

            @Override
            public void onSuccess(int page, GrowToolCategory data, boolean isNeedCache) {
                if (data == null || data.childTypeList == null || data.childTypeList.isEmpty()) {
                    String message = getResources().getString(R.string.oi);
                    emptyView.setEmptyStatus(message);
                } else {
                    toolAdapter.setData(data.childTypeList);
                    // An existing record selects its own type code; otherwise the first category
                    // is clicked, which triggers the subclass's click listener.
                    if (record != null) {
                        toolAdapter.clickByTypeCode(record.typeCode);
                        hideContent();
                    } else {
                        toolAdapter.clickItem(0);
                    }
                    emptyView.hide();
                }
            }
        });
    }

    /** The record type this screen saves; by default the "type" extra it was opened with. */
    protected int getRecordType() {
        return recordType;
    }

    protected int spanCount() {
        return 4;
    }

    protected void setSelectedCategory(DBGrowToolCategory category) {
        // When the adapter exists, category must not be null, because its type code is read
        // straight away to highlight the cell.
        this.selectedCategory = category;
        if (toolAdapter != null) {
            toolAdapter.setSelectedTypeCode(selectedCategory.getTypeCode());
            toolAdapter.notifyDataSetChanged();
        }
    }

    protected DBGrowToolCategory getSelectedCategory() {
        return selectedCategory;
    }

    @Override
    public void onBackPressed() {
        // There are three cases. If the fragment is timing and the warning was not turned off, a
        // warning is shown. If there are unsaved changes, the user is asked to confirm. Otherwise
        // the screen finishes at once.
        if (contentFragment != null && contentFragment.isTiming() && !OccurRecordCache.hasCurrent("open_timing_no_warn")) {
            // A one-element array lets the anonymous listeners read and change the checkbox state.
            final boolean[] noWarn = new boolean[]{false};
            new CheckDialog.CheckBuilder(this)
                    .setMessage("自动计时将在后台继续为你进行哦，可以逛逛其他页面再回来哦～")
                    .setLinkText("不再提醒")
                    .setChecked(noWarn[0])
                    .setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            noWarn[0] = isChecked;
                            if (selectedCategory != null) {
                                Analytics.trackEventWithValue("newgrowth_backpop_nomore_c", GrowthLog.getTypeName(selectedCategory.getTypeCode()));
                            }
                        }
                    }).setContentGravity(3).setTitle("进入后台计时提醒").setConfirmText("好的").setCancelText("取消").setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                @Override
                public boolean onConfirm() {
                    if (noWarn[0]) {
                        // The "不再提醒" choice is only saved when the dialog is closed, with either
                        // button, not when the box is ticked.
                        OccurRecordCache.touchCurrent("open_timing_no_warn");
                    }
                    if (selectedCategory != null) {
                        Analytics.trackEventWithValue("newgrowth_backpop_ok_c", GrowthLog.getTypeName(selectedCategory.getTypeCode()));
                    }
                    finish();
                    return super.onConfirm();
                }

                @Override
                public boolean onCancel() {
                    if (noWarn[0]) {
                        OccurRecordCache.touchCurrent("open_timing_no_warn");
                    }
                    if (selectedCategory != null) {
                        Analytics.trackEventWithValue("newgrowth_backpop_ok_c", GrowthLog.getTypeName(selectedCategory.getTypeCode()));
                    }
                    // Cancel keeps the screen open; only confirm finishes it while timing goes on.
                    return super.onCancel();
                }
            }).build().show();
        } else if (contentFragment != null && contentFragment.hasUnsavedChanges()) {
            // Confirming leaves the screen and discards what was entered; cancel stays on it.
            IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(this).setTitle("是否离开当前记录页面，放弃已填写的记录数据").setConfirmText("离开").setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                @Override
                public boolean onConfirm() {
                    finish();
                    return super.onConfirm();
                }
            }).build();
            dialog.show();
        } else {
            finish();
        }
    }
}
