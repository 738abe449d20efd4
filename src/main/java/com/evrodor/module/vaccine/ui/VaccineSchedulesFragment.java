/*
 * Fragment that shows a vaccination schedule for one child's region in two pager pages. It
 * resolves the child id from the arguments, and the region from that child, then fetches the
 * region's rules and shows an optional tip text. showRules splits the plan by clsType into two
 * lists of header items, starting a new group header whenever the age group changes, and
 * setupPager binds both lists to the pager and its tab indicator. Failures and empty results show
 * a status in the empty view, with a retry that runs loadRules again.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.api.response.result.ResultRuleVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.RuleVaccine;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.vaccine.presenter.VaccineHeaderItem;
import com.evrodor.module.vaccine.view.VaccinePlanPagerAdapter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 接种参考
 */
public class VaccineSchedulesFragment extends BaseFragment {

    private EmptyView emptyView;
    private Tip tip;
    private ViewPager viewPager;
    private TabIndicatorView tabIndicator;

    private VaccinePlanPagerAdapter pagerAdapter;

    private Long childId;
    private Long regionId;

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the arguments lack a child id, the current user's current child is used; with
            // no arguments at all, childId stays null.
            childId = bundle.getLong("childId", AccountManager.getInstance().getUser().getCurrentChildId());
        }
        pagerAdapter = new VaccinePlanPagerAdapter(getContext(), getChildFragmentManager());
        tip = (Tip) rootView.findViewById(R.id.aaa);
        emptyView = (EmptyView) rootView.findViewById(R.id.mt);
        viewPager = (ViewPager) rootView.findViewById(R.id.aox);
        tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.a36);

        // A child that is not found leaves regionId null, and that null is still passed to
        // fetchRuleVaccines.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            regionId = child.getRegionId();
        } else {
            regionId = null;
        }

        trackEvent("vacc_jiezhongcankao_v",null,null);

        loadRules();
    }

    private void loadRules() {
        emptyView.showEmptyLayout();
        VaccineRepository.getInstance().fetchRuleVaccines(regionId, new ResultCallback<ResultRuleVaccine>() {
            @Override
            public void onSuccess(int status, ResultRuleVaccine resultData, boolean isCache) {
                handleRuleVaccines(status, resultData, isCache);
            }

            public void handleRuleVaccines(int status, ResultRuleVaccine resultData, boolean isCache) {
                // Content is shown only when the response and its plan list are both present and
                // the list is not empty; every other result shows the no-data status.
                if (resultData != null && resultData.inocPlanList != null && !resultData.inocPlanList.isEmpty()) {
                    emptyView.hide();
                    if (!StringUtils.isEmpty(resultData.regionPlanDesc)) {
                        tip.showText(resultData.regionPlanDesc);
                    }
                    showRules(resultData);
                } else {
                    emptyView.showStatus(R.drawable.r2, "暂无数据");
                }
            }

            private void retry(View v) {
                loadRules();
            }

            @Override
            public void onFail(int status, String message) {
                // The retry button reruns loadRules, which shows the empty layout again before
                // fetching.
                emptyView.showErrorStatus(message, v -> retry(v));
            }
        });
    }

    private void showRules(ResultRuleVaccine resultRuleVaccine) {
        List<VaccineHeaderItem> unpaidList = new ArrayList<>();
        List<VaccineHeaderItem> paidList = new ArrayList<>();
        // Only the second list starts with these two fixed header items; both lists end with a
        // type-3 item added after the loop.
        paidList.add(new VaccineHeaderItem(4));
        paidList.add(new VaccineHeaderItem(3));

        List<RuleVaccine> currentUnpaidVaccines = null;
        List<RuleVaccine> currentPaidVaccines = null;
        String currentUnpaidGroup = null;
        String currentPaidGroup = null;
        for (RuleVaccine vaccine : resultRuleVaccine.inocPlanList) {
            // clsType 1 goes to unpaidList and any other value to paidList; each list tracks its
            // own current age group.
            if (vaccine.clsType == 1) {
                // Grouping needs entries of the same age group to arrive next to each other.
                // Groups A, A, B, A give three headers, A, B and A, with two, one and one
                // vaccines. The vaccine list stays attached to its header, so later adds still
                // show under it.
                if (!vaccine.ageGroup.equals(currentUnpaidGroup)) {
                    currentUnpaidGroup = vaccine.ageGroup;
                    currentUnpaidVaccines = new ArrayList<>();
                    VaccineHeaderItem item = new VaccineHeaderItem(2);
                    item.text = currentUnpaidGroup;
                    item.vaccines = currentUnpaidVaccines;
                    unpaidList.add(item);
                }
                currentUnpaidVaccines.add(vaccine);
            } else {
                if (!vaccine.ageGroup.equals(currentPaidGroup)) {
                    currentPaidGroup = vaccine.ageGroup;
                    currentPaidVaccines = new ArrayList<>();
                    VaccineHeaderItem item = new VaccineHeaderItem(2);
                    item.text = currentPaidGroup;
                    item.vaccines = currentPaidVaccines;
                    paidList.add(item);
                }
                currentPaidVaccines.add(vaccine);
            }
        }

        unpaidList.add(new VaccineHeaderItem(3));
        paidList.add(new VaccineHeaderItem(3));

        setupPager(unpaidList, paidList);
    }

    private void setupPager(List<VaccineHeaderItem> unpaidList, List<VaccineHeaderItem> paidList) {
        // The child id and both lists are set before the adapter is attached, so the first pages
        // are built with them; the tab factory is then created from the pager that now has that
        // adapter.
        pagerAdapter.setChildId(childId);
        pagerAdapter.setVaccines(unpaidList, paidList);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hv;
    }
}
