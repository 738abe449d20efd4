/*
 * Edits a sleep or outdoor record either through the inherited timer or through a manual form with
 * begin time, end time and remark. An existing record's extra JSON opens straight in the form.
 * Otherwise the left tab shows the timing state, and the right tab creates a blank manual record
 * with model 2. updateViews binds sleepPlayRecord to the form and fills originalRecord from it;
 * hasUnsavedChanges later compares against originalRecord to decide whether leaving needs
 * confirmation. onTimePicked keeps the begin time before the end time and recomputes the total,
 * and saveRecord sends the fields through GrowService.
 */
package com.evrodor.module.grow.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.grow.widget.RecordTabView;
import com.evrodor.yeemiao.R;

import java.util.Date;

/**
 * Description ：睡眠和户外
 */
public class SleepAndPlayFragment extends SleepPlayRecordFragment {

    @Override
    public void initView(View view) {

        super.initView(view);
        tabView = (RecordTabView) rootView.findViewById(R.id.agf);
        // When a record was passed in, its extra JSON is parsed into the form model and the form
        // opens. A new entry starts on the timing state instead.
        if (record != null) {
            sleepPlayRecord = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.SleepAndPlay.class);
            showRecordForm();
        } else {
            loadTimingState(false);
        }
        tabView.setOnClickListener(new RecordTabView.RecordTabClickListener() {

            @Override
            public boolean onLeftTabClick(View v) {
                // Switching to the timer discards the form. A confirm dialog guards this only when
                // hasUnsavedChanges reports edits, and both paths clear sleepPlayRecord and reload
                // the timing state.
                if (hasUnsavedChanges()) {
                    IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getActivity()).setText("是否离开当前记录页面，放弃已填写的记录数据").setConfirmText("放弃").
                            setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new BaseDialog.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            sleepPlayRecord = null;
                            loadTimingState(false);
                            return super.onConfirm();
                        }
                    }).build();
                    dialog.show();
                } else {
                    sleepPlayRecord = null;
                    loadTimingState(false);
                }
                return true;
            }

            @Override
            public boolean onRightTabClick(View v) {
                //正在计时或者正在记录 有输入提示 直接停掉
                if (timingRecord != null && !TextUtils.isEmpty(timingRecord.beginTime)) {
                    IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getActivity()).setText("目前在计时中，切换模式无法保存计时信息,确认放弃计时吗？").setConfirmText("放弃").
                            setConfirmStyle(R.style.g4).setCancelText("取消").setCancelable(false).setCallback(new BaseDialog.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            // On confirm, the form is shown, pauseTiming is called, and
                            // timingRecord is dropped last. The begin-time check above is then
                            // false on the next right-tab click.
                            sleepPlayRecord = null;
                            startTiming();
                            pauseTiming();
                            timingRecord = null;
                            return super.onConfirm();
                        }
                    }).build();
                    dialog.show();
                } else {
                    // No timing has begun, so the form opens directly without confirmation.
                    sleepPlayRecord = null;
                    timingRecord = null;
                    startTiming();
                }
                return true;
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
        loadTimingState(true);
    }

    /**
     * Selects the right tab, shows the form panels and starts a blank record with model 2, which
     * updateViews labels as manual timing.
     */
    private void startTiming() {
        tabView.selectRight();
        rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a8j).setVisibility(View.GONE);
        rootView.findViewById(R.id.u3).setVisibility(View.GONE);
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l8).setVisibility(View.GONE);
        rootView.findViewById(R.id.a7s).setVisibility(View.GONE);
        sleepPlayRecord = new GrowStatisticRecord.SleepAndPlay();
        sleepPlayRecord.model = 2;
        updateViews();
    }

    /**
     * Shows the same form as startTiming but keeps the current sleepPlayRecord, and also reveals
     * one more view whose clicks go to this fragment.
     */
    protected void showRecordForm() {
        rootView.findViewById(R.id.a8e).setVisibility(View.GONE);
        rootView.findViewById(R.id.a8j).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.u3).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a7s).setVisibility(View.GONE);
        rootView.findViewById(R.id.l8).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l8).setOnClickListener(this);
        updateViews();
    }

    @Override
    protected void updateViews() {
        // Fills originalRecord from the record being shown, so hasUnsavedChanges measures edits
        // from this point. Each call resets that baseline.
        originalRecord.fill(sleepPlayRecord);
        modeView = (TextView) rootView.findViewById(R.id.u1);

        beginTimeView = (TextView) rootView.findViewById(R.id.ty);
        TextView typeTextView = (TextView) rootView.findViewById(R.id.a8h);
        endTimeView = (TextView) rootView.findViewById(R.id.tr);
        totalView = (TextView) rootView.findViewById(R.id.u0);
        remarkEdit = (EditText) rootView.findViewById(R.id.a99);
        rootView.findViewById(R.id.a10).setOnClickListener(this);
        rootView.findViewById(R.id.bc).setOnClickListener(this);
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        // Stored times use the minute pattern and are re-formatted with it for display; empty
        // values clear the fields.
        if (!TextUtils.isEmpty(sleepPlayRecord.beginTime)) {
            beginTimeView.setText(DateUtils2.formatDate(DateUtils2.parseDate(sleepPlayRecord.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
        } else {
            beginTimeView.setText("");
        }
        if (!TextUtils.isEmpty(sleepPlayRecord.endTime)) {
            endTimeView.setText(DateUtils2.formatDate(DateUtils2.parseDate(sleepPlayRecord.endTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
        } else {
            endTimeView.setText("");
        }
        typeTextView.setText(!TextUtils.isEmpty(recordType.getTypeDesc()) ? recordType.getTypeDesc() : "");
        // model 1 is labelled as automatic timing; any other value is shown as manual.
        modeView.setText(sleepPlayRecord.model == 1 ? "自动计时" : "手动计时");

        // The remark field is written only when the record has a remark.
        if (!TextUtils.isEmpty(sleepPlayRecord.remark)) {
            remarkEdit.setText(sleepPlayRecord.remark);
        }
        // total is held in seconds and cast to int for formatting.
        totalView.setText(DateUtils2.formatSeconds((int) sleepPlayRecord.total));
    }

    @Override
    protected void onTimePicked(final TextView textView, Date date) {

        // A begin time at or after the stored end time is rejected with a toast and nothing
        // changes. With no end time set, any begin time is accepted.
        if (R.id.ty == textView.getId()) {
            if (!TextUtils.isEmpty(sleepPlayRecord.endTime)) {
                if (date.getTime() >= DateUtils2.parseDate(sleepPlayRecord.endTime, "yyyy-MM-dd HH:mm").getTime()) {
                    ToastUtils.showToast("开始时间不能大于结束时间");
                    return;
                }
                sleepPlayRecord.beginTime = DateUtils2.formatTimestampToMinute(date.getTime());
            } else {
                sleepPlayRecord.beginTime = DateUtils2.formatTimestampToMinute(date.getTime());
            }
        } else if (R.id.tr == textView.getId()) {
            if (!TextUtils.isEmpty(sleepPlayRecord.beginTime)) {
                // Mirror rule: the end time must be strictly after the begin time, so the two can
                // never be equal.
                if (date.getTime() <= DateUtils2.parseDate(sleepPlayRecord.beginTime, "yyyy-MM-dd HH:mm").getTime()) {
                    ToastUtils.showToast("结束时间不能小于开始时间");
                    return;
                }
                sleepPlayRecord.endTime = DateUtils2.formatTimestampToMinute(date.getTime());
            } else {
                sleepPlayRecord.endTime = DateUtils2.formatTimestampToMinute(date.getTime());
            }
        }
        // The field shows the picked date, while the model keeps it formatted to the minute.
        textView.setText(DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm"));

        // The total is recomputed only when both times are set. Example: begin 10:00 and end 11:30
        // differ by 5,400,000 ms; dividing by 1000 gives 5400, by 60.0 gives 90.0, ceil keeps 90,
        // and times 60 gives 5400 seconds.
        if (!TextUtils.isEmpty(sleepPlayRecord.endTime) && !TextUtils.isEmpty(sleepPlayRecord.beginTime)) {
            sleepPlayRecord.total = (int) Math.ceil((DateUtils2.parseDate(sleepPlayRecord.endTime, "yyyy-MM-dd HH:mm").getTime() - DateUtils2.parseDate(sleepPlayRecord.beginTime, "yyyy-MM-dd HH:mm").getTime()) / 1000 / 60.0) * 60;
            totalView.setText(DateUtils2.formatSeconds((int) sleepPlayRecord.total));

        }
    }

    @Override
    protected void saveRecord(long childId, GrowStatisticRecord.SleepAndPlay record, String remark) {
        // The loading indicator is hidden on both outcomes; only success calls onRecordSaved with
        // the growth type for this record type.
        showLoading();
        GrowService.getInstance().addGrowEventWithCount(childId, recordType.getTypeCode(), recordType.getTypeDesc(), record.model, record.beginTime, record.endTime, record.total, remark, recordId, new ResultCallback<ResultGrowRecord>() {

            @Override
            public void onFail(int statusCode, String message) {
                hideLoading();
                ToastUtils.showToast("保存失败，请重试");
            }

            @Override
            public void onSuccess(int statusCode, ResultGrowRecord result, boolean cache) {
                hideLoading();
                ToastUtils.showToast("保存成功");
                onRecordSaved(GrowthLog.getType(recordType.getTypeCode()));
            }
        });
    }

    @Override
    public boolean hasUnsavedChanges() {
        // A timer that has a begin time but is no longer running counts as unsaved, even before
        // the form is checked.
        if (timingRecord != null && !TextUtils.isEmpty(timingRecord.beginTime) && timingRecord.runningMode == -1) {
            return true;
        }
        // Begin time, end time and remark are compared with originalRecord, with null and empty
        // treated as equal. total and model are not compared.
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
            // The remark is read from the edit field rather than from sleepPlayRecord, so typed
            // text counts before it is stored.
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
