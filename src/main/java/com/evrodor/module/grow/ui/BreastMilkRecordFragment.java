/*
 * Fragment for entering or viewing a breastfeeding record, built on the timer page it extends. It
 * opens in one of two ways: in detail mode, with an existing record's JSON decoded into
 * pendingRecord, or in the default view; the right tab switches to manual entry with a fresh
 * pendingRecord. onFinishedState binds pendingRecord to the views and snapshots it into
 * breastMilk. hasUnsavedChanges compares the two to decide whether leaving needs a confirm dialog.
 * Duration and time pickers report back through showDuration and onTimePicked, which keep
 * pendingRecord in step with the views, and the save button sends it through GrowService.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.grow.widget.RecordTabView;
import com.evrodor.yeemiao.R;

import java.util.Date;

/**
 * 记录母乳喂养
 *
 */
public class BreastMilkRecordFragment extends BreastMilkTimerPage {
    private TextView beginTimeView, leftTimerView, rightTimerView, totalDurationView, remarkView;
    /**
     * Shared by the begin-side and end-side groups, each button id maps to one field, using 1 and
     * 2 to match the left and right buttons that onFinishedState checks. It writes straight into
     * pendingRecord, so it relies on pendingRecord being non-null whenever a button changes.
     */
    RadioGroup.OnCheckedChangeListener sideChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.adu) {
                pendingRecord.beginSide = 1;
            } else if (checkedId == R.id.adw) {
                pendingRecord.beginSide = 2;
            } else if (checkedId == R.id.my) {
                pendingRecord.endSide = 1;
            } else if (checkedId == R.id.n0) {
                pendingRecord.endSide = 2;
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // When the page is opened with record, it shows an existing record decoded from the JSON
        // in record.extra. Without record, it starts in the default view.
        recordTab = (RecordTabView) rootView.findViewById(R.id.agf);
        if (record != null) {
            pendingRecord = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.BreastMilk.class);
            showRecordDetail();
        } else {
            refreshViews(false);
        }
        recordTab.setOnClickListener(new RecordTabView.RecordTabClickListener() {
            @Override
            public boolean onLeftTabClick(View view) {
                // The confirm dialog appears only when the page differs from its snapshot. Either
                // way, pendingRecord is dropped before refreshViews(false), so the default view
                // starts without it.
                if (hasUnsavedChanges()) {
                    new IconTextDialog.ConfirmDialogBuilder(getActivity())
                            .setText("是否离开当前记录页面，放弃已填写的记录数据")
                            .setConfirmText("放弃").setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            pendingRecord = null;
                            refreshViews(false);
                            return super.onConfirm();
                        }
                    }).build().show();
                } else {
                    pendingRecord = null;
                    refreshViews(false);
                }
                return true;
            }

            @Override
            public boolean onRightTabClick(View view) {
                // Here the prompt is triggered by an active timer (a non-empty timerId), not by
                // edited fields.
                if (state != null && !TextUtils.isEmpty(state.timerId)) {
                    new IconTextDialog.ConfirmDialogBuilder(getActivity())
                            .setText("是否离开当前记录页面，放弃已填写的记录数据")
                            .setConfirmText("放弃").setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            pendingRecord = null;
                            // stopTimer must run before startLeftSide creates a fresh
                            // pendingRecord; afterwards state is cleared, so
                            // hasUnsavedChanges no longer reports the timer.
                            stopTimer(3);
                            startLeftSide();
                            state = null;
                            return super.onConfirm();
                        }
                    }).build().show();
                } else {
                    // Without a timer, state is cleared first and pendingRecord is then rebuilt by
                    // startLeftSide.
                    state = null;
                    pendingRecord = null;
                    startLeftSide();
                }
                return true;
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
        refreshViews(true);
    }

    /**
     * Detail mode for an existing record hides the entry-only views and shows the type and l8
     * views. It also makes l8 clickable so onClick can pass the record to handleRecord.
     */
    private void showRecordDetail() {
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.a8e).setVisibility(View.GONE);
        rootView.findViewById(R.id.u3).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a8j).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l8).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a7s).setVisibility(View.GONE);
        rootView.findViewById(R.id.l8).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l8).setOnClickListener(this);
        onFinishedState();
    }

    /**
     * Manual entry selects the right tab and creates a new pendingRecord with model 2, the current
     * time truncated to the minute, and both sides set to 1. It then binds the record through
     * onFinishedState, which also takes the snapshot, so a fresh entry starts with no unsaved
     * changes.
     */
    private void startLeftSide() {
        recordTab.selectRight();
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.u3).setVisibility(View.GONE);
        rootView.findViewById(R.id.a8j).setVisibility(View.GONE);
        rootView.findViewById(R.id.l8).setVisibility(View.GONE);
        RoundRectTextView bottomView = (RoundRectTextView) rootView.findViewById(R.id.a7s);
        bottomView.setVisibility(View.GONE);
        pendingRecord = new GrowStatisticRecord.BreastMilk();
        pendingRecord.model = 2;
        pendingRecord.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
        pendingRecord.beginSide = 1;
        pendingRecord.endSide = 1;
        onFinishedState();
    }

    @Override
    protected void onFinishedState() {
        // The snapshot is taken before any view is touched. hasUnsavedChanges compares
        // pendingRecord against breastMilk, so every later edit to pendingRecord counts as a
        // change.
        breastMilk.fill(pendingRecord);
        RoundRectTextView bottomView = (RoundRectTextView) rootView.findViewById(R.id.a10);
        bottomView.setText("保存");
        bottomView.setOnClickListener(this);
        rootView.findViewById(R.id.bc).setOnClickListener(this);
        rootView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
        beginTimeView = (TextView) rootView.findViewById(R.id.ty);
        TextView modelText = (TextView) rootView.findViewById(R.id.u1);
        TextView growTypeView = (TextView) rootView.findViewById(R.id.a8h);
        RadioGroup beginSideView = (RadioGroup) rootView.findViewById(R.id.adx);
        RadioGroup endSideView = (RadioGroup) rootView.findViewById(R.id.n1);
        // 显示开始侧
        RadioButton startLeftView = (RadioButton) rootView.findViewById(R.id.adu);
        RadioButton startRightView = (RadioButton) rootView.findViewById(R.id.adw);
        // 显示结束侧
        RadioButton endLeftView = (RadioButton) rootView.findViewById(R.id.my);
        RadioButton endRightView = (RadioButton) rootView.findViewById(R.id.n0);
        leftTimerView = (TextView) rootView.findViewById(R.id.tu);
        rightTimerView = (TextView) rootView.findViewById(R.id.tx);

        // The tags hold the durations in seconds. showDuration reads both tags to compute the
        // total, so they must be set before any picker can fire.
        leftTimerView.setTag((int) pendingRecord.leftTimeLen);
        rightTimerView.setTag((int) pendingRecord.rightTimeLen);

        totalDurationView = (TextView) rootView.findViewById(R.id.u0);
        remarkView = (TextView) rootView.findViewById(R.id.a99);
        beginTimeView.setOnClickListener(this);
        leftTimerView.setOnClickListener(this);
        rightTimerView.setOnClickListener(this);
        // The listener is attached before the buttons are checked below, so setChecked runs it and
        // writes the side back into pendingRecord. A side of 2 stays 2, and any other value
        // becomes 1.
        beginSideView.setOnCheckedChangeListener(sideChangeListener);
        endSideView.setOnCheckedChangeListener(sideChangeListener);

        // 设置开始时间
        beginTimeView.setText(DateUtils2.formatDate(DateUtils2.parseDate(pendingRecord.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
        // 显示开始侧
        if (pendingRecord.beginSide == 2) {
            startRightView.setChecked(true);
        } else {
            startLeftView.setChecked(true);
        }
        // 显示结束侧
        if (pendingRecord.endSide == 2) {
            endRightView.setChecked(true);
        } else {
            endLeftView.setChecked(true);
        }
        // Model 1 is shown as automatic timing; any other value, such as the 2 set by
        // startLeftSide, is shown as manual.
        modelText.setText(pendingRecord.model == 1 ? "自动计时" : "手动计时");
        growTypeView.setText(!TextUtils.isEmpty(recordType.getTypeDesc()) ? recordType.getTypeDesc() : "");
        if (!TextUtils.isEmpty(pendingRecord.remark)) {
            remarkView.setText(pendingRecord.remark);
        }
        // Durations are held in seconds and narrowed to int for formatting.
        leftTimerView.setText(DateUtils2.formatSeconds((int) pendingRecord.leftTimeLen));
        rightTimerView.setText(DateUtils2.formatSeconds((int) pendingRecord.rightTimeLen));
        totalDurationView.setText(DateUtils2.formatSeconds((int) pendingRecord.total));
    }

    /**
     * This method saves pendingRecord. It refuses a zero or negative total and logs an analytics
     * event chosen by model. It then posts the record together with the remark read from the view
     * and the page's recordId.
     */
    private void startRightSide() {
        String remark = remarkView.getText().toString();
        if (pendingRecord.total <= 0) {
            ToastUtils.showToast("请输入时长");
            return;
        }
        if (pendingRecord.model == 1) {
            Analytics.trackEventWithValue("newgrowth_autogrowthnote_save_c", GrowthLog.getTypeName(recordType.getTypeCode()));
        } else {
            Analytics.trackEventWithValue("newgrowth_handgrowthnote_save_c", GrowthLog.getTypeName(recordType.getTypeCode()));
        }
        showLoading();
        // In this argument list the right duration comes before the left one.
        GrowService.getInstance().addGrowRecord(childId, recordType.getTypeCode(),
                pendingRecord.beginTime, pendingRecord.rightTimeLen, pendingRecord.leftTimeLen,
                pendingRecord.total, pendingRecord.beginSide, pendingRecord.endSide, pendingRecord.model,
                remark, recordId, new ResultCallback<ResultGrowRecord>() {
                    @Override
                    public void onSuccess(int code, ResultGrowRecord data, boolean fromCache) {
                        hideLoading();
                        ToastUtils.showToast("保存成功");
                        // After a successful save, the end side is stored through
                        // setTimeRecordSite, keyed by childId and the fixed code 4001.
                        GrowService.getInstance().setTimeRecordSite(childId, 4001, pendingRecord.endSide);
                        onRecordSaved(GrowthLog.getType(recordType.getTypeCode()));
                    }

                    @Override
                    public void onFail(int code, String message) {
                        hideLoading();
                        ToastUtils.showToast("保存失败，请重试");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick runs first for every view; the cases below add this page's own handling.
        switch (v.getId()) {
            case R.id.l8:
                // typeCode is parsed as an integer here; this path is only reachable in detail
                // mode, where record is set.
                handleRecord(childId, null, Integer.valueOf(record.typeCode), record.logId);
                break;
            case R.id.tu:
                pickDuration(leftTimerView);
                break;
            case R.id.tx:
                pickDuration(rightTimerView);
                break;
            case R.id.ty:
                showTimePicker(beginTimeView);
                break;
            case R.id.a10:
                startRightSide();
                break;
            case R.id.a7s:
                refreshViews(false);
                break;
        }
    }

    @Override
    protected void showDuration(TextView targetView, int totalSeconds) {
        targetView.setTag(totalSeconds);
        targetView.setText(DateUtils2.formatSeconds(totalSeconds));
        if (targetView.getId() == R.id.tu || targetView.getId() == R.id.tx) {
            int secondsRight = (Integer) rightTimerView.getTag();
            int secondsLeft = (Integer) leftTimerView.getTag();
            secondsRight = secondsRight < 0 ? 0 : secondsRight;
            secondsLeft = secondsLeft < 0 ? 0 : secondsLeft;
            int sumSeconds = secondsLeft + secondsRight;
            totalDurationView.setText(DateUtils2.formatSeconds(sumSeconds));
            pendingRecord.total = sumSeconds;
            if (targetView.getId() == R.id.tu) {
                pendingRecord.leftTimeLen = totalSeconds;
            } else {
                pendingRecord.rightTimeLen = totalSeconds;
            }
        }
    }

    @Override
    protected void onTimePicked(TextView targetView, Date beginDate) {
        targetView.setText(DateUtils2.formatDate(beginDate, "yyyy-MM-dd HH:mm"));
        // Only the begin-time view updates pendingRecord; other targets change just their text.
        if (R.id.ty == targetView.getId()) {
            pendingRecord.beginTime = DateUtils2.formatTimestampToMinute(beginDate.getTime());
        }
    }

    @Override
    public boolean isExistingRecord() {
        return state != null && state.status != -1;
    }

    @Override
    public boolean hasUnsavedChanges() {
        // A timer with status -1 and a timerId counts as unsaved work whatever the fields hold.
        if (state != null && !TextUtils.isEmpty(state.timerId) && state.status == -1) {
            return true;
        }
        // This block compares pendingRecord with the breastMilk snapshot field by field; a null
        // and an empty begin time or remark count as equal. total and model are not compared,
        // because showDuration derives total from the two durations.
        if (pendingRecord != null) {
            if (TextUtils.isEmpty(pendingRecord.beginTime)) {
                if (!TextUtils.isEmpty(breastMilk.beginTime)) {
                    return true;
                }
            } else if (!pendingRecord.beginTime.equals(breastMilk.beginTime)) {
                return true;
            }
            if (pendingRecord.beginSide != breastMilk.beginSide || pendingRecord.endSide != breastMilk.endSide) {
                return true;
            }
            if (pendingRecord.leftTimeLen != breastMilk.leftTimeLen || pendingRecord.rightTimeLen != breastMilk.rightTimeLen) {
                return true;
            }
            // The remark is compared as currently typed in the view.
            String remark = remarkView.getText().toString();
            if (TextUtils.isEmpty(remark)) {
                if (!TextUtils.isEmpty(breastMilk.remark)) {
                    return true;
                }
            } else if (!remark.equals(breastMilk.remark)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gp;
    }
}
