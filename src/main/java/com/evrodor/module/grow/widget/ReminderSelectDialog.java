/*
 * Shows a dialog listing the week days from AlarmClockManager with a checkbox on each, and keeps
 * the checked days as a bit mask. The mask starts from the caller's value, and each checkbox
 * change adds or removes that day's mask. Confirm passes the mask to OnConfirmListener and closes
 * the dialog; cancel closes it without a callback. Binding clears the checkbox tag while it sets
 * the checked state, so recycled rows do not change the mask.
 */
package com.evrodor.module.grow.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.CheckBox;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.model.alarm.week.AlarmClockManager;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ReminderSelectDialog extends BaseDialog implements View.OnClickListener {

    OnConfirmListener listener;

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Bit mask of the checked week days. It is changed in place by every checkbox change and
     * reported unchanged on confirm.
     */
    private int selectedFlags;
    private List<AlarmClockManager.WeekDay> items;

    public ReminderSelectDialog(Activity activity, int selectedFlags) {
        super(activity);
        this.selectedFlags = selectedFlags;
        View view = LayoutInflater.from(activity).inflate(R.layout.fs, null);
        setContentView(view);
        setCancelable(true);
        items = AlarmClockManager.getInstance().getWeekDays();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.a8o);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ItemAdapter());
        view.findViewById(R.id.iq).setOnClickListener(this);
        view.findViewById(R.id.aaf).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel closes without calling the listener; confirm reports the current flags first.
        if (id == R.id.iq) {
            dismiss();
        } else if (id == R.id.aaf) {
            if (listener != null) {
                listener.onConfirm(selectedFlags);
            }
            dismiss();
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            bindItem(viewHolder, position);
        }

        /**
         * A row click flips the checkbox, which runs the same checked-change listener as a direct
         * tap.
         */
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            final ItemViewHolder holder = new ItemViewHolder(View.inflate(getContext(), R.layout.pv, null));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
            });
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AlarmClockManager.WeekDay weekDay1 = (AlarmClockManager.WeekDay) buttonView.getTag();
                    if (weekDay1 != null) {
                        if (isChecked) {
                            selectedFlags += weekDay1.mask;
                        } else {
                            selectedFlags -= weekDay1.mask;
                        }
                    }
                }
            });
            return holder;
        }

        /**
         * A day is shown checked only when all of its mask bits are set: with flags 5, a day with
         * mask 4 is checked and a day with mask 2 is not.
         */
        public void bindItem(ItemViewHolder holder, int position) {
            AlarmClockManager.WeekDay day = items.get(position);
            holder.titleText.setText(day.name);
            // Cleared first so the listener ignores the state change below.
            holder.checkBox.setTag(null);
            if ((selectedFlags & day.mask) == day.mask) {
                holder.checkBox.setCheckedImmediately(true);
            } else {
                // Immediate set changes the state while the tag is null, so the listener ignores it.
                holder.checkBox.setCheckedImmediately(false);
            }
            // Set after the checked state so the state change above is not attributed to any day.
            holder.checkBox.setTag(day);
        }

        @Override
        public int getItemCount() {
            // Zero rows when AlarmClockManager returned no list.
            return items != null ? items.size() : 0;
        }
    }


    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        CheckBox checkBox;


        ItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.ajj);
            checkBox = (CheckBox) itemView.findViewById(R.id.hk);
        }
    }

    public interface OnConfirmListener {
        void onConfirm(int selectedFlags);
    }
}
