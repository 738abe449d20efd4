/*
 * Shows a plain block of text taken from a RangeKey whose tag is a String.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

/**
 * 文本描述
 */
public class HospitalTextItem extends BaseItemView<RangeKey> {
    TextView contentView;

    public HospitalTextItem(Context context, PagerVisibilityOwner onRefresh) {
        super(context, onRefresh);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.me;
    }

    @Override
    public void init() {
        contentView = findViewById(R.id.a0s);
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        // A tag that is not a String leaves whatever text the view already shows, since nothing is
        // cleared here.
        if (data.tag instanceof String) {
            contentView.setText((String) data.tag);
        }
    }

}
