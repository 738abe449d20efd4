/*
 * Shows one vaccine's stock row in a list item bound from a RangeKey whose tag carries a
 * VaccineInventory. init caches the four views, then bind hands the name text and stock coloring
 * to TipUtils and shows the manufacturer only when one is present. A tag of any other type leaves
 * every view as it was last bound.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.hospital.tips.TipUtils;
import com.evrodor.yeemiao.R;

public class VaccineInventoryItem extends BaseItemView<RangeKey> {

    public VaccineInventoryItem(Context context, PagerVisibilityOwner visibilityOwner) {
        super(context, visibilityOwner);
    }

    TextView nameView;
    TextView stockView;
    TextView manufacturerView;
    LinearLayout manufacturerLayout;

    @Override
    public void init() {
        nameView = (TextView) findViewById(R.id.ao9);
        stockView = (TextView) findViewById(R.id.aob);
        manufacturerView = (TextView) findViewById(R.id.ao8);
        manufacturerLayout = (LinearLayout) findViewById(R.id.xt);
    }

    @Override
    public void bind(int position, RangeKey data) {
        if (data.tag instanceof VaccineInventory) {
            VaccineInventory inventory = (VaccineInventory) data.tag;
            TipUtils.showHospitalText(
                    getContext(),
                    nameView,
                    inventory.getVccId(),
                    inventory.getVccName(),
                    inventory.getSpecification(),
                    inventory.getFeeType(),
                    false,
                    "");

            // Both the stock view and the name view are passed in with the stock and status
            // values.
            TipUtils.setCountColors(stockView, nameView, inventory.getStock(), inventory.getStatus(), true);

            // A null or empty manufacturer hides its whole layout, so a reused item does not keep
            // another vaccine's manufacturer.
            if (TextUtils.isEmpty(inventory.getManufacturerName())) {
                manufacturerLayout.setVisibility(View.GONE);
            } else {
                manufacturerLayout.setVisibility(View.VISIBLE);
                manufacturerView.setText(inventory.getManufacturerName());
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.md;
    }

}
