/*
 * Shows vaccines grouped under age headings, each group as one row with a title and a column of
 * check items, followed by a footer row. Each VaccineHeaderItem's type picks the row kind. Group
 * rows take their title from text and their vaccines from data, which must be a List<RuleVaccine>.
 * Ticking or clearing a check item writes isChecked straight onto the shared RuleVaccine, so the
 * adapter's own items are also the selection the caller reads back, and each change is logged.
 */
package com.evrodor.module.vaccine.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.RuleVaccine;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.module.vaccine.presenter.VaccineHeaderItem;
import com.evrodor.yeemiao.R;

import java.util.List;

class SectionedVaccineAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, VaccineHeaderItem> {
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_FOOTER = 3;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only TYPE_FOOTER is tested; every other type, TYPE_GROUP included, gets a group row.
        if (viewType == TYPE_FOOTER) {
            View view = inflate(R.layout.qs, parent);
            return new ItemViewHolder(view);
        } else {
            View v = inflate(R.layout.qu, parent);
            return new GroupViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind.
        if (holder instanceof GroupViewHolder) {
            VaccineHeaderItem currentItem = getItem(position);
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

            groupViewHolder.titleView.setText(currentItem.text);
            groupViewHolder.bindVaccines((List<RuleVaccine>) currentItem.data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        VaccineHeaderItem currentItem = getItem(position);
        return currentItem.type;
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private final LinearLayout vaccineContainer;

        GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.ame);
            vaccineContainer = (LinearLayout) itemView.findViewById(R.id.w8);
        }

        public void bindVaccines(List<RuleVaccine> vaccines) {
            // Clearing first matters because holders are recycled: without it a reused row would
            // keep the previous group's items and add the new ones after them.
            vaccineContainer.removeAllViews();

            for (RuleVaccine v : vaccines) {
                VaccineCheckItemView checkItemView = new VaccineCheckItemView(itemView.getContext());
                checkItemView.setVaccine(v);
                checkItemView.setTag(v);
                checkItemView.setVaccineChecked(v.isChecked);
                // The listener is attached after the initial checked state is set, and the lambda
                // captures this loop's vaccine, so each check item updates its own RuleVaccine.
                checkItemView.setVaccineCheckedChangeListener((button, checked) -> {
                    onVaccineChecked(v, button, checked);
                });
                vaccineContainer.addView(checkItemView);
            }
        }

        private static void onVaccineChecked(RuleVaccine vaccine, CompoundButton button, boolean isChecked) {
            vaccine.isChecked = isChecked;
            if (isChecked) {
                Analytics.onEvent("vacc_record_perfect_choice_vaccine_c");
            } else {
                Analytics.onEvent("vacc_record_perfect_cancel_vaccine_c");
            }
        }
    }
}
