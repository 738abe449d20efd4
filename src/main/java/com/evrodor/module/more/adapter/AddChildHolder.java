/*
 * A fixed list row that only supplies layout R.layout.oh; it has no binding or click handling of
 * its own.
 */
package com.evrodor.module.more.adapter;

import android.content.Context;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class AddChildHolder extends BaseItemView<RangeKey> {

    public AddChildHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.oh;
    }
}
