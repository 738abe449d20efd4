package com.evrodor.module.child.widget;

import android.content.Context;

import com.evrodor.module.child.util.ChildInfoFormatter;

import ics.datepicker.WheelPickerDialog;

/**
 * 设置孕周的Picker
 *
 */
public class GestationalWeekPicker extends WheelPickerDialog {

    /**
     * The initial week; its wheel position passed to setSelection is DEFAULT_WEEK - 20.
     */
    private final static int DEFAULT_WEEK = 40;

    public interface OnGestationalWeekListener {
        /**
         * 当周数选择完毕时，将回调这个接口
         *
         * @param weeks 选择的周数（单位是天）
         */
        void onGestationalWeekSelected(int weeks, String weekInfo);
    }

    private OnGestationalWeekListener listener;

    public void setOnGestationalWeekListener(OnGestationalWeekListener listener) {
        this.listener = listener;
    }

    public GestationalWeekPicker(Context context) {
        super(context, "请选择怀孕周期");
        // The wheel starts at 20 weeks, so picked week indices are offsets from 20 and not week
        // counts.
        String[] weeks = {"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32",
                "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43"};
        String[] days = {"0", "1", "2", "3", "4", "5", "6"};
        WheelAdapter.Column weekColumn = new WheelAdapter.Column(weeks, "周");
        WheelAdapter.Column dayColumn = new WheelAdapter.Column(days, "天");
        WheelAdapter adapter = new WheelAdapter(weekColumn, dayColumn, null);
        setAdapter(adapter);
        setSelection(DEFAULT_WEEK - 20, 0, 0);
        setOnWheelPickListener(this::onWeekPicked);
    }

    private void onWeekPicked(WheelPickerDialog picker, int[] indices, String[] strings) {
        if (listener != null) {
            // The value is the week count (week index plus 20) times 7 plus the day index. For example,
            // 21 weeks 3 days gives index 1 and index 3, which yields 150.
            int weekInDay = (indices[0] + 20) * 7 + indices[1];
            listener.onGestationalWeekSelected(weekInDay, ChildInfoFormatter.ageInWeeksAndDays(weekInDay));
        }
    }
}
