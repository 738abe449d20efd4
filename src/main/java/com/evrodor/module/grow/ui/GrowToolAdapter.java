/*
 * Adapts grow tool categories to an auto-wrapping grid of GrowToolView items in five columns. Each
 * item receives the child id and page path stored here at the moment it is bound.
 */
package com.evrodor.module.grow.ui;

import android.view.ViewGroup;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.widget.autorow.AutoWrapAdapter;
import com.evrodor.module.grow.widget.GrowToolView;

import java.util.List;

public class GrowToolAdapter extends AutoWrapAdapter<GrowToolCategory, GrowToolView> {

    private UrlBuilder path;
    private Long childId;

    public GrowToolAdapter(List<GrowToolCategory> datas) {
        super(datas);
    }

    /**
     * The id reaches views only through bindItem, so views that are already bound keep the
     * previous id until they are bound again.
     */
    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    @Override
    public GrowToolView createItemView(ViewGroup parent) {
        return new GrowToolView(parent.getContext());
    }

    @Override
    public void bindItem(GrowToolView itemView, GrowToolCategory growTool) {
        itemView.setChildId(childId);
        itemView.setPath(path);
        itemView.setTool(growTool);
    }

    // the first row holds indices below the column count; later rows are laid out two items per index
    @Override
    public int getFirstIndex(int index) {
        // For example, with five columns, index 2 maps to items 2 and 7, while index 6 maps to
        // items 12 and 13.
        if (index >= getColumnCount()) {
            return index * 2;
        }
        return index;
    }

    @Override
    public int getSecondIndex(int index) {
        if (index < getColumnCount()) {
            return index + getColumnCount();
        }
        return getFirstIndex(index) + 1;
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public int getDoubleRowThreshold() {
        return 5;
    }
}
