/*
 * Shows an update-time line from a RangeKey whose tag is a date string.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

/**
 * 更新时间
 */

public class HospitalUpdateTimeItem extends BaseItemView<RangeKey> {
    TextView dateView;

    public HospitalUpdateTimeItem(Context context, PagerVisibilityOwner onRefresh) {
        super(context, onRefresh);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.mf;
    }

    @Override
    public void init() {
        dateView = findViewById(R.id.a0s);
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag instanceof String) {
            // Passes the tag to DateUtils2.getRelativeDateLabel with the pattern yyyy-MM-dd and
            // prefixes the result with 更新于. A tag that is not a String leaves the previous text.
            dateView.setText(String.format("更新于%s", DateUtils2.getRelativeDateLabel((String) data.tag,"yyyy-MM-dd")));
        }
    }
}
