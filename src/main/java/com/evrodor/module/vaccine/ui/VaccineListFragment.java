/*
 * Fragment that builds a vaccine detail list on a LazyListView. onSupplement reads the child id,
 * title and item id from the arguments and creates the VaccineItemAdapter and
 * VaccineDetailPresenter, handing both this fragment. loadData then adds a top and a bottom range
 * key and asks the presenter to load the detail and the vaccine list. The public getters expose
 * the child id, item id and adapter to the code that holds this fragment.
 */
package com.evrodor.module.vaccine.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.vaccine.presenter.VaccineDetailPresenter;
import com.evrodor.module.vaccine.ui.adapter.VaccineItemAdapter;
import com.evrodor.yeemiao.R;

/**
 * 疫苗列表
 */
public class VaccineListFragment extends BaseFragment {

    private String itemId, descTitle;

    private long childId;

    private VaccineItemAdapter listAdapter;
    private VaccineDetailPresenter vaccinePresenter;

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        onSupplement();
        loadData();
    }

    /**
     * Uses the rootView field from BaseFragment, so it must run after inflation, and it needs
     * non-null arguments. A missing item id becomes an empty string.
     */
    private void onSupplement() {
        Bundle bundle = getArguments();
        childId = bundle.getLong("childId");
        descTitle = bundle.getString("yeemiaoDescTitle");
        itemId = bundle.getString("yeemiaoId");

        if (itemId == null) {
            itemId = "";
        }
        trackEvent("vacc_detail_tab_v", descTitle, null);

        LazyListView listView = (LazyListView) rootView.findViewById(R.id.a8r);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new VaccineItemAdapter(this);
        listView.setAdapter(listAdapter);

        vaccinePresenter = new VaccineDetailPresenter(this);
    }

    private void loadData() {
        // 添加顶部
        listAdapter.insertSorted(new RangeKey(0));
        vaccinePresenter.loadDetail();
        // 添加疫苗数据
        vaccinePresenter.loadVaccineList();
        // 添加底部
        listAdapter.insertSorted(new RangeKey(7));
    }

    public long getChildId() {
        return childId;
    }

    public String getItemId() {
        return itemId;
    }

    public VaccineItemAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ht;
    }
}
