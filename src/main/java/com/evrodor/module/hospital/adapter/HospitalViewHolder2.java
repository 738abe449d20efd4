/*
 * Looks up the child views of a hospital row once per inflated view, so binders write to fields
 * instead of calling findViewById on every bind. Both layouts mj and m5 are wrapped in it, so each
 * needs these ids with matching view types; a wrong type throws ClassCastException and a missing
 * id leaves the field null.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RoundRectTextView;
import com.umeng.R;

public class HospitalViewHolder2 extends RecyclerView.ViewHolder {

    public View contentView;
    public TextView nameView;
    public TextView distanceView;
    public TextView addressView;
    public View addressLayout;
    public TextView dateView;
    public View dateLayout;
    public RoundRectTextView actionButton;

    public HospitalViewHolder2(View itemView) {
        super(itemView);
        // The content id comes from the imported com.umeng.R, while every other id uses
        // com.evrodor.yeemiao.R.
        contentView = itemView.findViewById(R.id.content);
        nameView = (TextView) itemView.findViewById(com.evrodor.yeemiao.R.id.rz);
        distanceView = (TextView) itemView.findViewById(com.evrodor.yeemiao.R.id.lm);
        addressView = (TextView) itemView.findViewById(com.evrodor.yeemiao.R.id.rq);
        addressLayout = itemView.findViewById(com.evrodor.yeemiao.R.id.ap);
        dateView = (TextView) itemView.findViewById(com.evrodor.yeemiao.R.id.ac5);
        dateLayout = itemView.findViewById(com.evrodor.yeemiao.R.id.ac6);
        actionButton = (RoundRectTextView) itemView.findViewById(com.evrodor.yeemiao.R.id.abu);
    }

}
