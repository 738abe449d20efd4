/*
 * Placeholder row that inflates a fixed layout and adds no binding of its own, passing null as the
 * second constructor argument to BaseItemView.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;

import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

/**
 * Description: 占位view
 */
public class PlaceholderItemView extends BaseItemView<Object> {


    public PlaceholderItemView(Context context) {
        super(context, null);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.lx;
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void bind(int position, Object baseViewType) {
        super.bind(position, baseViewType);
    }
}
