/*
 * A pager with two tabs, each showing a VaccineReferenceFragment. Page 0 is for
 * immunization-program (free) vaccines and page 1 is for non-program (self-paid) vaccines. Each
 * fragment gets the child id and its page index as arguments when it is set up. setVaccines stores
 * the two lists, and setPrimaryItem hands the matching list to whichever fragment becomes the
 * current page.
 */
package com.evrodor.module.vaccine.view;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.vaccine.presenter.VaccineHeaderItem;
import com.evrodor.module.vaccine.ui.VaccineReferenceFragment;

import java.util.List;

public class VaccinePlanPagerAdapter extends FragmentTabAdapter {
    private Long childId;
    private List<VaccineHeaderItem> firstPlanVaccines;
    private List<VaccineHeaderItem> secondPlanVaccines;

    public VaccinePlanPagerAdapter(Context context, FragmentManager fm) {
        super(context, fm);
    }

    public void setVaccines(List<VaccineHeaderItem> firstPlanVaccines, List<VaccineHeaderItem> secondPlanVaccines) {
        // The lists are only stored here. A fragment receives its list when its page is next made
        // primary.
        this.firstPlanVaccines = firstPlanVaccines;
        this.secondPlanVaccines = secondPlanVaccines;
        notifyDataSetChanged();
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    @Override
    public Class getFragmentClass(int position) {
        return VaccineReferenceFragment.class;
    }

    @Override
    public void setupFragment(int position, Fragment fragment) {
        super.setupFragment(position, fragment);
        Bundle bundle = new Bundle();
        // The Long is unboxed here, so setChildId must have been called before any fragment is set
        // up.
        bundle.putLong("childId", childId);
        // The page index doubles as the fragment's type: 0 for the first list, 1 for the second.
        bundle.putInt("type", position);
        fragment.setArguments(bundle);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof VaccineReferenceFragment) {
            VaccineReferenceFragment fragment = (VaccineReferenceFragment) object;
            // Any position other than 0 gets the second list, which matches the two pages reported
            // by getCount.
            if (position == 0) {
                fragment.setVaccines(firstPlanVaccines);
            } else {
                fragment.setVaccines(secondPlanVaccines);
            }
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "免疫规划疫苗(免费)";
            case 1:
                return "非免疫规划疫苗(自费)";
        }
        return null;
    }
}
