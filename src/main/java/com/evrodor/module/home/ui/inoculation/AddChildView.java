/*
 * Shows an add-child entry as a list item; a tap on the view with id al logs an analytics event
 * and then opens the add-child screen through ChildRouter.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class AddChildView extends BaseItemView implements View.OnClickListener {

    public AddChildView(Context context, InoculationFragment owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        findViewById(R.id.al).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only this view is handled, because init registers the listener on it and nowhere else.
        if (v.getId() == R.id.al) {
            Analytics.onEvent("index_add_child_c");
            ChildRouter.openAdd(getContext());
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ef;
    }
}
