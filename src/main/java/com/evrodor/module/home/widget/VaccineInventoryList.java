/*
 * List of VaccineItemView rows on top of ItemScrollView. Subclasses bind each item and map a
 * view's Integer tag to a vaccine id. The inventory list and the item list may arrive in either
 * order, because both setters re-run init, which writes a stock-status text into each item view
 * whose id matches an inventory entry.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.module.base.model.vo.VaccineInventory;

import java.util.List;

public abstract class VaccineInventoryList<T> extends ItemScrollView<T, VaccineItemView> {

    private List<VaccineInventory> vaccineInventories;

    public VaccineInventoryList(Context context) {
        super(context);
    }

    public VaccineInventoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VaccineInventoryList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the inventory and refreshes the item views at once; calling it with null makes init
     * skip the refresh.
     */
    public void setVaccineInventoryList(List<VaccineInventory> vaccineInventories) {
        this.vaccineInventories = vaccineInventories;
        init();
    }

    @Override
    public void setItemList(List<T> list) {
        // The items are built by the superclass first, so init sees the new item views.
        super.setItemList(list);

        init();
    }

    @Override
    protected VaccineItemView createItemView(int index) {

        return createVaccineItemView(index);
    }

    @Override
    protected void bindItemView(VaccineItemView itemView, T item, int position) {
        bindVaccineView(itemView, item, position);
    }

    protected abstract void bindVaccineView(VaccineItemView vaccineView, T data, int position);

    /**
     * Default factory returns a plain VaccineItemView and ignores the index; subclasses override
     * it to customise rows.
     */
    protected VaccineItemView createVaccineItemView(int index) {
        return  new VaccineItemView(getContext());
    }

    /**
     * Runs only once inventory data exists. Only item views tagged with an Integer are updated,
     * using the first inventory entry whose id equals getVaccineId(tag). Status 1 gives "有苗",
     * status 2 gives "缺苗", and any other status gives empty text. "·" is appended only when both
     * that text and the view's description are non-empty. Views with no matching entry keep their
     * earlier inventory text.
     */
    private void init() {
        if (vaccineInventories == null) {
            return;
        }
        for (int i = 0; i < getItemCount(); i++) {
            View itemView = getItemView(i);
            if (itemView instanceof VaccineItemView) {
                VaccineItemView vaccineItemView = (VaccineItemView) itemView;
                Object tag = itemView.getTag();
                if (tag instanceof Integer) {
                    int tagValue = (int) tag;
                    String vaccineId = getVaccineId(tagValue);
                    if (!TextUtils.isEmpty(vaccineId)) {
                        for (int index = 0; index < vaccineInventories.size(); index++) {
                            VaccineInventory vaccineInventory = vaccineInventories.get(index);
                            if (vaccineInventory.getVccId() != null && vaccineInventory.getVccId().equals(vaccineId)) {
                                StringBuilder desc = new StringBuilder();
                                if (vaccineInventory.getStatus() == 1) {
                                    desc.append("有苗");
                                } else if (vaccineInventory.getStatus() == 2) {
                                    desc.append("缺苗");
                                }

                                if (!TextUtils.isEmpty(vaccineItemView.getVaccineDesc())) {
                                    if (desc.toString().length() > 0) {
                                        desc.append("·");
                                    }
                                }

                                vaccineItemView.setVaccineInventory(desc.toString());
                                break;
                            }
                        }
                    }


                }
            }

        }

    }

    protected abstract String getVaccineId(int tagValue);
}
