/*
 * Lists nearby hospitals by name and shows one placeholder row when the list is empty.
 * getItemCount and getItemViewType both check for an empty items list, so an empty adapter reports
 * a single viewTypeEmpty row, inflated without a click handler. Hospital rows store their Hospital
 * as the view tag in bindItemViewHolder. The click listener added in createItemViewHolder passes
 * that tag to the OnHospitalItemListener.
 */
package com.evrodor.module.hospital.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.R;

public class NearbyHospitalAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, Hospital> {

    static class NearbyHospitalViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        NearbyHospitalViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.d8);
        }
    }

    public interface OnHospitalItemListener {
        void onItem(Hospital hospital);
    }

    private final int viewTypeEmpty = 0;
    private final int viewTypeHospital = 1;

    private OnHospitalItemListener itemListener;

    public NearbyHospitalAdapter() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both view types are built as NearbyHospitalViewHolder, so this cast also holds for the
        // placeholder.
        bindItemViewHolder((NearbyHospitalViewHolder) holder, position);
    }

    public OnHospitalItemListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(OnHospitalItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @NonNull
    public NearbyHospitalAdapter.NearbyHospitalViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeHospital) {
            View emptyView = inflate(R.layout.jg, parent);
            // The listener field is read at click time, so setItemListener may run after rows
            // exist; taps are dropped while it is null.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onItem((Hospital) v.getTag());
                    }
                }
            });
            return new NearbyHospitalViewHolder(emptyView);
        } else {
            return new NearbyHospitalViewHolder(inflate(R.layout.rb, parent));
        }
    }

    public void bindItemViewHolder(NearbyHospitalAdapter.NearbyHospitalViewHolder holder, int position) {
        // Skips the placeholder: with no items, position 0 is not below items.size(), so nothing
        // is bound.
        if (items.size() > position) {
            Hospital hospital = items.get(position);
            holder.nameText.setText(hospital.getName());
            holder.itemView.setTag(hospital);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.size() == 0 ? viewTypeEmpty : viewTypeHospital;
    }

    @Override
    public int getItemCount() {
        return items.size() == 0 ? 1 : items.size();
    }
}
