/*
 * Lists grow tool categories with their image and title, highlights the one whose type code
 * matches selectedTypeCode, and reports taps to a single ToolCategoryClickListener. Taps come from
 * item views when the list is clickable, or from code through clickItem and clickByTypeCode; all
 * three routes end in onCategoryClick. Selection styling and click wiring are applied only while
 * rows are bound, so changes show once rows are bound again.
 */
package com.evrodor.module.grow.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ToolCategoryAdapter extends BaseRecyclerAdapter<ToolCategoryAdapter.ToolCategoryViewHolder, DBGrowToolCategory> implements View.OnClickListener {

    /**
     * At -1, no row is highlighted unless some category has that code.
     */
    private int selectedTypeCode = -1;
    private boolean clickable = true;
    private ToolCategoryClickListener itemClickListener;

    public ToolCategoryAdapter() {
        super(null);
    }

    /**
     * The clickable flag is read during binding, so it affects only rows bound after this call.
     */
    public void updateData(List<DBGrowToolCategory> list, boolean clickable) {
        this.clickable = clickable;
        setItems(list);
    }

    public void setData(List<DBGrowToolCategory> list) {
        updateData(list, true);
    }

    /**
     * Rows already on screen keep their old look until they are bound again; nothing here
     * refreshes them.
     */
    public void setSelectedTypeCode(int typeCode) {
        this.selectedTypeCode = typeCode;
    }

    public void setItemClickListener(ToolCategoryClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Out-of-range positions are ignored, and so is every position while the list is empty.
     */
    public void clickItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            if (itemClickListener != null) {
                itemClickListener.onCategoryClick(getItem(position));
            }
        }
    }

    /**
     * Every item with the code fires the listener. Duplicate codes therefore give several
     * callbacks, and no match gives none.
     */
    public void clickByTypeCode(int typeCode) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTypeCode() == typeCode && itemClickListener != null) {
                    itemClickListener.onCategoryClick(items.get(i));
                }
            }
        }
    }

    @Override
    public ToolCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout root's size attributes are not
        // resolved against the RecyclerView.
        View view = View.inflate(parent.getContext(), R.layout.lu, null);
        return new ToolCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolCategoryViewHolder holder, int position) {
        DBGrowToolCategory toolCategory = getItem(position);
        holder.titleView.setText(toolCategory.getTypeDesc());
        holder.imageView.loadUrl(toolCategory.getImgUrl(), -1);

        // onClick reads this tag back, so it must be set on every bind for a recycled view to
        // report the right category.
        holder.itemView.setTag(toolCategory);
        // When the list is not clickable, no listener is attached during this bind.
        if (clickable) {
            holder.itemView.setOnClickListener(this);
        }
        // Both branches set every styled property, so a recycled row never keeps the highlight of
        // the category it showed before.
        if (selectedTypeCode == toolCategory.getTypeCode()) {
            holder.imageView.setColorFilter(holder.imageView.getResources().getColor(R.color.e0));
            holder.imageView.setBackgroundResource(R.drawable.s0);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.titleView.getResources().getDimensionPixelSize(R.dimen.j8));
            holder.titleView.setTextColor(holder.titleView.getResources().getColor(R.color.e6));
        } else {
            holder.imageView.clearColorFilter();
            holder.imageView.setBackgroundDrawable(null);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.titleView.getResources().getDimensionPixelSize(R.dimen.iv));
            holder.titleView.setTextColor(holder.titleView.getResources().getColor(R.color.e5));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (itemClickListener != null) {
            DBGrowToolCategory category = (DBGrowToolCategory) v.getTag();
            itemClickListener.onCategoryClick(category);
        }
    }

    public static class ToolCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RemoteImageView imageView;

        ToolCategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(com.umeng.R.id.text);
            imageView = (RemoteImageView) itemView.findViewById(com.umeng.R.id.icon);
        }
    }

    public interface ToolCategoryClickListener {
        void onCategoryClick(DBGrowToolCategory category);
    }

}
