/*
 * A list row bound to a RangeKey that opens the child list screen when tapped.
 * AdvertisementAdapter builds it for TYPE_CHILD_ITEM_EMPTY headers.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class AddChildItem extends BaseItemView<RangeKey> {
    public AddChildItem(Context context, PagerVisibilityOwner refer) {
        super(context, refer);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.oe;
    }

    @Override
    public void init() {
        super.init();
        // Set on the item view itself after super.init(), so the whole row is the tap target.
        setOnClickListener(this::onAddChildClick);
    }

    private void onAddChildClick(View view) {
        ChildRouter.openChildList(getContext(), false);
    }
}
