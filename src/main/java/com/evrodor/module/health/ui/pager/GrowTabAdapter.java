/*
 * Supplies tab views, one per IndicatorGrowTab, for a CusTabIndicatorView tied to a ViewPager.
 * createTabView inflates a tab and stores its container, icon and title as a View[] tag under
 * R.id.kl. bindTab and setTabSelected read that tag and do nothing for a view without it.
 * Selecting a tab swaps the background, tints icon and text, and sends an analytics event with the
 * child id and tab title.
 */
package com.evrodor.module.health.ui.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.vo.IndicatorGrowTab;
import com.evrodor.module.health.widget.CusTabIndicatorView;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 成长助手TabIndicator Adapter
 */
public class GrowTabAdapter extends CusTabIndicatorView.TabAdapter {

    private List<IndicatorGrowTab> tabs;
    private Long childId;

    public GrowTabAdapter(ViewPager viewPager, List<IndicatorGrowTab> tabs) {
        super(viewPager);
        this.tabs = tabs;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    @Override
    public View createTabView(ViewGroup parent) {
        View label = LayoutInflater.from(parent.getContext()).inflate(R.layout.li, parent, false);
        // Fixed slots: 0 is the background container, 1 the remote icon and 2 the title; bindTab
        // and setTabSelected cast by these positions.
        View[] views = new View[3];
        views[0] = (ViewGroup) label.findViewById(R.id.jr);
        views[1] = (RemoteImageView) label.findViewById(R.id.sv);
        views[2] = (TextView) label.findViewById(com.umeng.R.id.text);
        label.setTag(R.id.kl, views);
        return label;
    }

    @Override
    public void bindItemState(View label, Object item, boolean selected) {
        bindTabState(label, (IndicatorGrowTab) item, selected);
    }

    public void bindTabState(View label, IndicatorGrowTab growTab, boolean selected) {
        // bindTab always sets the selected background, so setTabSelected must follow it to apply
        // the actual state.
        bindTab(label, growTab);
        setTabSelected(label, selected);
    }

    @Override
    public Object getItem(int position) {
        return getTab(position);
    }

    @Override
    public void bindItem(View label, Object item) {
        bindTab(label, (IndicatorGrowTab) item);
    }

    public IndicatorGrowTab getTab(int pos) {
        // No bounds or null check: pos must be a valid index into the list given to the
        // constructor.
        return tabs.get(pos);
    }

    public void bindTab(View label, IndicatorGrowTab growTab) {
        if (label != null) {
            Object holder = label.getTag(R.id.kl);
            if (holder instanceof View[]) {
                View[] views = (View[]) holder;
                views[0].setBackgroundResource(R.drawable.bp);
                RemoteImageView imageView = (RemoteImageView) views[1];
                imageView.loadUrl(growTab.iconUrl, -1);
                TextView textView = (TextView) views[2];
                textView.setText(growTab.title);
            }
        }
    }

    @Override
    public void setTabSelected(View label, boolean selected) {
        if (label != null) {
            Object holder = label.getTag(R.id.kl);
            if (holder instanceof View[]) {
                View[] views = (View[]) holder;
                if (selected) {
                    views[0].setBackgroundResource(R.drawable.bp);
                    ((RemoteImageView) views[1]).setColorFilter(ContextCompat.getColor(label.getContext(), R.color.as));
                    ((TextView) views[2]).setTextColor(ContextCompat.getColor(label.getContext(), R.color.as));
                } else {
                    views[0].setBackgroundResource(R.drawable.bq);
                    ((RemoteImageView) views[1]).setColorFilter(ContextCompat.getColor(label.getContext(), R.color.e5));
                    ((TextView) views[2]).setTextColor(ContextCompat.getColor(label.getContext(), R.color.e5));
                }
            }
        }
    }

    @Override
    public void onTabSelected(int selectedIndex) {
        // The superclass handles the selection first; the event then carries whatever id
        // setChildId last stored, or null if it was never called.
        super.onTabSelected(selectedIndex);
        EventBuilder.create("chengzhangzhushou_jilutubiao_c").withChildId(childId).withType(getTab(selectedIndex).title).send();
    }
}
