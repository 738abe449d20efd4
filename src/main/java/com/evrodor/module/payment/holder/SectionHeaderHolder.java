/*
 * Holds the title text view of a section header row, found once at construction, so an adapter can
 * set the title on each bind.
 */
package com.evrodor.module.payment.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.umeng.R;

public class SectionHeaderHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public SectionHeaderHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title);
    }
}
