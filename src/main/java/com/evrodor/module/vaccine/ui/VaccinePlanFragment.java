/*
 * Picks the child from the arguments or the current user, fetches that child's next plan from
 * VaccineRepository, and rebuilds the whole row list on each result. The rows are an optional date
 * tip, one row per vaccine, an optional remark after a divider, and always a blank row at the end.
 * The adapter reports vaccine and tip clicks back through the Listener methods.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.vo.InoculatePlan;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.vaccine.model.PlanVaccinePair;
import com.evrodor.module.vaccine.view.InoculatePlanAdapter;
import com.evrodor.module.vaccine.view.TipViewHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 接种计划: the child's next inoculation (VaccineApi.getNextInoculatePlan), one row per vaccine
 * (InoculatePlanAdapter). A plan with one inoculation date for all its vaccines (the user's, PDA
 * or XDM plan) shows the date in a tip row first; the user's own plan can be changed from it.
 */
public class VaccinePlanFragment extends BaseFragment implements InoculatePlanAdapter.Listener {

    private EmptyView emptyView;
    private InoculatePlanAdapter adapter;
    /**
     * Fixed once in onViewInflated and used for the fetch and for both click targets.
     */
    private long childId;

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        Bundle args = getArguments();
        // -1 marks a missing argument, whether there are no arguments at all or no "childId" key.
        childId = args == null ? -1 : args.getLong("childId", -1);
        if (childId == -1) {
            // Falls back to the logged-in user's current child; this expects a user to be logged
            // in.
            childId = AccountManager.getInstance().getUser().getCurrentChildId();
        }
        emptyView = (EmptyView) rootView.findViewById(R.id.mt);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.a8r);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new InoculatePlanAdapter(new ArrayList<RangeKey>());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        loadPlan();
    }

    private void loadPlan() {
        // Resets the EmptyView before each fetch, including retries.
        emptyView.showEmptyLayout();
        VaccineRepository.getInstance().fetchInoculatePlan(childId, new ResultCallback<InoculatePlan>() {
            @Override
            public void onSuccess(int code, InoculatePlan plan, boolean fromCache) {
                // fromCache is not used, so cached and fresh plans render the same way; results
                // that arrive after the fragment has left are dropped.
                if (!isAdded()) {
                    return;
                }
                showPlan(plan);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded()) {
                    return;
                }
                // The retry repeats the same fetch for the same child.
                emptyView.showErrorStatus(msg, v -> loadPlan());
            }
        });
    }

    private void showPlan(InoculatePlan plan) {
        List<InoculatePlan.VaccineInfo> vaccines = plan == null ? null : plan.getVccList();
        // A null plan and a plan without vaccines both clear the list and show the no-data status.
        if (vaccines == null || vaccines.isEmpty()) {
            adapter.setItems(new ArrayList<RangeKey>());
            emptyView.showStatus(R.drawable.r2, "暂无数据");
            return;
        }
        emptyView.hide();
        List<RangeKey> items = new ArrayList<>();
        // The first vaccine's time stands for the whole plan here, which is safe because the list
        // was just checked to be non-empty; isUserPlan goes along so the tip knows whether it is
        // the user's own plan.
        if (plan.showInoculateTime()) {
            items.add(new RangeKey(InoculatePlanAdapter.TYPE_TIP,
                    new TipViewHolder.TipItem(plan.remindText, vaccines.get(0).inoculateTime, true, plan.isUserPlan())));
        }
        for (InoculatePlan.VaccineInfo info : vaccines) {
            items.add(new RangeKey(InoculatePlanAdapter.TYPE_VACCINE, new PlanVaccinePair(plan, info)));
        }
        // With two vaccines, a date tip and a remark, the list is tip, vaccine, vaccine, divider,
        // remark tip, blank: six rows.
        if (!StringUtils.isEmpty(plan.getRemark())) {
            items.add(new RangeKey(InoculatePlanAdapter.TYPE_DIVIDER));
            items.add(new RangeKey(InoculatePlanAdapter.TYPE_TIP, new TipViewHolder.TipItem(plan.getRemark())));
        }
        // Always the last row, even when there is neither a tip nor a remark.
        items.add(new RangeKey(InoculatePlanAdapter.TYPE_BLANK));
        adapter.setItems(items);
    }

    @Override
    public void onVaccineClick(InoculatePlan.VaccineInfo vaccine) {
        VaccineDetailActivity.start(getContext(), childId, vaccine.vccId, vaccine.vccName);
    }

    @Override
    public void onTipClick() {
        // Opens the next-plan setting for this child with the flag false.
        VaccineRouter.openNextPlanSet(getContext(), childId, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vaccine_plan;
    }
}
