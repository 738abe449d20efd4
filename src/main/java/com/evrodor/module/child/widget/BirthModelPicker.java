/*
 * Shows a one-column picker with two birth-mode choices and passes the pick to the registered
 * listener as a 1-based code.
 */
package com.evrodor.module.child.widget;

import android.content.Context;

import ics.datepicker.SimplePickerDialog;

/**
 * 生产方式picker
 */
public class BirthModelPicker extends SimplePickerDialog {

    public interface OnBirthModelListener {
        void onBirthModelSelected(int birthModel);
    }

    private OnBirthModelListener listener;

    public void setOnBirthModelListener(OnBirthModelListener listener) {
        this.listener = listener;
    }

    public BirthModelPicker(Context context) {
        super(context, "请选择生产方式");
        setDataAdapter(new StringAdapter(new String[]{"顺产", "剖腹产"}));
        setSelectListener(this::onBirthModelPicked);
    }

    private void onBirthModelPicked(SimplePickerDialog picker, int column) {
        // The row index is shifted by one, so the first option gives 1 and the second gives 2.
        // With no listener set, the pick is dropped.
        int result = column + 1;
        if (listener != null) {
            listener.onBirthModelSelected(result);
        }
    }
}
