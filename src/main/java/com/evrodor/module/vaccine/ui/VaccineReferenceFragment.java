/*
 * Shows a child's vaccine reference list. onCreate reads the child id and a type flag from the
 * arguments, and onViewInflated logs a page event for that type and wires a VaccineRuleAdapter
 * with sticky headers into the RecyclerView. setVaccines then pushes header items into that
 * adapter.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderDecoration;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.vaccine.presenter.VaccineHeaderItem;
import com.evrodor.module.vaccine.ui.adapter.VaccineRuleAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

public class VaccineReferenceFragment extends BaseFragment {

    /**
     * Zero selects the free-vaccine page event; any other value, including a missing argument,
     * selects the charged one.
     */
    private int type;

    private Long childId;

    private VaccineRuleAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.sh;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 when the key is absent, so childId is null only when the
            // fragment has no arguments at all.
            childId = getArguments().getLong("childId");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        if (type == 0) {
            trackEvent("vacc_reference_vaccine_free_v", null, null);
        } else {
            trackEvent("vacc_reference__vaccine_charge_v", null, null);
        }
        RecyclerView recyclerView = view.findViewById(R.id.a8r);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VaccineRuleAdapter(getContext(), childId);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
    }

    public void setVaccines(List<VaccineHeaderItem> vaccineHeaders) {
        // Items passed before the view is inflated are dropped, because the adapter is created
        // only in onViewInflated.
        if (adapter != null) {
            adapter.setItems(vaccineHeaders);
        }
    }

}
