/*
 * Builds the rows of a vaccination plan list from RangeKey items, where each key's start value
 * picks one of four row kinds. getItemViewType hands that code to createHolder, which inflates the
 * matching layout and wires clicks. Vaccine rows report the VaccineInfo stored in their content
 * view's tag, and tip rows report a bare tap. Both clicks go through the listener field, which is
 * read at click time, so setListener may be called before or after rows are created.
 */
package com.evrodor.module.vaccine.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.vo.InoculatePlan;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ItemAdapter;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 预防接种计划适配器
 */
public class InoculatePlanAdapter extends ItemAdapter {
    /**
     * These codes are compared against RangeKey.start, so whatever builds the list must store one
     * of them there for every item.
     */
    public static final int TYPE_VACCINE = 1;
    public static final int TYPE_TIP = 2;
    public static final int TYPE_DIVIDER = 3;
    public static final int TYPE_BLANK = 4;
    private Listener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public InoculatePlanAdapter(List<RangeKey> data) {
        super(data);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    public GenericHolder<RangeKey> createHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other code falls through to the final return of null.
        if (viewType == TYPE_VACCINE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p9,
                    parent, false);
            VaccinePlanHolder holder = new VaccinePlanHolder(view);
            // The tag read on click is set by VaccinePlanHolder.bindData; a row whose item held no
            // PlanVaccinePair has no VaccineInfo tag, and its click is ignored.
            holder.contentView.setOnClickListener(v -> onVaccineClick(v));
            return holder;
        } else if (viewType == TYPE_TIP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_,
                    parent, false);
            TipViewHolder holder = new TipViewHolder(view);
            holder.setActionClickListener(v -> onTipClick(v));
            return holder;
        } else if (viewType == TYPE_BLANK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p8,
                    parent, false);
            return new BlankHolder(view);
        } else if (viewType == TYPE_DIVIDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kc,
                    parent, false);
            // The divider reuses a generic layout and gets its color and a fixed height here, so
            // it needs no holder class of its own; the anonymous subclass adds no behaviour.
            view.setBackgroundColor(ContextCompat.getColor(CommonApp.getContext(), R.color.eb));
            view.getLayoutParams().height = YeemiaoApp.getInstance().getResources().getDimensionPixelSize(R.dimen.
                    cx);
            return new GenericHolder<RangeKey>(view) {
            };
        }
        return null;
    }

    private void onVaccineClick(View view) {
        if (view.getTag() instanceof InoculatePlan.VaccineInfo) {
            if (listener != null) {
                listener.onVaccineClick((InoculatePlan.VaccineInfo) view.getTag());
            }
        }
    }

    private void onTipClick(View v) {
        if (listener != null) {
            listener.onTipClick();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The cast expects every item from ItemAdapter's list to be a RangeKey.
        RangeKey key = (RangeKey) getItem(position);
        return key.start;
    }

    public interface Listener {

        void onVaccineClick(InoculatePlan.VaccineInfo vaccine);

        void onTipClick();
    }
}
