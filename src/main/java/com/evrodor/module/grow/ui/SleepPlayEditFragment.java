/*
 * Edits one sleep or play entry, either loaded from an existing record or entered fresh in the
 * timer or manual mode inherited from SleepPlayRecordFragment. initView picks the starting mode.
 * The tab listener switches between timer (left) and manual (right) and asks for confirmation
 * before discarding data. Every screen change ends in updateViews, which refreshes the form from
 * sleepPlayRecord and hands it to originalRecord as the baseline. onTimePicked edits the times and
 * recomputes the total, hasUnsavedChanges compares against that baseline, and saveRecord sends the
 * entry through GrowService.
 */
package com.evrodor.module.grow.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.grow.widget.RecordTabView;
import com.evrodor.yeemiao.R;

import java.util.Date;

public class SleepPlayEditFragment extends SleepPlayRecordFragment {

    @Override
    public void initView(View view) {
        super.initView(view);
        tabView = (RecordTabView) rootView.findViewById(R.id.agf);
        // record is the inherited entry being edited, and its extra field holds the SleepAndPlay
        // JSON. With no record, the screen starts in timer mode and restores any persisted timing
        // state.
        if (null != record) {
            sleepPlayRecord = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.SleepAndPlay.class);
            showExistingRecord();
        } else {
            loadTimingState(false);
        }
        tabView.setOnClickListener(new RecordTabView.RecordTabClickListener() {

            @Override
            public boolean onLeftTabClick(View tab) {
                // Going to timer mode discards sleepPlayRecord. The dialog appears only when
                // hasUnsavedChanges finds a paused timer or form fields that differ from the
                // baseline, and only its confirm callback does the discarding.
                if (hasUnsavedChanges()) {
                    IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                            .setText("是否离开当前记录页面，放弃已填写的记录数据").setConfirmText("放弃").setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    sleepPlayRecord = null;
                                    // loadTimingState(false) does nothing while the timer panel dr
                                    // is already visible, so in that case this only clears
                                    // sleepPlayRecord.
                                    loadTimingState(false);
                                    return super.onConfirm();
                                }
                            })
                            .build();
                    dialog.show();
                } else {
                    sleepPlayRecord = null;
                    loadTimingState(false);
                }
                return true;
            }

            @Override
            public boolean onRightTabClick(View tab) {
                // A non-empty beginTime means the timer was started at least once, whether it is
                // running or paused. Switching to manual mode loses that timing, hence the
                // confirmation.
                if (null != timingRecord && !TextUtils.isEmpty(timingRecord.beginTime)) {
                    IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                            .setText("目前在计时中，切换模式无法保存计时信息,确认放弃计时吗？").setConfirmText("放弃").setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    sleepPlayRecord = null;
                                    showManualMode();
                                    // pauseTiming still needs timingRecord to stop the timer and
                                    // reset the start button, so timingRecord is cleared only
                                    // after it runs.
                                    pauseTiming();
                                    timingRecord = null;
                                    return super.onConfirm();
                                }
                            })
                            .build();
                    dialog.show();
                } else {
                    sleepPlayRecord = null;
                    timingRecord = null;
                    showManualMode();
                }
                return true;
            }
        });
    }

    /**
     * Shows the form and hides the timer panel and the finished-state buttons. It starts a new
     * SleepAndPlay with model 2, which updateViews labels as manual timing.
     */
    private void showManualMode() {
        tabView.selectRight();
        rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a8j).setVisibility(View.GONE);
        rootView.findViewById(R.id.u3).setVisibility(View.GONE);
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l8).setVisibility(View.GONE);
        rootView.findViewById(R.id.a7s).setVisibility(View.GONE);
        this.sleepPlayRecord = new GrowStatisticRecord.SleepAndPlay();
        this.sleepPlayRecord.model = 2;
        updateViews();
    }

    /**
     * Shows the form for an already-saved record with its l8 button. onClick routes that button to
     * handleRecord with the record's type code and log id, while the timer panel and the
     * back-to-timer button stay hidden.
     */
    protected void showExistingRecord() {
        rootView.findViewById(R.id.a8e).setVisibility(View.GONE);
        rootView.findViewById(R.id.a8j).setVisibility(View.GONE);
        rootView.findViewById(R.id.u3).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a7s).setVisibility(View.GONE);
        rootView.findViewById(R.id.l8).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l8).setOnClickListener(SleepPlayEditFragment.this);
        updateViews();
    }

    @Override
    protected void updateViews() {
        // originalRecord is the baseline that hasUnsavedChanges compares against. Each call here
        // therefore resets what counts as unchanged to the current sleepPlayRecord.
        originalRecord.fill(sleepPlayRecord);
        modeView = (TextView) rootView.findViewById(R.id.u1);
        beginTimeView = (TextView) rootView.findViewById(R.id.ty);
        TextView typeDescView = (TextView) rootView.findViewById(R.id.a8h);
        endTimeView = (TextView) rootView.findViewById(R.id.tr);
        totalView = (TextView) rootView.findViewById(R.id.u0);
        remarkEdit = (EditText) rootView.findViewById(R.id.a99);
        rootView.findViewById(R.id.a10).setOnClickListener(this);
        rootView.findViewById(R.id.bc).setOnClickListener(this);
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        // With sleepPlayRecord null, the views are still looked up and wired but keep their
        // previous text.
        if (sleepPlayRecord != null) {
            if (!TextUtils.isEmpty(sleepPlayRecord.beginTime)) {
                // The stored time is parsed and reformatted with the same yyyy-MM-dd HH:mm pattern
                // before display.
                beginTimeView.setText(DateUtils2.formatDate(DateUtils2.parseDate(sleepPlayRecord.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
            } else {
                beginTimeView.setText("");
            }
            if (!TextUtils.isEmpty(sleepPlayRecord.endTime)) {
                endTimeView.setText(DateUtils2.formatDate(DateUtils2.parseDate(sleepPlayRecord.endTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
            } else {
                endTimeView.setText("");
            }
            typeDescView.setText(!TextUtils.isEmpty(recordType.getTypeDesc()) ? recordType.getTypeDesc() : "");
            // model 1 is the timer-produced entry built by finishTiming. Any other value,
            // including manual mode's 2, is shown as manual.
            modeView.setText(sleepPlayRecord.model == 1 ? "自动计时" : "手动计时");
            // An empty remark leaves whatever the EditText already holds, so earlier typing
            // survives a refresh.
            if (!TextUtils.isEmpty(sleepPlayRecord.remark)) {
                remarkEdit.setText(sleepPlayRecord.remark);
            }
            totalView.setText(DateUtils2.formatSeconds((int) sleepPlayRecord.total));
        }
    }

    @Override
    protected void onTimePicked(TextView view, Date selectDate) {
        // Assumes sleepPlayRecord is non-null. A begin time must be strictly earlier than an
        // existing end time, and an end time strictly later than an existing begin time. A
        // rejected pick returns before the view or the total changes.
        if (R.id.ty == view.getId()) {
            if (!TextUtils.isEmpty(sleepPlayRecord.endTime)) {
                if (selectDate.getTime() >= DateUtils2.parseDate(sleepPlayRecord.endTime, "yyyy-MM-dd HH:mm").getTime()) {
                    ToastUtils.showToast("开始时间不能大于结束时间");
                    return;
                }
                sleepPlayRecord.beginTime = DateUtils2.formatTimestampToMinute(selectDate.getTime());
            } else {
                sleepPlayRecord.beginTime = DateUtils2.formatTimestampToMinute(selectDate.getTime());
            }
        } else if (R.id.tr == view.getId()) {
            if (!TextUtils.isEmpty(sleepPlayRecord.beginTime)) {
                if (selectDate.getTime() <= DateUtils2.parseDate(sleepPlayRecord.beginTime, "yyyy-MM-dd HH:mm").getTime()) {
                    ToastUtils.showToast("结束时间不能小于开始时间");
                    return;
                }
                sleepPlayRecord.endTime = DateUtils2.formatTimestampToMinute(selectDate.getTime());
            } else {
                sleepPlayRecord.endTime = DateUtils2.formatTimestampToMinute(selectDate.getTime());
            }
        }
        view.setText(DateUtils2.formatDate(selectDate, "yyyy-MM-dd HH:mm"));
        // total is in seconds and is computed only once both ends are set. Example: 10:00 to 10:45
        // gives 2700000 ms, then 2700 s, and ceil(2700/60)*60 keeps 2700. A value of 90 would
        // become ceil(1.5)*60 = 120.
        if (!TextUtils.isEmpty(sleepPlayRecord.endTime) && !TextUtils.isEmpty(sleepPlayRecord.beginTime)) {
            sleepPlayRecord.total = (DateUtils2.parseDate(sleepPlayRecord.endTime, "yyyy-MM-dd HH:mm").getTime() - DateUtils2.parseDate(sleepPlayRecord.beginTime, "yyyy-MM-dd HH:mm").getTime()) / 1000;
            // round up to whole minutes
            sleepPlayRecord.total = (int) Math.ceil((double) sleepPlayRecord.total / 60) * 60;
            totalView.setText(DateUtils2.formatSeconds((int) sleepPlayRecord.total));
        }
    }

    @Override
    protected void saveRecord(long childId, GrowStatisticRecord.SleepAndPlay sleepPlayRecord, String remark) {
        // The request carries recordId, the inherited id of the entry being edited, with the
        // model, both times, the total in seconds and the remark that onClick read from the
        // EditText.
        showLoading();
        GrowService.getInstance().addGrowEntry(childId, recordType.getTypeCode(), sleepPlayRecord.model, sleepPlayRecord.beginTime, sleepPlayRecord.endTime, sleepPlayRecord.total, remark, recordId, new ResultCallback<ResultGrowRecord>() {
            @Override
            public void onSuccess(int statusCode, ResultGrowRecord result, boolean localData) {
                hideLoading();
                ToastUtils.showToast("保存成功");
                // After a successful save, the fixed point code is credited and onRecordSaved
                // receives the growth log type that matches the record type code.
                PointRepository.getInstance().addPoints(new int[]{83});
                onRecordSaved(GrowthLog.getType(recordType.getTypeCode()));
            }

            @Override
            public void onFail(int errorCode, String message) {
                hideLoading();
                // On failure, sleepPlayRecord and the form stay as they are, so the user can
                // retry.
                ToastUtils.showToast("保存失败，请重试");
            }
        });
    }

    @Override
    public boolean hasUnsavedChanges() {
        // A timer that has been started and is now paused (state -1) counts as unsaved work. A
        // running one (state 1) does not make this return true.
        if (timingRecord != null && !TextUtils.isEmpty(timingRecord.beginTime)) {
            if (timingRecord.state == -1) {
                return true;
            }
        }
        // Begin time, end time and remark are compared with originalRecord, treating null and
        // empty as equal, so a field that stays empty is not a change.
        if (sleepPlayRecord != null) {
            if (TextUtils.isEmpty(sleepPlayRecord.beginTime)) {
                if (!TextUtils.isEmpty(originalRecord.beginTime)) {
                    return true;
                }
            } else {
                if (!sleepPlayRecord.beginTime.equals(originalRecord.beginTime)) {
                    return true;
                }
            }
            if (TextUtils.isEmpty(sleepPlayRecord.endTime)) {
                if (!TextUtils.isEmpty(originalRecord.endTime)) {
                    return true;
                }
            } else {
                if (!sleepPlayRecord.endTime.equals(originalRecord.endTime)) {
                    return true;
                }
            }
            // The remark is read from the EditText because the code never copies typing back into
            // sleepPlayRecord. This assumes updateViews has already run and set remarkEdit.
            String remark = remarkEdit.getText().toString();
            if (TextUtils.isEmpty(remark)) {
                if (!TextUtils.isEmpty(originalRecord.remark)) {
                    return true;
                }
            } else {
                if (!remark.equals(originalRecord.remark)) {
                    return true;
                }
            }
        }
        return false;
    }
}
