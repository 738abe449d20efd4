/*
 * Shows the time slots of one date. Each slot is drawn as a rounded text with its range and
 * remaining count, and its colour shows whether it is selected, available or full. A click on a
 * slot that still has places records it as selected and reports the date and the slot to the
 * listener; clicks on full slots are ignored. setData resets the selection for a new date and
 * splits the given slots into morning and afternoon lists. Rows bind from the base adapter's items
 * and compare each slot against selectedTime by reference.
 */
package com.evrodor.module.appointment.ui;

import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.vo.AppointmentTime;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 时间适配器
 */

public class TimeAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    private List<AppointmentTime> amTimes;
    private List<AppointmentTime> pmTimes;
    private TimeSelectListener listener;
    private String date;
    /**
     * Compared by reference in bindHolder. Cleared by setData.
     */
    private AppointmentTime selectedTime;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TimeHolder) holder, position);
    }

    public void setData(String date, List<AppointmentTime> times) {
        // Clearing this keeps a slot from the previous date from staying highlighted.
        selectedTime = null;
        this.date = date;
        List<AppointmentTime> amTimes = new ArrayList<>();
        List<AppointmentTime> pmTimes = new ArrayList<>();
        for (AppointmentTime time : times) {

            // Every slot whose isAm() is false goes to the afternoon list.
            if (time.isAm()) {
                amTimes.add(time);
            } else {
                pmTimes.add(time);
            }
        }
        this.amTimes = amTimes;
        this.pmTimes = pmTimes;
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag is set in bindHolder. A slot without places is ignored and the current selection
        // stays.
        AppointmentTime time = (AppointmentTime) v.getTag();
        if (!time.hasNum()) {
            return;
        }
        // Only the field and the listener change here. The highlight shows the next time the rows
        // are bound.
        this.selectedTime = time;
        if (listener != null) {
            listener.onTimeSelected(date, selectedTime);
        }
    }


    public TimeHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflate(R.layout.dw, parent);
        // One listener serves every row. The row identifies its slot through its tag.
        itemView.setOnClickListener(this);
        TimeHolder holder = new TimeHolder(itemView);
        return holder;
    }

    public void bindHolder(TimeHolder holder, int position) {
        AppointmentTime time = (AppointmentTime) getItem(position);
        String timeString = time.getRangeTime();
        // The text is the range, a newline, then the remaining count. The range and the rest use
        // two dimension resources, split at timeString.length(). For example, "08:00-09:00" has 11
        // characters, so the split is at offset 11.
        SpannableString spannableString = new SpanBuilder(holder.itemView.getContext())
                .text(String.format(Locale.CHINESE, "%1$s\n(剩余%2$d人)", timeString, time.remainder())).setDimenSizeRange(R.dimen.j3, 0, timeString.length())
                .setDimenSize(R.dimen.ij, timeString.length())
                .build();
        holder.timeView.setText(spannableString);
        // The selected state wins. Otherwise hasNum() chooses between the available and the full
        // colours, and the icon stays invisible so the layout does not shift.
        if (selectedTime == time) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.e1));
            holder.timeView.setBorderColor(holder.itemView.getContext().getResources().getColor(R.color.e1));
        } else {
            if (time.hasNum()) {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.e0));
                holder.timeView.setBorderColor(holder.itemView.getContext().getResources().getColor(R.color.e0));
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.timeView.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.e5));
                holder.timeView.setBorderColor(holder.itemView.getContext().getResources().getColor(R.color.e5));
            }
        }
        // Stores the slot in the tag that onClick reads.
        holder.itemView.setTag(time);
    }


    static class TimeHolder extends RecyclerView.ViewHolder {
        RoundRectTextView timeView;
        ImageView selectedIcon;

        TimeHolder(View itemView) {
            super(itemView);
            timeView = (RoundRectTextView) itemView.findViewById(com.umeng.R.id.time);
            selectedIcon = (ImageView) itemView.findViewById(R.id.aby);
        }
    }


    /**
     * Only called for slots where hasNum() is true, with the date given to setData.
     */
    public interface TimeSelectListener {
        void onTimeSelected(String date, AppointmentTime time);
    }
}
