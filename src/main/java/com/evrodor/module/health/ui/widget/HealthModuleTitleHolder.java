/*
 * Shows a list row whose title view gets a fixed title and subtitle from string resources and has
 * its "more" affordance hidden; the RangeKey value only decides whether the row is filled in. The
 * title view is looked up once in init and reused on every bind.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.umeng.R;

public class HealthModuleTitleHolder extends BaseItemView<RangeKey> {

    HealthModuleTitleView titleView;

    public HealthModuleTitleHolder(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    protected int getContentViewLayout() {
        return com.evrodor.yeemiao.R.layout.in;
    }

    @Override
    public void init() {
        super.init();
        titleView = (HealthModuleTitleView) findViewById(R.id.title);
    }

    @Override
    public void bind(int position, RangeKey key) {
        super.bind(position, key);
        // A null key skips the updates, so a reused row keeps whatever text it showed before.
        if (key != null) {
            titleView.hideMore();
            titleView.setModuleTitleText(getResources().getString(com.evrodor.yeemiao.R.string.ie));
            titleView.setModuleSubtitleText(getResources().getString(com.evrodor.yeemiao.R.string.id));
        }
    }
}
