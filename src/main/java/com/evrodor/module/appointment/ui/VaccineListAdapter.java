/*
 * Lists vaccines as checkable rows and keeps the ticked ones in a map keyed by vaccine id. A row
 * click toggles the map entry, redraws that row's checkbox and notifies the listener. Binding
 * reads the map, so recycled rows show the right state.
 */
package com.evrodor.module.appointment.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.api.response.result.ResultHospitalInventoryV2;
import com.evrodor.yeemiao.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hospital's vaccines as rows to tick (SelectAppointmentVaccineActivity): a tap ticks or
 * unticks a row; the ticked vaccines are kept by vaccine id, in the order they were ticked.
 */
public class VaccineListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, ResultHospitalInventoryV2.Vaccine> {

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /**
     * The map's insertion order is the ticking order, so unticking and ticking again moves a
     * vaccine to the end. Vaccines with the same vccId share one entry.
     */
    private final Map<String, ResultHospitalInventoryV2.Vaccine> selectedVaccines = new LinkedHashMap<>();
    private OnSelectionChangedListener listener;

    public VaccineListAdapter(List<ResultHospitalInventoryV2.Vaccine> vaccines) {
        super(vaccines);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live map, so callers see later ticks, and any change they make alters the
     * selection.
     */
    public Map<String, ResultHospitalInventoryV2.Vaccine> getSelectedVaccines() {
        return selectedVaccines;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseVaccineAdapter.VaccineHolder holder = new BaseVaccineAdapter.VaccineHolder(inflate(R.layout.je, parent));
        // Taps go to the row instead of the checkbox, so the map is changed in one place only.
        holder.checkBox.setClickable(false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set on every bind, so the click acts on the vaccine currently shown
                // in this recycled row.
                ResultHospitalInventoryV2.Vaccine vaccine = (ResultHospitalInventoryV2.Vaccine) v.getTag();
                // remove returns null when the id was not ticked, so one lookup decides between
                // untick and tick.
                if (selectedVaccines.remove(vaccine.vccId) == null) {
                    selectedVaccines.put(vaccine.vccId, vaccine);
                }
                holder.checkBox.setChecked(selectedVaccines.containsKey(vaccine.vccId));
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseVaccineAdapter.VaccineHolder holder = (BaseVaccineAdapter.VaccineHolder) viewHolder;
        ResultHospitalInventoryV2.Vaccine vaccine = getItem(position);
        holder.itemView.setTag(vaccine);
        holder.titleView.setText(vaccine.vccName);
        holder.checkBox.setCheckedImmediately(selectedVaccines.containsKey(vaccine.vccId));
    }
}
