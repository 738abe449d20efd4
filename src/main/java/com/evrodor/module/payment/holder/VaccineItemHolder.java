/*
 * Holds the name, description, icon and buy-button views of a vaccine row, looked up once when the
 * holder is built. An adapter fills them in when it binds the row and attaches its own click
 * handling to the button.
 */
package com.evrodor.module.payment.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

/**
 * Holder for one vaccine row with its buy button.
 */
public class VaccineItemHolder extends RecyclerView.ViewHolder {

    public TextView nameView;
    public TextView descView;
    public RemoteImageView iconView;
    /**
     * Typed as a plain View because the holder only needs it as a click target and never reads any
     * text from it.
     */
    public View buyButton;

    public VaccineItemHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.ao9);
        descView = (TextView) itemView.findViewById(R.id.a9g);
        iconView = (RemoteImageView) itemView.findViewById(R.id.ao4);
        buyButton = itemView.findViewById(R.id.gg);
    }
}
