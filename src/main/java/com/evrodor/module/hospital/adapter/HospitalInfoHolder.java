/*
 * Holds the views of one hospital info row for a RecyclerView, looked up once in the constructor
 * so binding code can reach them through package-private fields.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.R;

public class HospitalInfoHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView subtitleView;
    View dividerView;
    TextView dateView;
    RoundRectTextView badgeView;
    TextView timeView;
    View arrowView;

    /**
     * An id missing from the row layout leaves its field null, so binding code must allow for a
     * null view.
     */
    public HospitalInfoHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.rz);
        this.subtitleView = itemView.findViewById(R.id.an);
        this.dividerView = itemView.findViewById(R.id.ap);
        this.dateView = itemView.findViewById(R.id.lm);
        this.badgeView = itemView.findViewById(R.id.ac8);
        this.timeView = itemView.findViewById(R.id.ac5);
        this.arrowView = itemView.findViewById(R.id.ac6);
    }
}
