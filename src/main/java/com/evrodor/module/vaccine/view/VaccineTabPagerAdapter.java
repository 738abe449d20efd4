/*
 * Supplies the vaccine screen's tabs from a SparseArray that maps tab codes to titles. Because the
 * keys stay sorted, the code order decides the tab order. Each page gets a fragment class and
 * arguments chosen by its code, plus a path made from the page's UrlBuilder prefix and the tab
 * title. getItemPosition always returns POSITION_NONE, so after setChildId calls
 * notifyDataSetChanged the pager rebuilds every page with the new child id.
 */
package com.evrodor.module.vaccine.view;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.vaccine.ui.EmptyTipFragment;
import com.evrodor.module.vaccine.ui.VaccinePlanFragment;
import com.evrodor.module.vaccine.ui.VaccineRecordFragment;
import com.evrodor.module.vaccine.ui.VaccineSchedulesFragment;
import com.evrodor.yeemiao.R;

public class VaccineTabPagerAdapter extends FragmentTabAdapter {

    /**
     * Tab codes double as keys, and SparseArray keeps them in ascending order, so the record tab
     * (1) comes first, then recommend (2), then completed (4).
     */
    private static final int TAB_RECORD = 0x1;
    private static final int TAB_RECOMMEND = 0x2;

    private static final int TAB_COMPLETED = 0x4;

    private static final int TAB_ADD_BABY = 5; // 添加宝宝

    private SparseArray<String> tabTitles = new SparseArray<>();

    private UrlBuilder titleHelper;

    public void setTitleHelper(UrlBuilder titleHelper) {
        this.titleHelper = titleHelper;
    }

    /** The page's built path, the prefix of each tab's path. */
    private String getPathPrefix() {
        return titleHelper.build();
    }

    /**
     * Given to an EmptyTipFragment whenever it becomes the current page.
     */
    private EmptyTipFragment.OnTipButtonClickListener callback;

    /**
     * Unboxed when arguments are built for the record, recommend and completed tabs, so it must be
     * set before those pages are created.
     */
    private Long childId;


    public VaccineTabPagerAdapter(Context context, FragmentManager fm) {
        super(context, fm);

        tabTitles.put(TAB_RECORD, context.getResources().getString(R.string.s8));
        tabTitles.put(TAB_RECOMMEND, context.getResources().getString(R.string.s9));
        tabTitles.put(TAB_COMPLETED, context.getResources().getString(R.string.sa));
    }

    public void setChildId(Long childId) {
        this.childId = childId;
        // Combined with POSITION_NONE, this makes the pager recreate its pages with the new id.
        notifyDataSetChanged();
    }

    public void setCallback(EmptyTipFragment.OnTipButtonClickListener callback) {
        this.callback = callback;
    }

    public int tabIndex(int tabCode) {
        // indexOfKey is negative for a code not in the map, and that is clamped to the first tab.
        // For example, tabIndex(4) is 2 and tabIndex(8) is 0.
        return Math.max(tabTitles.indexOfKey(tabCode), 0);
    }

    @Override
    public void setupFragment(int position, Fragment fragment) {
        Bundle args = new Bundle();
        // getPathPrefix calls titleHelper, so setTitleHelper must come before any page is set up.
        args.putSerializable("path", UrlBuilder.createWithPrefix(getPathPrefix(), tabTitles.valueAt(position)));
        int key = tabTitles.keyAt(position);
        switch (key) {
            case TAB_RECOMMEND:
                args.putLong("childId", childId);
                // The recommend tab is the only one that gets a load type and a newest-first order
                // for its plan list.
                args.putInt("loadType", 1);
                args.putInt("order", VaccinePlanLoader.ORDER_DESC);
                break;
            case TAB_RECORD:
            case TAB_COMPLETED:
                args.putLong("childId", childId);
                break;
            case TAB_ADD_BABY:
                // The add-baby page takes its tip text, button text and image from these
                // arguments.
                args.putString("tip_message_text", "添加宝宝后\n才可使用接种证功能");
                args.putString("button_text", "添加宝宝");
                args.putInt("image_res_id", R.drawable.r6);
                break;
        }
        fragment.setArguments(args);

    }

    @Override
    public Class getFragmentClass(int position) {
        int key = tabTitles.keyAt(position);
        switch (key) {
            case TAB_RECOMMEND:
                return VaccinePlanFragment.class;
            case TAB_RECORD:
                return VaccineRecordFragment.class;
            case TAB_COMPLETED:
                return VaccineSchedulesFragment.class;
            case TAB_ADD_BABY:
                return EmptyTipFragment.class;
            default:
                // A code with no known fragment class yields null.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.valueAt(position);
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The listener is attached each time the page becomes current, so a replaced callback
        // still reaches the visible fragment.
        if (object instanceof EmptyTipFragment) {
            ((EmptyTipFragment) object).setListener(callback);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager destroy and recreate the pages after each
        // data change.
        return PagerAdapter.POSITION_NONE;
    }
}
