/*
 * Item whose RangeKey tag holds the list of tools shown by a ToolListView.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.ToolListView;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ToolListWidget extends BaseItemView<RangeKey> {

    public ToolListView toolList;

    public ToolListWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        toolList = findViewById(R.id.ah6);
        toolList.setMinShowRows(1);
    }

    @Override
    public void bind(int position, RangeKey item) {
        super.bind(position, item);
        // Raw cast: the tag must be a List or bind throws ClassCastException; a null tag is passed
        // on as null.
        List groupCheckItems = (List) item.tag;
        toolList.setTools(groupCheckItems);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ig;
    }
}
