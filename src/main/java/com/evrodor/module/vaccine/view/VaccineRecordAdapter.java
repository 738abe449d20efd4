/*
 * Builds rows for the vaccination record list, choosing by view type between tip rows with
 * TipViewHolder and vaccine rows with VaccineRecordHolder.
 */
package com.evrodor.module.vaccine.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ItemAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 接种记录
 */
public class VaccineRecordAdapter extends ItemAdapter {

    /**
     * These codes differ from InoculatePlanAdapter's, where 1 means a vaccine row, so each list
     * must be built for its own adapter.
     */
    public static int TYPE_TIP = 1;
    public static int TYPE_VACCINE = 2;

    private VaccineRecordHolder.VaccineRecordCallback listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VaccineRecordAdapter(List<RangeKey> itemlist) {
        super(itemlist);
    }

    @NonNull
    public GenericHolder<RangeKey> createHolder(@NonNull ViewGroup parent, int viewType) {
        // Tip rows here get no action click listener, and any other type returns null.
        if (viewType == TYPE_TIP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_,
                    parent, false);
            return new TipViewHolder(view);
        } else if (viewType == TYPE_VACCINE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pm,
                    parent, false);
            VaccineRecordHolder vaccineRecordHolder = new VaccineRecordHolder(view);
            // The callback is handed over only when a holder is created, so setListener must come
            // before rows are first laid out; holders made earlier keep the old value.
            vaccineRecordHolder.setCallback(listener);
            return vaccineRecordHolder;
        }

        return null;
    }

    public void setListener(VaccineRecordHolder.VaccineRecordCallback listener) {
        this.listener = listener;
    }
}
