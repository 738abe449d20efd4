/*
 * Looks up the name, dose, icon and fee-type views of a next-vaccine row once, when the holder is
 * built. An adapter then fills these public fields directly each time it binds a row.
 */
package com.evrodor.module.payment.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

public class NextVaccineHolder extends RecyclerView.ViewHolder {

    /**
     * Filled from the same view id that VaccineItemHolder uses for its name, so both row layouts
     * must give that id to their name text.
     */
    public TextView nameView;
    public TextView doseView;
    public RemoteImageView iconView;
    public TextView feeTypeView;

    public NextVaccineHolder(View itemView) {
        super(itemView);

        nameView = (TextView) itemView.findViewById(R.id.ao9);
        doseView = (TextView) itemView.findViewById(R.id.ao_);
        iconView = (RemoteImageView) itemView.findViewById(R.id.ao4);
        feeTypeView = (TextView) itemView.findViewById(R.id.aof);
    }
}
