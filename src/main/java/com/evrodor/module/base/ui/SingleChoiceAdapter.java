/*
 * Shows a list of strings as rows with radio buttons and keeps at most one row selected. The
 * selection is held as a position in selectedPosition, where -1 means none. checkedButton holds
 * the button currently drawn as checked. Row clicks and checked-state changes both move the check
 * from the old button to the new one and record the new position. Because holders are recycled,
 * each bind re-derives the checked state from selectedPosition.
 */
package com.evrodor.module.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.yeemiao.R;

import java.util.Arrays;

/**
 * 单选框的适配器
 */
public class SingleChoiceAdapter extends BaseRecyclerAdapter implements CompoundButton.OnCheckedChangeListener {

    protected Context context;
    /**
     * Kept as Integer; every comparison here is against an int, so it unboxes and compares by
     * value.
     */
    private Integer selectedPosition = -1;
    /**
     * The only radio button this adapter unchecks: the selected row's button, as last clicked or
     * bound. Rows that were recycled off screen are corrected on bind from selectedPosition.
     */
    private RadioButton checkedButton;

    public SingleChoiceAdapter(String[] array, Context context) {
        // Arrays.asList wraps the given array, so the rows are those strings in array order.
        super(Arrays.asList(array));
        this.context = context;
    }

    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    public String getSelectedItem() {
        String selectedString = "";
        // Example: items ["A","B","C"] with selectedPosition 1 returns "B"; -1, or any position of
        // 3 or more, returns "".
        if (selectedPosition != -1 && items != null && selectedPosition < items.size()) {
            selectedString = (String) items.get(selectedPosition);
        }
        return selectedString;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder xHolder, int position) {
        bindViewHolder((ChoiceViewHolder) xHolder, position);
    }

    public ChoiceViewHolder createItemViewHolder(ViewGroup parent, int type) {
        final View view = inflate(R.layout.k1, parent);
        final ChoiceViewHolder holder = new ChoiceViewHolder(view);
        view.setTag(holder);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the radio button's tag, which bindViewHolder sets on
                // each bind, not from when the holder was created.
                int currentSelectedPos = (int) holder.radioButton.getTag();
                // The previous button is unchecked only when a different row was selected before.
                if (selectedPosition != -1) {
                    if (selectedPosition != currentSelectedPos) {
                        if (checkedButton != null) {
                            checkedButton.setChecked(false);
                        }
                    }
                }
                checkedButton = holder.radioButton;
                checkedButton.setChecked(true);
                selectedPosition = currentSelectedPos;
            }
        });
        // Checking a button directly, without a row click, also goes through onCheckedChanged.
        holder.radioButton.setOnCheckedChangeListener(this);
        return holder;
    }

    public void bindViewHolder(ChoiceViewHolder holder, int position) {
        // The tag is set first: checking the button fires onCheckedChanged, which reads it.
        holder.radioButton.setTag(position); // 绑定tag
        // Each bind sets the checked state from selectedPosition, and the selected row's button
        // becomes the one tracked in checkedButton.
        if (selectedPosition == position) {
            checkedButton = holder.radioButton;
            holder.radioButton.setCheckedImmediately(true);
        } else {
            holder.radioButton.setCheckedImmediately(false);
        }
        holder.titleView.setText((String) items.get(position));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Uncheck events are ignored, which also stops checkedButton.setChecked(false) below from
        // starting another round of this method.
        if (!b) {
            return;
        }

        int currentSelectedPos = (int) compoundButton.getTag();
        // Selecting the row that is already selected leaves checkedButton untouched.
        if (currentSelectedPos != selectedPosition) {
            if (checkedButton != null) {
                checkedButton.setChecked(false);
            }
            checkedButton = (RadioButton) compoundButton;
            checkedButton.setChecked(true);
        }

        selectedPosition = currentSelectedPos;
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RadioButton radioButton;

        ChoiceViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.agx);
            radioButton = view.findViewById(R.id.a7l);
        }
    }
}
