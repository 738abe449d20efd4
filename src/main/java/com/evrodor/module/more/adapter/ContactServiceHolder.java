/*
 * A row with no data binding whose one clickable view, R.id.ad, opens the add-child screen through
 * ChildRouter using the clicked view's context.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class ContactServiceHolder extends BaseItemView<RangeKey> implements View.OnClickListener {

    public ContactServiceHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void onClick(View v) {
        ChildRouter.openAdd(v.getContext());
    }

    @Override
    public void init() {
        super.init();
        findViewById(R.id.ad).setOnClickListener(this);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ok;
    }
}
