/*
 * Runs a two-sided breast-feeding timer: tapping one side starts its counter and pauses the other,
 * a shared GrowthTimer ticks, and each tick adds one second to whichever side is running. The
 * total is kept as the sum of both sides. The running session lives in a MilkingRecordState.
 * onPause stores it through GrowService with the current time, and refreshViews reloads it and
 * adds the seconds spent in the background before restarting the active side. Saving stops both
 * sides, copies the state into pendingRecord with durations rounded up to whole minutes, and
 * switches to the finished layout, where subclasses react through onFinishedState.
 */
package com.evrodor.module.grow.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.grow.timer.GrowthTimer;
import com.evrodor.module.grow.widget.RecordTabView;
import com.evrodor.yeemiao.R;

public abstract class BreastMilkTimerPage extends GrowRecordBaseFragment implements View.OnClickListener {
    protected RecordTabView recordTab;
    protected ViewGroup leftSide;
    protected ViewGroup rightSide;
    protected TextView totalTimeText;
    protected TextView startTimeText;
    protected TextView leftStatusText;
    protected TextView rightStatusText;
    protected TextView leftTimeText;
    protected TextView rightTimeText;
    protected GrowthTimer timer;
    /**
     * Session being timed. activeSide is -1 while no side is counting, and beginSide is compared
     * with -1 to detect the first start of a session. refreshViews replaces the whole object.
     */
    protected MilkingRecordState state;
    /**
     * Built by saveRecord from state; it stays null until a record has been saved.
     */
    protected GrowStatisticRecord.BreastMilk pendingRecord;
    /**
     * Side codes 1 and 2. The methods below use the same numbers as literals, and stopTimer also
     * accepts 3 for both sides.
     */
    public final int LEFT = 1;
    public final int RIGHT = 2;
    protected GrowStatisticRecord.BreastMilk breastMilk = new GrowStatisticRecord.BreastMilk();
    /**
     * These flags, not state.activeSide, decide which counter each tick advances and whether a tap
     * on a side starts or pauses it.
     */
    private boolean leftRunning = false;
    private boolean rightRunning = false;

    public BreastMilkTimerPage() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and released in onDestroy, so the timer exists for every lifecycle callback
        // in between.
        this.timer = new GrowthTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the stored session for this child and record type; onPause writes it back only
        // when a side is still counting.
        GrowService.getInstance().removeTimeRecord(this.childId, this.recordType.getTypeCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing is stored when no side is running, since there is then no background time to
        // catch up.
        if (this.state != null && this.state.activeSide != -1) {
            // Stamps the pause moment so that refreshViews can add the elapsed seconds when the
            // page returns.
            this.state.segmentStartTime = System.currentTimeMillis();
            this.state.recordType = this.recordType.getTypeCode();
            GrowService.getInstance().setTimeRecord(this.childId, this.recordType.getTypeCode(), GsonUtils.toJson2(this.state));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.timer.release();
    }

    protected void refreshViews(boolean force) {
        // Visibility 0 is View.VISIBLE, so the body runs when view dr is not visible or when force
        // is set.
        if (this.rootView.findViewById(R.id.dr).getVisibility() != 0 || force) {
            this.recordTab.selectLeft();
            int temSite = GrowService.getInstance().getTimeRecordSite(this.childId, 4001);
            // Starts from a fresh state. A stored session that parses replaces it, while an empty
            // string or a parse failure leaves the fresh one.
            this.state = new MilkingRecordState();
            String data = GrowService.getInstance().getTimeRecord(this.childId, this.recordType.getTypeCode());
            if (!TextUtils.isEmpty(data)) {
                try {
                    MilkingRecordState saved = GsonUtils.fromJsonClass(data, MilkingRecordState.class);
                    if (saved != null) {
                        this.state = saved;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.rootView.findViewById(R.id.qy).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.agf).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.dr).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.m1).setVisibility(View.INVISIBLE);
            this.leftSide = (ViewGroup) this.rootView.findViewById(R.id.wn);
            this.rightSide = (ViewGroup) this.rootView.findViewById(R.id.a__);
            this.totalTimeText = (TextView) this.rootView.findViewById(com.umeng.R.id.time);
            this.startTimeText = (TextView) this.rootView.findViewById(R.id.ady);
            this.leftStatusText = (TextView) this.rootView.findViewById(R.id.wo);
            this.rightStatusText = (TextView) this.rootView.findViewById(R.id.a_a);
            this.leftTimeText = (TextView) this.rootView.findViewById(R.id.wm);
            this.rightTimeText = (TextView) this.rootView.findViewById(R.id.a_9);
            this.leftSide.setOnClickListener(this);
            this.rightSide.setOnClickListener(this);
            this.rootView.findViewById(R.id.ae8).setOnClickListener(this);
            this.rootView.findViewById(R.id.yr).setOnClickListener(this);
            if (!TextUtils.isEmpty(this.state.beginTime)) {
                this.startTimeText.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(this.state.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
            } else {
                this.startTimeText.setText("");
            }

            // Add the time that passed while the page was in the background
            if (this.state.activeSide == 1) {
                // Example: paused with the left side running at 10:00:00 and reopened at 10:01:30,
                // leftSeconds grows by 90 before the timer restarts. Integer division drops the
                // leftover milliseconds.
                this.state.leftSeconds += (System.currentTimeMillis() - this.state.segmentStartTime) / 1000L;
                this.startTimer(1);
            }

            if (this.state.activeSide == 2) {
                this.state.rightSeconds += (System.currentTimeMillis() - this.state.segmentStartTime) / 1000L;
                this.startTimer(2);
            }

            this.leftTimeText.setText(DateUtils2.formatDuration(false, this.state.leftSeconds));
            this.rightTimeText.setText(DateUtils2.formatDuration(false, this.state.rightSeconds));
            // The total is recomputed from the two sides rather than taken from storage.
            this.state.totalSeconds = this.state.leftSeconds + this.state.rightSeconds;
            this.totalTimeText.setText(DateUtils2.formatDuration(true, this.state.totalSeconds));
            // A side's time label shows only once that side has at least one second.
            this.leftTimeText.setVisibility(this.state.leftSeconds > 0L ? View.VISIBLE : View.INVISIBLE);
            this.rightTimeText.setVisibility(this.state.rightSeconds > 0L ? View.VISIBLE : View.INVISIBLE);
            this.rootView.findViewById(R.id.w2).setVisibility(View.INVISIBLE);
            this.rootView.findViewById(R.id.w3).setVisibility(View.INVISIBLE);
            // temSite 1 shows only w2, 2 shows only w3 and 3 shows both; any other value leaves
            // both hidden after the reset above.
            if (temSite == 1) {
                this.rootView.findViewById(R.id.w2).setVisibility(View.VISIBLE);
            } else if (temSite == 2) {
                this.rootView.findViewById(R.id.w3).setVisibility(View.VISIBLE);
            } else if (temSite == 3) {
                this.rootView.findViewById(R.id.w2).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.w3).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Hides the timing panel and shows the finished layout, with the add tab wired to this click
     * listener. It calls the onFinishedState hook last, so overrides see the final layout.
     */
    protected void showFinishedState() {
        this.rootView.findViewById(R.id.a8h).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.u3).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.a8j).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        RoundRectTextView addTab = (RoundRectTextView) this.rootView.findViewById(R.id.a7s);
        addTab.setVisibility(View.VISIBLE);
        addTab.setOnClickListener(this);
        this.onFinishedState();
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onFinishedState() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids open the home screen for this child and record type.
            case R.id.bc:
            case R.id.yr:
                GrowRouter.openHome(this.getContext(), this.childId, this.recordType.getTypeCode(), null, true);
                return;
            case R.id.ae8:
                this.saveRecord();
                return;
            // A tap toggles the side: it starts when not running and otherwise pauses. Starting
            // one side also pauses the other inside startTimer.
            case R.id.a__:
                if (!this.rightRunning) {
                    this.startTimer(2);
                } else {
                    this.stopTimer(2);
                }
                return;
            case R.id.wn:
                if (!this.leftRunning) {
                    this.startTimer(1);
                } else {
                    this.stopTimer(1);
                }
                return;
            default:
        }
    }

    /**
     * At least one counted second is required; otherwise a toast asks the user to start timing and
     * nothing else changes.
     */
    private void saveRecord() {
        if (this.state.totalSeconds <= 0L) {
            ToastUtils.showToast("请开始计时");
        } else {
            // Stops both sides first, so endSide becomes the side that was counting at that
            // moment, or -1 if none was.
            this.stopTimer(3);
            this.pendingRecord = new GrowStatisticRecord.BreastMilk();
            this.pendingRecord.model = 1;
            this.pendingRecord.leftTimeLen = this.state.leftSeconds;
            this.pendingRecord.rightTimeLen = this.state.rightSeconds;
            this.pendingRecord.total = this.state.totalSeconds;
            this.pendingRecord.beginSide = this.state.beginSide;
            this.pendingRecord.endSide = this.state.endSide;
            this.pendingRecord.beginTime = this.state.beginTime;
            // Round the durations up to whole minutes
            this.pendingRecord.leftTimeLen = (int) Math.ceil((double) this.state.leftSeconds / 60.0D) * 60;
            this.pendingRecord.rightTimeLen = (int) Math.ceil((double) this.state.rightSeconds / 60.0D) * 60;
            // Each value is rounded on its own. Left 61 s and right 61 s give 120 and 120, the
            // total of 122 s gives 180, and 0 stays 0.
            this.pendingRecord.total = (int) Math.ceil((double) this.state.totalSeconds / 60.0D) * 60;
            this.showFinishedState();
        }
    }

    /**
     * Marks the left side as running on screen. On the first start of a session it also records
     * the begin side and the begin time, formatted to the minute.
     */
    private void startLeftSide() {
        if (this.state != null) {
            if (this.state.beginSide == -1) {
                this.state.beginSide = 1;
                this.state.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
                this.startTimeText.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(this.state.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
            }

            if (this.leftTimeText.getVisibility() != View.VISIBLE) {
                this.leftTimeText.setVisibility(View.VISIBLE);
            }

            this.leftStatusText.setText("暂停");
            this.setTextColorRecursive(Color.parseColor("#A0DA3A"), this.leftSide);
            this.leftSide.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.jy));
        }
    }

    /**
     * Mirror of startLeftSide for the right side.
     */
    private void startRightSide() {
        if (this.state != null) {
            if (this.state.beginSide == -1) {
                this.state.beginSide = 2;
                this.state.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
                this.startTimeText.setText(String.format("开始时间 %s", DateUtils2.formatDate(DateUtils2.parseDate(this.state.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")));
            }

            if (this.rightTimeText.getVisibility() != View.VISIBLE) {
                this.rightTimeText.setVisibility(View.VISIBLE);
            }

            this.rightStatusText.setText("暂停");
            this.setTextColorRecursive(Color.parseColor("#A0DA3A"), this.rightSide);
            this.rightSide.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.jy));
        }
    }

    /**
     * Flags the side as running, pauses the other side if needed, then installs a new tick
     * listener and restarts the shared timer. The analytics event fires only for the first start
     * of a session.
     */
    private void startTimer(int side) {
        if (this.state != null && this.state.beginSide == -1) {
            Analytics.trackEventWithValue("newgrowth_autogrowthnote_start_c", GrowthLog.getTypeName(this.recordType.getTypeCode()));
        }

        if (side == 1) {
            this.leftRunning = true;
            if (this.rightRunning) {
                this.stopTimer(2);
            }

            this.startLeftSide();
        } else if (side == 2) {
            this.rightRunning = true;
            if (this.leftRunning) {
                this.stopTimer(1);
            }

            this.startRightSide();
        }

        // Pausing the other side above stops the shared timer and sets activeSide to -1, so
        // activeSide is assigned and the timer restarted only after that call.
        this.state.activeSide = side;
        // Each start replaces the listener. A tick adds one second to every side whose flag is set
        // and recomputes the total as their sum.
        this.timer.setTickListener(new GrowthTimer.TickHandler.TickListener() {
            @Override
            public void onTick() {
                if (BreastMilkTimerPage.this.state != null) {
                    if (BreastMilkTimerPage.this.leftRunning) {
                        ++BreastMilkTimerPage.this.state.leftSeconds;
                        BreastMilkTimerPage.this.leftTimeText.setText(DateUtils2.formatDuration(false, BreastMilkTimerPage.this.state.leftSeconds));
                    }

                    if (BreastMilkTimerPage.this.rightRunning) {
                        ++BreastMilkTimerPage.this.state.rightSeconds;
                        BreastMilkTimerPage.this.rightTimeText.setText(DateUtils2.formatDuration(false, BreastMilkTimerPage.this.state.rightSeconds));
                    }

                    BreastMilkTimerPage.this.state.totalSeconds = BreastMilkTimerPage.this.state.leftSeconds + BreastMilkTimerPage.this.state.rightSeconds;
                    BreastMilkTimerPage.this.totalTimeText.setText(DateUtils2.formatDuration(true, BreastMilkTimerPage.this.state.totalSeconds));
                }

            }
        });
        this.timer.start();
    }

    // side: 1 = left, 2 = right, 3 = stop both
    protected void stopTimer(int side) {
        if (this.state != null) {
            // Stopping both sides records the side that was counting as endSide, along with the
            // end time, then resets both panels to the idle colour and background.
            if (side == 3) {
                this.leftRunning = false;
                this.rightRunning = false;
                this.leftStatusText.setText("开始");
                this.rightStatusText.setText("开始");
                this.state.endSide = this.state.activeSide;
                this.state.endTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
                if (this.timer != null) {
                    this.timer.stopTimer();
                }

                this.state.activeSide = -1;
                this.setTextColorRecursive(this.getResources().getColor(R.color.e6), this.rightSide);
                this.setTextColorRecursive(this.getResources().getColor(R.color.e6), this.leftSide);
                this.rightSide.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sp));
                this.leftSide.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sp));
            } else {
                // Pausing one side also stops the shared timer, since only one side counts at a
                // time; endSide takes the side that was active at the pause.
                if (side == 1) {
                    this.state.endSide = this.state.activeSide;
                    this.state.activeSide = -1;
                    this.leftRunning = false;
                    this.leftStatusText.setText("开始");
                    if (this.timer != null) {
                        this.timer.stopTimer();
                    }

                    this.setTextColorRecursive(this.getResources().getColor(R.color.e6), this.leftSide);
                    this.leftSide.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sp));
                    this.state.endTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
                } else {
                    this.state.endSide = this.state.activeSide;
                    this.state.activeSide = -1;
                    this.rightRunning = false;
                    this.rightStatusText.setText("开始");
                    if (this.timer != null) {
                        this.timer.stopTimer();
                    }

                    this.setTextColorRecursive(this.getResources().getColor(R.color.e6), this.rightSide);
                    this.rightSide.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sp));
                    this.state.endTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
                }
            }
        }

    }

    /**
     * Walks the group depth-first, descending into nested ViewGroups and setting the colour on
     * every TextView, including subclasses, at any depth.
     */
    private void setTextColorRecursive(int color, ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); ++index) {
            if (viewGroup.getChildAt(index) instanceof ViewGroup) {
                this.setTextColorRecursive(color, (ViewGroup) viewGroup.getChildAt(index));
            } else if (viewGroup.getChildAt(index) instanceof TextView) {
                ((TextView) viewGroup.getChildAt(index)).setTextColor(color);
            }
        }

    }
}
