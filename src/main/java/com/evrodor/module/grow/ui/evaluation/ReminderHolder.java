/*
 * Row holder whose single text view calls the refresh listener on click. The listener is read at
 * click time, so setting it after construction takes effect, and while it is null the tap does
 * nothing.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class ReminderHolder extends GenericHolder<RangeKey> {

    private OnRefreshListener listener;

    public ReminderHolder(View itemView) {
        super(itemView);
        TextView reminderTv = itemView.findViewById(R.id.ale);
        reminderTv.setOnClickListener(this::onReminderClick);
    }

    private void onReminderClick(View view) {
        if (listener != null) {
            listener.refresh();
        }
    }

    public void setReminderListener(OnRefreshListener listener) {
        this.listener = listener;
    }
}
