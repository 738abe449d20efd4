/*
 * Caches the views of one inventory row. VaccineInventoryAdapter fills nameText and stockText
 * through TipUtils, sets manufacturerText, and hides manufacturerLayout when the manufacturer name
 * is missing; statusView is looked up alongside them.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

public class VaccineInventoryViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;

    public TextView stockText;

    public TextView manufacturerText;

    public LinearLayout manufacturerLayout;

    public View statusView;

    public VaccineInventoryViewHolder(@NonNull View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.ao9);
        stockText = itemView.findViewById(R.id.aob);
        statusView = itemView.findViewById(R.id.ao7);
        manufacturerText = itemView.findViewById(R.id.ao8);
        manufacturerLayout = itemView.findViewById(R.id.xt);
    }
}
