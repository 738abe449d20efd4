package com.evrodor.module.payment.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

/**
 * Holds the views of one next-vaccine row, looked up once here so binding a recycled row needs no
 * further findViewById calls.
 */
public class NextVaccineHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public RemoteImageView imageView;
    public TextView statusView;

    public NextVaccineHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.ao9);
        subtitleView = (TextView) itemView.findViewById(R.id.ao_);
        imageView = (RemoteImageView) itemView.findViewById(R.id.ao4);
        statusView = (TextView) itemView.findViewById(R.id.aof);
    }
}
