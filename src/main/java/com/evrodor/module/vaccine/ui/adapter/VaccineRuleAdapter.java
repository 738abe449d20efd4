/*
 * Feeds a sticky-header list of vaccine reference rows. Each VaccineHeaderItem's type picks a
 * plain, secondary or rule-group layout. Rule groups are filled with one VaccineInfoView per
 * RuleVaccine, and tapping such a view logs a click and opens that vaccine's detail for the stored
 * child. Header ids split the rows into rule groups and everything else, and header holders are
 * never bound with data.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.RuleVaccine;
import com.evrodor.module.base.widget.item.ItemViewHolder;
import com.evrodor.module.vaccine.presenter.VaccineHeaderItem;
import com.evrodor.module.vaccine.ui.VaccineDetailActivity;
import com.evrodor.module.vaccine.view.VaccineInfoView;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.List;

public class VaccineRuleAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, VaccineHeaderItem> implements StickyHeaderAdapter {

    /**
     * TYPE_GROUP has no branch of its own: onCreateViewHolder gives it the rule-group layout, but
     * onBindViewHolder does not bind it.
     */
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_RULE_GROUP = 2;
    public static final int TYPE_PLAIN = 3;
    public static final int TYPE_PLAIN_SECONDARY = 4;

    /**
     * Used to build child VaccineInfoViews and to start the detail screen.
     */
    private Context context;
    private Long childId;

    public VaccineRuleAdapter(Context context, Long childId) {
        this.context = context;
        this.childId = childId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PLAIN) {
            return new ItemViewHolder(inflate(R.layout.qs, parent));
        } else if (viewType == TYPE_PLAIN_SECONDARY) {
            return new ItemViewHolder(inflate(R.layout.qv, parent));
        } else {
            return new RuleGroupViewHolder(inflate(R.layout.qu, parent));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Plain and secondary rows show their layout as inflated; only rule groups take data from
        // the item.
        if (getItemViewType(position) == TYPE_RULE_GROUP) {
            VaccineHeaderItem item = getItem(position);
            RuleGroupViewHolder ruleViewHolder = (RuleGroupViewHolder) holder;
            ruleViewHolder.titleView.setText(item.text);
            // For rule groups the vaccines list must be set.
            List<RuleVaccine> vaccines = item.vaccines;
            int ruleVaccineSize = vaccines.size();
            int childSize = ruleViewHolder.childContainer.getChildCount();
            // Example: a recycled holder with 4 children bound to 2 vaccines rebinds the first 2
            // and hides the other 2; bound to 5 vaccines, it reuses all 4 and adds a fifth.
            // Children are never removed, so a container keeps as many views as the largest group
            // it has shown.
            int maxSize = Math.max(childSize, ruleVaccineSize);
            // Reuse existing child views, add missing ones and hide the surplus.
            for (int i = 0; i < maxSize; i++) {
                VaccineInfoView ruleView;
                if (i < childSize) {
                    ruleView = (VaccineInfoView) ruleViewHolder.childContainer.getChildAt(i);
                } else {
                    ruleView = new VaccineInfoView(context);
                    // Only newly created views get a listener; reused views keep theirs, which
                    // reads the current tag on each tap.
                    ruleView.setOnClickListener(v -> onRuleClick(v));
                    ruleViewHolder.childContainer.addView(ruleView);
                }
                if (i < ruleVaccineSize) {
                    RuleVaccine ruleVaccine = vaccines.get(i);
                    ruleView.setVaccine(ruleVaccine);
                    // onRuleClick casts this tag back to RuleVaccine.
                    ruleView.setTag(ruleVaccine);
                    ruleView.setVisibility(View.VISIBLE);
                } else {
                    ruleView.setVisibility(View.GONE);
                }
            }

        }
    }

    private void onRuleClick(View v) {
        RuleVaccine ruleVaccine = (RuleVaccine) v.getTag();
        Analytics.trackEventWithValue("vacc_reference_detail_c", ruleVaccine.vccId);
        VaccineDetailActivity.start(context, childId, ruleVaccine.vccId, ruleVaccine.vccName);
    }

    @Override
    public int getItemViewType(int position) {
        VaccineHeaderItem item = getItem(position);
        // The item's own type field becomes the view type; values other than 3 and 4 get the
        // rule-group layout.
        return item.type;
    }

    // Header id: only rule groups get a visible header.
    @Override
    public long getHeaderId(int position) {
        // Ids are per kind, not per group: every rule group returns 1 and every other row returns
        // 0.
        int viewType = getItemViewType(position);
        if (viewType != TYPE_RULE_GROUP) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup, long id) {
        return createGroupHolder(viewGroup, id);
    }

    public ItemViewHolder createGroupHolder(ViewGroup viewGroup, long id) {
        // Id 0 gets a bare empty View, so rows that are not rule groups have a header with no
        // content.
        if (id == 0) {
            return new ItemViewHolder(new View(viewGroup.getContext()));
        } else {
            View rootView = inflate(R.layout.qt, viewGroup);
            View titleView = rootView.findViewById(R.id.a0w);
            // Adds right padding to the title, using a dimension read from the application's
            // resources rather than from the parent's context.
            titleView.setPadding(0, 0, CommonApp.getInstance().getResources().getDimensionPixelSize(R.dimen.jc), 0);
            return new ItemViewHolder(rootView);
        }

    }

    @Override
    public void bindHeaderHolder(RecyclerView.ViewHolder viewHolder, int index) {
        bindEmpty((ItemViewHolder) viewHolder, index);
    }

    // Group headers show static content only.
    public void bindEmpty(ItemViewHolder holderBase, int position) {

    }

    /**
     * Holds a group title and the LinearLayout that onBindViewHolder fills with VaccineInfoViews.
     */
    private static class RuleGroupViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        LinearLayout childContainer;

        RuleGroupViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.ame);
            childContainer = view.findViewById(R.id.w8);
        }
    }


}
