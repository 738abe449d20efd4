package com.evrodor.module.base.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.yeemiao.R;

/**
 * The thin line between two rows of a section (ListItem.createDivider), inset from the left and
 * right edges.
 */
public class SectionHeaderHolder extends ItemViewHolder {

    private SectionHeaderHolder(View itemView) {
        super(itemView);
    }

    public static SectionHeaderHolder create(ViewGroup parent, int inset) {
        return create(parent, inset, inset);
    }

    public static SectionHeaderHolder create(ViewGroup parent, int leftInset, int rightInset) {
        View line = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = leftInset;
        params.rightMargin = rightInset;
        line.setLayoutParams(params);
        line.setBackgroundColor(parent.getResources().getColor(R.color.app_bg));
        return new SectionHeaderHolder(line);
    }

    @Override
    public void bind(ListItem item) {
    }
}
