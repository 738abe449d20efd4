/*
 * Drives a sleep or play recording screen with a timer panel and a form, and holds the shared
 * state and click handling that SleepPlayEditFragment extends. Timer state lives in timingRecord:
 * startTiming and pauseTiming flip its state between 1 and -1 and drive GrowthTimer. onPause
 * persists a running timer through GrowService, and loadTimingState restores it, adding the time
 * spent away. finishTiming turns the timer result into sleepPlayRecord and shows the form.
 * saveRecord and updateViews are empty hooks here for a subclass to fill.
 */
package com.evrodor.module.grow.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.timer.GrowthTimer;
import com.evrodor.module.grow.widget.RecordTabView;
import com.evrodor.yeemiao.R;

public class SleepPlayRecordFragment extends GrowRecordBaseFragment implements View.OnClickListener {

    protected GrowthTimer timer;

    protected RecordTabView tabView;
    protected TextView timeView;
    protected TextView startTimeView;
    protected TextView startButton;

    /**
     * Timer state: state 1 is running and -1 is paused, total is elapsed seconds, and
     * lastTimestamp is the wall-clock milliseconds when the state was persisted.
     */
    protected MilkingRecordState timingRecord;

    protected TextView modeView;
    protected TextView beginTimeView;
    protected TextView endTimeView;
    protected TextView totalView;
    protected EditText remarkEdit;

    /**
     * Entry shown in the form and saved. It stays null until a mode creates or loads one.
     */
    protected GrowStatisticRecord.SleepAndPlay sleepPlayRecord;

    protected GrowStatisticRecord.SleepAndPlay originalRecord = new GrowStatisticRecord.SleepAndPlay();
    /**
     * onClick checks this flag, so pressing the start button while the timer is running does
     * nothing.
     */
    boolean timing = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timer = new GrowthTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the persisted timer copy whenever the screen resumes. onPause writes a fresh copy
        // if the timer is still running.
        GrowService.getInstance().removeTimeRecord(childId, recordType.getTypeCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running timer is persisted, stamped with the current time so that loadTimingState
        // can add the seconds spent away. A paused timer is not written.
        if (this.timingRecord != null && this.timingRecord.state != -1) {
            this.timingRecord.lastTimestamp = System.currentTimeMillis();
            this.timingRecord.typeCode = recordType.getTypeCode();
            GrowService.getInstance().setTimeRecord(childId, recordType.getTypeCode(), GsonUtils.toJson2(timingRecord));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.release();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // yr and bc both open the record list for this child and type. Every other id is matched
        // inside the first branch.
        if (id == R.id.adz) {
            if (!timing) {
                startTiming();
            }
        } else if (id != R.id.yr && id != R.id.bc) {
            if (id == R.id.ae8) {
                finishTiming();
            } else if (id == R.id.a7s) {
                loadTimingState(false);
            } else if (id == R.id.l8) {
                handleRecord(childId, null, record.typeCode, record.logId);
            } else if (id == R.id.ty) {
                showTimePicker(beginTimeView);
            } else if (id == R.id.tr) {
                showTimePicker(endTimeView);
            } else if (id == R.id.a10) {
                String remark = remarkEdit.getText().toString();
                // Saving requires an end time, but the begin time is not checked here. The
                // analytics event name depends on whether the entry came from the timer (model 1).
                if (TextUtils.isEmpty(sleepPlayRecord.endTime)) {
                    ToastUtils.showToast("请输入结束时间");
                    return;
                }

                if (sleepPlayRecord.model == 1) {
                    Analytics.trackEventWithValue("newgrowth_autogrowthnote_save_c", GrowthLog.getTypeName(recordType.getTypeCode()));
                } else {
                    Analytics.trackEventWithValue("newgrowth_handgrowthnote_save_c", GrowthLog.getTypeName(recordType.getTypeCode()));
                }

                saveRecord(childId, sleepPlayRecord, remark);
            }
        } else {
            GrowRouter.openRecordList(getContext(), childId, recordType.getTypeCode(), true);
        }
    }

    @Override
    public boolean isTiming() {
        return this.timingRecord != null && this.timingRecord.state != -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hq;
    }

    protected void loadTimingState(boolean select) {
        // Rebuilds the timer panel only when it is not already shown, unless select forces a
        // rebuild. Otherwise nothing changes.
        if (rootView.findViewById(R.id.dr).getVisibility() != View.VISIBLE || select) {
            tabView.selectLeft();
            // Starts from a blank state, which the persisted one replaces when it parses to a
            // non-null object. The stored copy is then removed so it is restored only once. A
            // parse exception is printed and the blank state is kept.
            timingRecord = new MilkingRecordState();
            String record = GrowService.getInstance().getTimeRecord(childId, this.recordType.getTypeCode());
            if (!TextUtils.isEmpty(record)) {
                try {
                    MilkingRecordState state = GsonUtils.fromJsonClass(record, MilkingRecordState.class);
                    if (state != null) {
                        this.timingRecord = state;
                        GrowService.getInstance().removeTimeRecord(childId, recordType.getTypeCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dr).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.qy).setVisibility(View.GONE);

            timeView = (TextView) rootView.findViewById(com.umeng.R.id.time);
            startTimeView = (TextView) rootView.findViewById(R.id.ady);
            startButton = (TextView) rootView.findViewById(R.id.adz);
            startButton.setOnClickListener(this);
            rootView.findViewById(R.id.yr).setOnClickListener(this);
            rootView.findViewById(R.id.ae8).setOnClickListener(this);

            if (!TextUtils.isEmpty(timingRecord.beginTime)) {
                startTimeView.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(timingRecord.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
            } else {
                startTimeView.setText("");
            }
            // A persisted running timer gets the seconds elapsed since it was stamped and
            // restarts. Example: total 120 stamped 30000 ms ago gives 120 + 30 = 150. Any other
            // state goes through pauseTiming, which also sets endTime to now and state to -1.
            if (timingRecord.state == 1) {
                timingRecord.total += (System.currentTimeMillis() - timingRecord.lastTimestamp) / 1000L;
                startTiming();
            } else {
                pauseTiming();
            }
            timeView.setText(timingRecord.total > 0 ? DateUtils2.formatDuration(true, timingRecord.total) : "00:00:00");
        }
    }

    private void finishTiming() {
        // A timer with no elapsed seconds cannot be finished. Pausing first sets
        // timingRecord.endTime to the current minute, which becomes the entry's end time.
        if (this.timingRecord != null && this.timingRecord.total > 0) {
            pauseTiming();
            this.sleepPlayRecord = new GrowStatisticRecord.SleepAndPlay();
            this.timingRecord.typeCode = 4300;
            this.sleepPlayRecord.model = 1;
            this.sleepPlayRecord.beginTime = timingRecord.beginTime;
            this.sleepPlayRecord.endTime = timingRecord.endTime;
            this.sleepPlayRecord.total = timingRecord.total;
            // round up to whole minutes
            this.sleepPlayRecord.total = (int) Math.ceil((double) this.sleepPlayRecord.total / 60) * 60;
            showFinishedState();
        } else {
            ToastUtils.showToast("请先开始计时");
        }
    }

    /**
     * Shows the form with the a7s button. onClick sends that button back to
     * loadTimingState(false), so the timer panel returns with any persisted state.
     */
    protected void showFinishedState() {
        rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a8j).setVisibility(View.GONE);
        rootView.findViewById(R.id.u3).setVisibility(View.GONE);
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a7s).setOnClickListener(SleepPlayRecordFragment.this);
        rootView.findViewById(R.id.a7s).setVisibility(View.VISIBLE);
        updateViews();
    }

    private void startTiming() {
        if (timingRecord != null) {
            this.timing = true;
            this.timingRecord.state = 1;
            // beginTime is set only on the first start. Resuming after a pause therefore keeps the
            // original start time, and the start analytics event fires once per timing run.
            if (TextUtils.isEmpty(timingRecord.beginTime)) {
                Analytics.trackEventWithValue("newgrowth_autogrowthnote_start_c", GrowthLog.getTypeName(recordType.getTypeCode()));
                timingRecord.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
                startTimeView.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(timingRecord.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
            }
            // Each tick adds one to total, which the rest of the code treats as seconds, and
            // redraws the elapsed time.
            timer.setTickListener(new GrowthTimer.TickHandler.TickListener() {
                @Override
                public void onTick() {
                    if (timingRecord != null) {
                        timingRecord.total += 1;
                        timeView.setText(DateUtils2.formatDuration(true, timingRecord.total));
                    }
                }
            });
            timer.start();
            showTimingButton();
        }
    }

    private void showTimingButton() {
        startButton.setText("进行中");
        startButton.setTextColor(Color.parseColor("#A0DA3A"));
        startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.jy));
    }

    /**
     * Each pause overwrites endTime with the current minute, so the last pause before finishTiming
     * decides the end time. Requires startButton to have been looked up by loadTimingState.
     */
    protected void pauseTiming() {
        if (timingRecord != null) {
            this.timing = false;
            this.timingRecord.state = -1;
            if (timer != null) {
                timer.stopTimer();
            }
            timingRecord.endTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
            startButton.setText("开始");
            startButton.setTextColor(getResources().getColor(R.color.e6));
            startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp));
        }
    }

    /**
     * Hook with no behaviour here. SleepPlayEditFragment overrides it to send the entry, just as
     * it overrides updateViews below to refresh the form.
     */
    protected void saveRecord(long childId, GrowStatisticRecord.SleepAndPlay sleepPlayRecord, String remark) {

    }

    protected void updateViews() {

    }
}
