/*
 * Form for a single reminder. onCreate reads the optional clock extra and copies its fields into
 * the local model, weekTime, intervalTime and beginTime state. updateViews redraws the rows from
 * that state after every change, and the row clicks open pickers that write back into the same
 * fields. save checks the fields that belong to the current model and sends either the weekday
 * call or the interval call to GrowService, carrying over the ids of the edited clock. On success
 * it stores the returned clock and finishes; on failure it shows the message and stays open.
 */
package com.evrodor.module.grow.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.model.alarm.week.AlarmClockManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.AlarmClock;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.grow.widget.ReminderSelectDialog;
import com.evrodor.yeemiao.R;

import java.util.Calendar;

/**
 * Adds a reminder or edits the one passed in. Model 1 rings at a time of day on the chosen
 * weekdays (weekTime mask), model 2 every intervalTime seconds from its begin time. The saved clock
 * is stored in AlarmClockManager, which schedules it; the list reloads when shown again.
 */
public class EditAlarmClockActivity extends ActionBarActivity implements View.OnClickListener {

    private static final int MODEL_FIXED = 1;
    private static final int MODEL_INTERVAL = 2;

    private AlarmClock clock;
    private EditText contentEdit;
    private RadioGroup modeGroup;
    private TextView timeText;
    private TextView repeatText;
    private TextView intervalText;
    private CheckBox calendarCheck;

    /**
     * Holds the raw model value: it is taken from the edited clock as is, and the radio listener
     * only ever sets 1 or 2.
     */
    private int model = MODEL_FIXED;
    /**
     * Starts at the moment the page opens. Later only hour and minute change, so the date stays
     * today for a new reminder or the stored date for an edited one.
     */
    private final Calendar beginTime = Calendar.getInstance();
    /**
     * Bit mask of weekdays from ReminderSelectDialog. 0, the start value for a new reminder, means
     * no day is chosen and blocks saving in model 1.
     */
    private int weekTime;
    /** Seconds between two rings in model 2. */
    private int intervalTime = 3600;

    /**
     * Passing null opens the page in add mode, since a missing extra reads back as null.
     */
    public static void launch(Activity activity, AlarmClock clock) {
        Intent intent = new Intent(activity, EditAlarmClockActivity.class);
        intent.putExtra("clock", clock);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grow_edit_alarm_clock);
        clock = (AlarmClock) getIntent().getSerializableExtra("clock");
        setTitle(clock == null ? "添加提醒" : "编辑提醒");

        contentEdit = (EditText) findViewById(R.id.alarm_clock_content);
        modeGroup = (RadioGroup) findViewById(R.id.alarm_clock_mode);
        timeText = (TextView) findViewById(R.id.alarm_clock_time);
        repeatText = (TextView) findViewById(R.id.alarm_clock_repeat);
        intervalText = (TextView) findViewById(R.id.alarm_clock_interval);
        calendarCheck = (CheckBox) findViewById(R.id.alarm_clock_calendar);
        ((TextView) findViewById(R.id.alarm_clock_mode_fixed)).setText("定时");
        ((TextView) findViewById(R.id.alarm_clock_mode_interval)).setText("周期");
        calendarCheck.setText("同时添加到系统日历");
        timeText.setOnClickListener(this);
        repeatText.setOnClickListener(this);
        intervalText.setOnClickListener(this);

        // Zeroing the seconds makes the saved begin time fall on a whole minute; milliseconds are
        // not part of the saved format.
        beginTime.set(Calendar.SECOND, 0);
        if (clock != null) {
            contentEdit.setText(clock.getContent());
            model = clock.getModel();
            weekTime = clock.getWeekTime();
            // A stored interval of 0 or less keeps the one-hour default.
            if (clock.getIntervalTime() > 0) {
                intervalTime = clock.getIntervalTime();
            }
            calendarCheck.setChecked(clock.addCalendar);
            if (!TextUtils.isEmpty(clock.getBeginTime())) {
                // Uses the same pattern that save writes, so an edited clock keeps its date and
                // time.
                beginTime.setTime(DateUtils2.parseDate(clock.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
            }
        }
        // The radio is checked before the listener is attached, so this first check does not call
        // updateViews; the explicit call below draws the first state.
        modeGroup.check(model == MODEL_INTERVAL ? R.id.alarm_clock_mode_interval : R.id.alarm_clock_mode_fixed);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                model = checkedId == R.id.alarm_clock_mode_interval ? MODEL_INTERVAL : MODEL_FIXED;
                updateViews();
            }
        });
        updateViews();

        addButton(new ActionBarHost.ButtonConfig("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
    }

    private void updateViews() {
        timeText.setText(String.format("时间 %s", DateUtils2.formatTimestamp(beginTime.getTimeInMillis(), "HH:mm")));
        repeatText.setText(String.format("重复 %s", AlarmClockManager.getInstance().describeWeekDays(weekTime)));
        // Hours and minutes are shown only when they are nonzero: 5400 seconds shows 1 hour 30
        // minutes, 1800 shows only 30 minutes and 3600 only 1 hour.
        intervalText.setText(String.format("间隔%1$s%2$s",
                intervalTime / 3600 > 0 ? intervalTime / 3600 + "小时" : "",
                intervalTime % 3600 / 60 > 0 ? intervalTime % 3600 / 60 + "分" : ""));
        boolean fixed = model == MODEL_FIXED;
        repeatText.setVisibility(fixed ? View.VISIBLE : View.GONE);
        calendarCheck.setVisibility(fixed ? View.VISIBLE : View.GONE);
        intervalText.setVisibility(fixed ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == timeText) {
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    beginTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    beginTime.set(Calendar.MINUTE, minute);
                    updateViews();
                }
            }, beginTime.get(Calendar.HOUR_OF_DAY), beginTime.get(Calendar.MINUTE), true).show();
        } else if (v == repeatText) {
            ReminderSelectDialog dialog = new ReminderSelectDialog(this, weekTime);
            dialog.setListener(new ReminderSelectDialog.OnConfirmListener() {
                @Override
                public void onConfirm(int selectedFlags) {
                    weekTime = selectedFlags;
                    updateViews();
                }
            });
            dialog.show();
        } else if (v == intervalText) {
            // The interval is picked as hours and minutes.
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hours, int minutes) {
                    // The picker goes up to 23:59, so intervals range from 0 to 86340 seconds in
                    // steps of 60; picking 00:00 gives 0, which save rejects.
                    intervalTime = hours * 3600 + minutes * 60;
                    updateViews();
                }
            }, intervalTime / 3600, intervalTime % 3600 / 60, true).show();
        }
    }

    private void save() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast("请输入提醒内容");
            return;
        }
        // Only the fields of the current model are checked, so a model 2 reminder saves with no
        // weekdays chosen.
        if (model == MODEL_FIXED && weekTime == 0) {
            ToastUtils.showToast("请选择重复日期");
            return;
        }
        if (model == MODEL_INTERVAL && intervalTime <= 0) {
            ToastUtils.showToast("请选择间隔时间");
            return;
        }
        // Values from the edited clock are carried over so the server updates that clock. For a
        // new reminder typeCode and id are null, parentType is -1 and the reminder starts enabled.
        // A stored typeCode of -1 is also sent as null.
        Integer typeCode = clock != null && clock.typeCode != -1 ? Integer.valueOf(clock.typeCode) : null;
        int parentType = clock != null ? clock.parentType : -1;
        boolean enabled = clock == null || clock.getEnabled();
        Long id = clock != null ? clock.getId() : null;
        String begin = DateUtils2.formatTimestamp(beginTime.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
        ResultCallback<AlarmClock> callback = new ResultCallback<AlarmClock>() {
            @Override
            public void onSuccess(int code, AlarmClock saved, boolean fromCache) {
                hideLoading();
                // The clock is stored locally only when the server returns one; the page finishes
                // either way.
                if (saved != null) {
                    AlarmClockManager.getInstance().saveAlarmClock(saved);
                }
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                // The page stays open with its input so the user can try again.
                hideLoading();
                ToastUtils.showToast(msg);
            }
        };
        showLoading();
        // Model 1 sends the weekday mask and the calendar flag, model 2 sends the interval; each
        // call leaves out the other model's fields.
        if (model == MODEL_FIXED) {
            GrowService.getInstance().addAlarmClock(typeCode, parentType, content, enabled, weekTime,
                    calendarCheck.isChecked(), begin, id, callback);
        } else {
            GrowService.getInstance().addAlarmClockRepeat(typeCode, parentType, content, enabled, begin,
                    intervalTime, id, callback);
        }
    }
}
