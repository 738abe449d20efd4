/*
 * A header row that shows or hides a tappable tip according to the checked flag of the ToggleItem
 * in the bound RangeKey. AdvertisementAdapter binds it for TYPE_CHILD_INFO, checked when there are
 * 1 to 4 children. Tapping the tip opens the add-child screen.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.more.entity.ToggleItem;
import com.evrodor.yeemiao.R;

public class ServiceTipItem extends BaseItemView<RangeKey> {

    private View tipView;

    public ServiceTipItem(Context context, PagerVisibilityOwner refer) {
        super(context, refer);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.of;
    }

    @Override
    public void init() {
        super.init();
        tipView = findViewById(R.id.ad);
        // The listener is on the tip view only, so taps elsewhere in the row do nothing here.
        tipView.setOnClickListener(this::onTipClick);
    }

    private void onTipClick(View view) {
        ChildRouter.openAdd(getContext());
    }

    @Override
    public void bind(int index, RangeKey item) {
        super.bind(index, item);
        // Any other tag leaves the tip's visibility unchanged. The RangeKey itself must be
        // non-null, since its tag is read.
        if (item.tag instanceof ToggleItem) {
            ToggleItem toggleItem = (ToggleItem) item.tag;
            tipView.setVisibility(toggleItem.checked ? View.VISIBLE : View.GONE);
        }
    }

}
