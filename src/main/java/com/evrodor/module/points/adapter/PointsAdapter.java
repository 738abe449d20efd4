/*
 * Builds the points page as a section list: header rows keyed by RangeKey(type, id, payload) sit
 * above a paged list of hot goods. Headers are the panel, the novice group list, a task title,
 * each rule group followed by its visible items and an expand row holding the rest, and a
 * hot-exchange title added with the first page. updateRuleGroups either copies new values into the
 * groups already shown or rebuilds all task rows. Each header holder and the footer are made full
 * span, so goods alone share the staggered grid's columns.
 */
package com.evrodor.module.points.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.common.widget.list.StickyHeaderViewHolder;
import com.evrodor.module.base.api.response.result.HotGood;
import com.evrodor.module.base.model.vo.PointRuleGroup;
import com.evrodor.module.base.model.vo.PointRuleItem;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.SectionListAdapter;
import com.evrodor.module.points.model.ExpandableGroup;
import com.evrodor.module.points.widget.ExpandableHeaderView;
import com.evrodor.module.points.widget.HotGoodItemView;
import com.evrodor.module.points.widget.NoviceBenefitsHolder;
import com.evrodor.module.points.widget.PointRuleGroupHolder;
import com.evrodor.module.points.widget.PointRuleItemHolder;
import com.evrodor.module.points.widget.PointsPanelView;
import com.evrodor.module.points.widget.TextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分
 */

public class PointsAdapter extends SectionListAdapter<HotGood> {
    /**
     * Headers of this type are rendered by PointsPanelView.
     */
    public static final int TYPE_LOADING = 0;

    public static final int TYPE_GROUP_LIST = 1;
    public static final int TYPE_TASK_TITLE = 2;
    public static final int TYPE_RULE_GROUP = 3;
    public static final int TYPE_RULE_ITEM = 4;
    public static final int TYPE_EXPAND = 5;
    public static final int TYPE_HOT_TITLE = 6;
    public static final int TYPE_HOT_GOOD = 7;

    private List<PointRuleGroup> ruleGroups;
    private final BaseActivity activity;


    public PointsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        RangeKey key = new RangeKey(TYPE_LOADING, TYPE_LOADING);
        setHeader(key);
    }

    public void showRuleGroups(List<PointRuleGroup> ruleGroups) {
        RangeKey key = new RangeKey(TYPE_GROUP_LIST, TYPE_GROUP_LIST, ruleGroups);
        setHeader(key);
    }

    public void showEmpty() {
        // Removes only the novice group list; task rows and goods stay.
        removeHeaderTypes(new int[]{TYPE_GROUP_LIST});
    }


    public void updateRuleGroups(List<PointRuleGroup> ruleGroups) {
        // A null list leaves the current rows untouched.
        if (ruleGroups == null) {
            return;
        }
        if (refreshInPlace(ruleGroups)) {
            return;
        }
        // Kept so the next update can compare against it in refreshInPlace.
        this.ruleGroups = ruleGroups;
        // Old task rows are removed first so a rebuild does not leave stale items behind.
        removeHeaderTypes(TYPE_TASK_TITLE, TYPE_RULE_GROUP, TYPE_RULE_ITEM, TYPE_EXPAND);
        // Ids are pre-incremented from here: the title gets 1001, the first group 1002, its first
        // item 1003, and so on, staying below the hot title's fixed 100000.
        int id = 1000;
        setHeader(new RangeKey(TYPE_TASK_TITLE, ++id, "做任务赚豆豆"));
        for (PointRuleGroup group : ruleGroups) {
            setHeader(new RangeKey(TYPE_RULE_GROUP, ++id, group));
            // A group without items gets only its header row and no expand row.
            if (group.list == null || group.list.size() <= 0) {
                continue;
            }
            List<RangeKey> keys = new ArrayList<>();
            int visible = 0;
            for (int i = 0; i < group.list.size(); i++) {
                PointRuleItem item = group.list.get(i);
                // Novice groups show every unfinished item; their finished items go to the hidden
                // list.
                if (group.isNoviceTask() && !item.isDone) {
                    // 新手任务，显示所有未完成的任务
                    setHeader(new RangeKey(TYPE_RULE_ITEM, ++id, item));
                } else {
                    // Other groups show at most their first two unfinished items; for items [done,
                    // open, open, open], the second and third are shown and the first and fourth
                    // are hidden.
                    if (visible < 2 && !item.isDone) {
                        visible++;
                        setHeader(new RangeKey(TYPE_RULE_ITEM, ++id, item));
                    } else {
                        keys.add(new RangeKey(TYPE_RULE_ITEM, ++id, item));
                    }
                }
            }
            // An expand row is added after every group that has items, even when nothing is
            // hidden.
            ExpandableGroup group1 = new ExpandableGroup();
            group1.items = keys;
            setHeader(new RangeKey(TYPE_EXPAND, ++id, group1));
        }
    }

    // Copies the new values into the shown groups when their structure is unchanged
    private boolean refreshInPlace(List<PointRuleGroup> ruleGroups) {
        if (this.ruleGroups != null) {
            // A different group count means the layout changed, so the caller rebuilds.
            if (this.ruleGroups.size() != ruleGroups.size()) {
                return false;
            }
            boolean b=true;
            for (int i = 0; i < this.ruleGroups.size(); i++) {
                PointRuleGroup oldGroup = this.ruleGroups.get(i);
                PointRuleGroup newGroup = ruleGroups.get(i);
                // Group fields are copied before the item counts are compared, so a mismatched
                // group is already partly overwritten when the rebuild starts.
                oldGroup.id = newGroup.id;
                oldGroup.name = newGroup.name;
                oldGroup.description = newGroup.description;
                oldGroup.ruleCode = newGroup.ruleCode;
                if (oldGroup.list == null || newGroup.list == null || oldGroup.list.size() != newGroup.list.size()) {
                    b= false;
                    break;
                }
                for (int j = 0; j < oldGroup.list.size(); j++) {
                    PointRuleItem oldItem = oldGroup.list.get(j);
                    PointRuleItem newItem = newGroup.list.get(j);
                    oldItem.id = newItem.id;
                    // Only values are copied; which rows are shown or hidden is not recomputed, so
                    // an item that becomes done keeps its current place.
                    oldItem.isDone = newItem.isDone;
                    oldItem.name = newItem.name;
                    oldItem.summary = newItem.summary;
                    oldItem.source = newItem.source;
                    oldItem.url = newItem.url;
                    oldItem.isShowDone = newItem.isShowDone;
                    oldItem.pointDisplay = newItem.pointDisplay;
                }
            }
            if(b){
                // Rows are redrawn only when every group matched; otherwise the caller rebuilds
                // and redraws.
                notifyDataSetChanged();
            }
            return b;
        }
        return false;
    }

    @Override
    public void applyFirstPage(List<HotGood> data) {
        // The title is added only when the first page loads, always with the fixed id 100000.
        if (page == 1) {
            RangeKey key = new RangeKey(TYPE_HOT_TITLE, 100000, "热门兑换");
            setHeader(key);
        }
        super.applyFirstPage(data);
    }

    @Override
    protected int getDataType(int position) {
        // Every data row is a hot good.
        return TYPE_HOT_GOOD;
    }

    @Override
    public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
        BaseItemView baseItemView = null;
        if (viewType == TYPE_LOADING) {
            PointsPanelView panelView = new PointsPanelView(activity, activity);
            panelView.setPath(getUrlBuilder());
            baseItemView = panelView;
        } else if (viewType == TYPE_GROUP_LIST) {
            NoviceBenefitsHolder benefitsHolder = new NoviceBenefitsHolder(activity, activity);
            benefitsHolder.setPath(getUrlBuilder());
            baseItemView = benefitsHolder;
        } else if (viewType == TYPE_HOT_TITLE || viewType == TYPE_TASK_TITLE) {
            TextHolder textHolder = new TextHolder(activity, activity);
            baseItemView = textHolder;
        } else if (viewType == TYPE_RULE_GROUP) {
            PointRuleGroupHolder ruleGroupHolder = new PointRuleGroupHolder(activity, activity);
            baseItemView = ruleGroupHolder;
        } else if (viewType == TYPE_RULE_ITEM) {
            PointRuleItemHolder itemHolder = new PointRuleItemHolder(activity, activity);
            itemHolder.setPath(getUrlBuilder());
            baseItemView = itemHolder;
        } else if (viewType == TYPE_EXPAND) {
            ExpandableHeaderView expandableHeaderView = new ExpandableHeaderView(activity, activity);
            // Expanding inserts the group's hidden item keys relative to the expand row's key;
            // collapsing removes the same keys.
            expandableHeaderView.setOnExpandClickListener(new ExpandableHeaderView.OnExpandClickListener() {
                @Override
                public void onExpanded(RangeKey key, List<RangeKey> keys) {
                    addHeaders(key, keys);
                }

                @Override
                public void onCollapsed(RangeKey key, List<RangeKey> keys) {
                    removeHeaders(keys);
                }
            });
            baseItemView = expandableHeaderView;
        }

        GenericHolder genericHolder = new GenericHolder(baseItemView);
        setFullSpan(genericHolder);
        return genericHolder;
    }

    @Override
    public GenericHolder createDataHolder(ViewGroup parent, int viewType) {
        HotGoodItemView hotGoodItemView = new HotGoodItemView(activity, activity);
        return new GenericHolder(hotGoodItemView);
    }

    @Override
    public StickyHeaderViewHolder createFooterViewHolder(ViewGroup parent) {
        StickyHeaderViewHolder holder = super.createFooterViewHolder(parent);
        setFullSpan(holder);
        return holder;
    }

    private void setFullSpan(RecyclerView.ViewHolder holder) {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(-1, -2);
        layoutParams.setFullSpan(true);
        holder.itemView.setLayoutParams(layoutParams);
    }


}
