package com.evrodor.module.payment.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

/**
 * Holder for one vaccine row; the divider view is kept so the binding code can show or hide it per
 * position.
 */
public class VaccineItemHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView subtitleView;
    public RemoteImageView imageView;
    public View dividerView;

    public VaccineItemHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.ao9);
        subtitleView = (TextView) itemView.findViewById(R.id.a9g);
        imageView = (RemoteImageView) itemView.findViewById(R.id.ao4);
        dividerView = itemView.findViewById(R.id.gg);
    }
}
