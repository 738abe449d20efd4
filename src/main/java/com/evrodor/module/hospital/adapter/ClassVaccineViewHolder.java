/*
 * Holds the title view of a vaccine class header so VaccineInventoryAdapter.bindHeaderViewHolder
 * can set the class name without a new lookup.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

public class ClassVaccineViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText;

    public ClassVaccineViewHolder(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.a0s);
    }
}
