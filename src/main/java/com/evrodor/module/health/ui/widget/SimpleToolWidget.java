/*
 * Item that only inflates layout ih for a RangeKey row; init and bind add nothing to the
 * BaseItemView behavior.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class SimpleToolWidget extends BaseItemView<RangeKey> {

    public SimpleToolWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();

    }

    @Override
    public void bind(int position, RangeKey item) {
        // The bound item's tag is not read here.
        super.bind(position, item);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ih;
    }
}
