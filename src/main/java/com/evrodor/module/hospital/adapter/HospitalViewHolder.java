/*
 * Caches the name, distance and status views of a hospital row so the hospital adapters can rebind
 * recycled rows without new lookups; statusButton is a RoundRectTextView because the adapters call
 * setRectColor on it.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.R;

public class HospitalViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    TextView distanceText;
    RoundRectTextView statusButton;

    public HospitalViewHolder(@NonNull View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.rz);
        distanceText = itemView.findViewById(R.id.lm);
        statusButton = itemView.findViewById(R.id.ac8);
    }
}
