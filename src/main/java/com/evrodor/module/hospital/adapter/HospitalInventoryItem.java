/*
 * Shows a row that opens the vaccine inventory screen for one child and hospital. bind stores both
 * ids from the tag map, and the click handler reads them at tap time.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.Map;

/**
 * 查看疫苗库存
 */
public class HospitalInventoryItem extends BaseItemView<RangeKey> {
    private long childId;
    private long hospitalId;

    public HospitalInventoryItem(Context context, PagerVisibilityOwner onRefresh) {
        super(context, onRefresh);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.mc;
    }

    @Override
    public void init() {
        findViewById(R.id.a03).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalRouter.openInventoryDetail(getContext(), childId, hospitalId, false);
            }
        });
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag instanceof Map) {
            Map map = (Map) data.tag;
            // Both keys must hold Long values, or unboxing fails. A tag that is not a Map leaves
            // the ids from the previous bind, or 0 before any bind.
            childId = (long) map.get("childId");
            hospitalId = (long) map.get("hospitalId");
        }
    }
}
