/*
 * Runs a left/right breast timer for a milking record and turns the result into a Milking record
 * rounded up to whole minutes. All timer data lives in the MilkingRecordState held in timing.
 * leftRunning and rightRunning track which sides are counting, and runningMode mirrors them as 1,
 * 2, 3, or -1 for none. initTimerView restores any state saved for this user and record type, adds
 * the wall-clock seconds spent away, and restarts the running sides; onPause writes the state back
 * as JSON only while something runs, and onResume removes the saved copy. Clicks on the side
 * containers go through startTiming and stopTiming, and finishTiming stops everything and builds
 * pendingRecord before showFinishButton.
 */
package com.evrodor.module.grow.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rey.material.widget.Switch;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.timer.GrowthTimer;
import com.evrodor.module.grow.widget.RecordTabView;
import com.evrodor.yeemiao.R;

/**
 * Description ：开奶记录
 */
public abstract class MilkingFragment extends GrowRecordBaseFragment implements View.OnClickListener {
    /**
     * The listener installed by startTiming adds 1 to each running side and to the total on every
     * tick. The ticker is created in onCreate and released in onDestroy.
     */
    protected GrowthTimer ticker;//自动计时
    /**
     * Codes stored in runningMode and startMode. runningMode uses -1 for nothing running, and
     * startMode uses -1 for a session that has never started; that -1 is what lets the first start
     * set beginTime.
     */
    public final int modeLeft = 1;//1：左 2：右 3：左右
    public final int modeRight = 2;
    public final int modeBoth = 3;
    /**
     * Current timer state, persisted across pauses. It is null until initTimerView runs, so
     * onPause, isTiming and the switch listener check it for null.
     */
    protected MilkingRecordState timing;
    /**
     * Built by finishTiming from timing; each duration is in seconds, rounded up to a whole
     * minute.
     */
    protected GrowStatisticRecord.Milking pendingRecord;
    protected GrowStatisticRecord.Milking emptyRecord = new GrowStatisticRecord.Milking();
    protected RecordTabView tabView;
    protected ViewGroup leftContainer;
    protected ViewGroup rightContainer;
    protected TextView totalText;
    protected TextView startTimeText;
    protected TextView leftStatusText;
    protected TextView rightStatusText;
    protected TextView leftTimeText;
    protected TextView rightTimeText;
    Switch autoSwitch;

    /**
     * True while the matching side is counting. startTiming and stopTiming keep these flags in
     * step with timing.runningMode.
     */
    boolean leftRunning = false;
    boolean rightRunning = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticker = new GrowthTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the stored timer state for this user and record type, so a saved copy exists only
        // between onPause and the next onResume.
        GrowService.getInstance().removeTimeRecord(AccountManager.getInstance().getUser().getUserId(), recordType.getTypeCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only while a side is running. resumeTimeMillis records when the screen was left,
        // so initTimerView can add the time spent away.
        if (timing != null && timing.runningMode != -1) {
            timing.resumeTimeMillis = System.currentTimeMillis();
            timing.typeCode = recordType.getTypeCode();
            GrowService.getInstance().setTimeRecord(AccountManager.getInstance().getUser().getUserId(), recordType.getTypeCode(), GsonUtils.toJson2(timing));
        }
    }

    protected void fillContent() {

    }

    /**
     * 销毁线程
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ticker.release();
    }

    /**
     * Switches the screen to timer input, restores saved timer state, and routes the side
     * containers and buttons to this fragment's onClick.
     */
    protected void initTimerView() {
        //选中计时Tab
        if (rootView.findViewById(R.id.dr).getVisibility() == View.VISIBLE) {
            // The timer panel is already visible, so this screen was set up before; returning
            // leaves the current timing object and the running ticker untouched.
            return;
        }
        tabView.selectLeft();
        // Starts from a fresh state. It is replaced only when the cache holds JSON that parses to
        // a non-null object; a parse exception is logged and the fresh state is kept.
        timing = new MilkingRecordState();
        //从缓存中获取数据
        String recordState = GrowService.getInstance().getTimeRecord(AccountManager.getInstance().getUser().getUserId(), recordType.getTypeCode());
        if (!TextUtils.isEmpty(recordState)) {
            try {
                MilkingRecordState state = GsonUtils.fromJsonClass(recordState, MilkingRecordState.class);
                if (state != null) {
                    timing = state;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //切换到计时输入模式
        rootView.findViewById(R.id.qy).setVisibility(View.GONE);
        // Shows the timer panels, which is what the visibility check at the top of this method
        // later sees as already set up.
        rootView.findViewById(R.id.agf).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.dr).setVisibility(View.VISIBLE);

        autoSwitch = rootView.findViewById(R.id.m0);
        rootView.findViewById(R.id.m1).setVisibility(View.VISIBLE);
        autoSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // The mode cannot change while a side runs. The switch is put back to its previous
                // state and the choice is not stored.
                if (leftRunning || rightRunning) {
                    ToastUtils.showToast("请先结束所有计时再操作");
                    autoSwitch.setCheckedImmediately(!checked);
                    return;
                }
                if (checked) {
                    Analytics.trackEventWithValue("newgrowth_autogrowthnote_both_c", GrowthLog.getTypeName(recordType.getTypeCode()));
                }
                if (timing == null) {
                    timing = new MilkingRecordState();
                }
                // Read by onClick and stopTiming: with it on, tapping either side starts both, and
                // any stop ends both sides together.
                timing.autoSwitch = checked;
            }
        });
        leftContainer = rootView.findViewById(R.id.wn);

        rightContainer = rootView.findViewById(R.id.a__);
        totalText = rootView.findViewById(R.id.time);
        startTimeText = rootView.findViewById(R.id.ady);
        leftStatusText = rootView.findViewById(R.id.wo);
        rightStatusText = rootView.findViewById(R.id.a_a);
        leftTimeText = rootView.findViewById(R.id.wm);
        rightTimeText = rootView.findViewById(R.id.a_9);

        leftContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
        rootView.findViewById(R.id.ae8).setOnClickListener(this);
        rootView.findViewById(R.id.yr).setOnClickListener(this);

        // beginTime is parsed and re-formatted with the same minute pattern for display; an empty
        // value clears the label.
        if (!TextUtils.isEmpty(timing.beginTime)) {
            startTimeText.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(timing.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
        } else {
            startTimeText.setText("");
        }
        //将已记录的时间恢复
        if (timing.runningMode == modeLeft) {
            timing.leftSeconds += (System.currentTimeMillis() - timing.resumeTimeMillis) / 1000;
            timing.totalSeconds += (System.currentTimeMillis() - timing.resumeTimeMillis) / 1000;
            startTiming(modeLeft);
        }
        if (timing.runningMode == modeRight) {
            timing.rightSeconds += (System.currentTimeMillis() - timing.resumeTimeMillis) / 1000;
            timing.totalSeconds += (System.currentTimeMillis() - timing.resumeTimeMillis) / 1000;
            startTiming(modeRight);
        }

        // Both sides were running, so the time away is added to each side and once to the total.
        if (timing.runningMode == modeBoth) {
            timing.leftSeconds += (System.currentTimeMillis() - timing.resumeTimeMillis) / 1000;
            timing.rightSeconds += (System.currentTimeMillis() - timing.resumeTimeMillis) / 1000;
            timing.totalSeconds += (System.currentTimeMillis() - timing.resumeTimeMillis) / 1000;
            startTiming(modeBoth);
        }
        // Restored after any restart of timing; setCheckedImmediately is also used to undo a change, so
        // this may not trigger the guarded listener.
        autoSwitch.setCheckedImmediately(timing.autoSwitch);

        leftTimeText.setText(DateUtils2.formatDuration(false, timing.leftSeconds));
        rightTimeText.setText(DateUtils2.formatDuration(false, timing.rightSeconds));
        totalText.setText(DateUtils2.formatDuration(true, timing.totalSeconds));

        // A side's duration is shown only after it has counted at least one second.
        leftTimeText.setVisibility(timing.leftSeconds > 0 ? View.VISIBLE : View.INVISIBLE);
        rightTimeText.setVisibility(timing.rightSeconds > 0 ? View.VISIBLE : View.INVISIBLE);
        rootView.findViewById(R.id.w2).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.w3).setVisibility(View.INVISIBLE);
    }

    /**
     * 停止计时，显示完成按钮
     */
    protected void showFinishButton() {
        // Hides the timer panel and reveals the finish button, whose clicks also go to onClick.
        rootView.findViewById(R.id.agf).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        RoundRectTextView view = (RoundRectTextView) rootView.findViewById(R.id.a7s);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the side containers, the finish control and the list buttons. A
        // second tap on a running side's container stops it.
        switch (v.getId()) {
            case R.id.bc:
            case R.id.yr:
                GrowRouter.openRecordList(getContext(), childId, recordType.getTypeCode(), true);
                break;
            case R.id.wn:
                // With autoSwitch on, a tap on a stopped side starts both sides. A tap on a
                // running side goes to stopTiming, which also stops both sides when autoSwitch is
                // on.
                if (!leftRunning) {
                    if (timing.autoSwitch) {
                        startTiming(modeBoth);
                    } else {
                        startTiming(modeLeft);
                    }
                } else {
                    //停止左乳
                    stopTiming(modeLeft);
                }
                break;
            case R.id.a__:
                if (!rightRunning) {
                    if (timing.autoSwitch) {
                        startTiming(modeBoth);
                    } else {
                        startTiming(modeRight);
                    }
                } else {
                    //停止右乳
                    stopTiming(modeRight);
                }
                break;
            case R.id.ae8:
                finishTiming();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean isTiming() {
        // Any runningMode other than -1 means at least one side is counting.
        return timing != null && timing.runningMode != -1;
    }

    /**
     * 计时完成
     */
    private void finishTiming() {
        // Nothing has been counted, so no record is built and the timer is left as it is.
        if (timing.totalSeconds <= 0) {
            ToastUtils.showToast("请开始计时");
            return;
        }
        stopTiming(modeBoth);
        pendingRecord = new GrowStatisticRecord.Milking();
        pendingRecord.model = 1;
        pendingRecord.beginTime = timing.beginTime;
        // Each duration is rounded up to a whole minute and stored in seconds. leftSeconds 61
        // gives ceil(1.0167) = 2, so 120; exactly 60 stays 60; 0 stays 0.
        pendingRecord.leftTimeLen = (int) Math.ceil(timing.leftSeconds / 60.0) * 60;
        pendingRecord.rightTimeLen = (int) Math.ceil(timing.rightSeconds / 60.0) * 60;
        pendingRecord.totalTime = (int) Math.ceil(timing.totalSeconds / 60.0) * 60;
        showFinishButton();
    }

    /**
     * 开始计时
     */
    private void startTiming(int mode) {

        //第一次点击进行开始计时
        if (timing != null && timing.startMode == -1) {
            Analytics.trackEventWithValue("newgrowth_autogrowthnote_start_c", GrowthLog.getTypeName(recordType.getTypeCode()));
        }

        // runningMode starts as the requested mode and becomes modeBoth when the other side is
        // already running. For example, starting left while right counts gives 3.
        timing.runningMode = mode;
        if (mode == modeLeft) {
            leftRunning = true;
            if (rightRunning) {
                timing.runningMode = modeBoth;
            }
            startLeftTiming();
        } else if (mode == modeRight) {
            rightRunning = true;
            if (leftRunning) {
                timing.runningMode = modeBoth;
            }
            startRightTiming();
        } else if (mode == modeBoth) {
            leftRunning = true;
            rightRunning = true;
            startBothTiming();
        }
        // A new listener is set on every start. It reads leftRunning and rightRunning on each
        // tick, so a later stop takes effect without replacing it. The total advances once per
        // tick while any side runs, so with both sides running it grows half as fast as left plus
        // right.
        ticker.setTickListener(new GrowthTimer.TickHandler.TickListener() {
            @Override
            public void onTick() {
                if (timing != null) {
                    if (leftRunning) {
                        timing.leftSeconds++;
                        leftTimeText.setText(DateUtils2.formatDuration(false, timing.leftSeconds));
                    }
                    if (rightRunning) {
                        timing.rightSeconds++;

                        rightTimeText.setText(DateUtils2.formatDuration(false, timing.rightSeconds));
                    }
                    timing.totalSeconds++;
                    totalText.setText(DateUtils2.formatDuration(true, timing.totalSeconds));
                }
            }
        });
        ticker.start();
    }

    /**
     * 左开始
     */
    private void startLeftTiming() {
        // Only the first side started sets startMode and beginTime, formatted to the minute, so
        // later starts in the same session keep the original begin time.
        if (timing.startMode == -1) {
            timing.startMode = modeLeft;
            timing.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
            startTimeText.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(timing.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
        }
        if (leftTimeText.getVisibility() != View.VISIBLE) {
            leftTimeText.setVisibility(View.VISIBLE);
        }
        // The container switches to its running look: the status label, text colour and background
        // stay changed until stopTiming restores them.
        leftStatusText.setText("暂停");
        setTextColorRecursive(Color.parseColor("#A0DA3A"), leftContainer);
        leftContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.jy));
    }


    /**
     * 右开始
     */
    private void startRightTiming() {
        if (timing.startMode == -1) {
            timing.startMode = modeRight;
            timing.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
            startTimeText.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(timing.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
        }
        if (rightTimeText.getVisibility() != View.VISIBLE) {
            rightTimeText.setVisibility(View.VISIBLE);
        }
        rightStatusText.setText("暂停");
        setTextColorRecursive(Color.parseColor("#A0DA3A"), rightContainer);
        rightContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.jy));
    }

    /**
     * 左右开始
     */
    private void startBothTiming() {

        // Same first-start rule as for a single side, with startMode recorded as modeBoth.
        if (timing.startMode == -1) {
            timing.startMode = modeBoth;
            timing.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
            startTimeText.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(timing.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
        }
        if (rightTimeText.getVisibility() != View.VISIBLE) {
            rightTimeText.setVisibility(View.VISIBLE);
        }
        if (leftTimeText.getVisibility() != View.VISIBLE) {
            leftTimeText.setVisibility(View.VISIBLE);
        }
        rightStatusText.setText("暂停");
        leftStatusText.setText("暂停");
        setTextColorRecursive(Color.parseColor("#A0DA3A"), rightContainer);
        setTextColorRecursive(Color.parseColor("#A0DA3A"), leftContainer);
        rightContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.jy));

        leftContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.jy));
    }

    /**
     * 停止 左 右 都停
     */
    protected void stopTiming(int mode) {
        // With autoSwitch on, stopping either side stops both, and so does modeBoth from
        // finishTiming. endTime is taken from this stop.
        if (timing.autoSwitch || mode == modeBoth) {//自动计时情况下，左右同时停
            leftRunning = false;
            rightRunning = false;
            leftStatusText.setText("开始");
            rightStatusText.setText("开始");
            timing.endTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
            ticker.stopTimer();
            timing.runningMode = -1;
            if (ticker != null) {
                ticker.stopTimer();
            }
            setTextColorRecursive(getResources().getColor(R.color.e6), rightContainer);
            setTextColorRecursive(getResources().getColor(R.color.e6), leftContainer);
            rightContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp));
            leftContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp));
        } else {
            // Stopping one side leaves the other running. runningMode drops to the remaining side
            // (2 or 1), and the ticker stops only when neither side runs.
            if (mode == modeLeft) {
                leftRunning = false;
                if (rightRunning) {
                    timing.runningMode = 2;
                } else {
                    timing.runningMode = -1;
                    if (ticker != null) {
                        ticker.stopTimer();
                    }
                }

                leftStatusText.setText("开始");
                setTextColorRecursive(getResources().getColor(R.color.e6), leftContainer);
                leftContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp));
                // endTime is overwritten on every stop, so it holds the time of the last stop.
                timing.endTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
            } else {
                rightRunning = false;
                if (leftRunning) {
                    timing.runningMode = 1;
                } else {
                    timing.runningMode = -1;
                    if (ticker != null) {
                        ticker.stopTimer();
                    }
                }
                rightStatusText.setText("开始");
                setTextColorRecursive(getResources().getColor(R.color.e6), rightContainer);
                rightContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp));
                timing.endTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
            }
        }

    }

    /**
     * 设置TextView的颜色,递归控件树
     */
    private void setTextColorRecursive(int color, ViewGroup viewGroup) {
        // Walks the view tree depth first. Nested ViewGroups are descended into, and only TextView
        // children that are not groups are recoloured.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                setTextColorRecursive(color, (ViewGroup) viewGroup.getChildAt(i));
            } else if (viewGroup.getChildAt(i) instanceof TextView) {
                ((TextView) viewGroup.getChildAt(i)).setTextColor(color);
            }
        }
    }

}
