/*
 * Shows one label and value pair taken from a DetailLine stored in the RangeKey's tag.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.HolderBase;
import com.evrodor.module.vaccine.model.DetailLine;
import com.umeng.R;

public class TitleContentViewHolder extends HolderBase {


    private TextView titleView;

    private TextView contentView2;

    public TitleContentViewHolder(View contentView) {
        super(contentView);

        // Both ids come from the imported R class of another package, not from the app's own R.
        titleView = contentView.findViewById(R.id.title);
        contentView2 = contentView.findViewById(R.id.content);

    }

    @Override
    public void bindData(RangeKey rangeKey, int position) {
        // A missing key or tag leaves the views unchanged; any other tag type throws at the cast
        // below.
        if (rangeKey == null || rangeKey.tag == null) {
            return;
        }
        DetailLine line = (DetailLine) rangeKey.tag;

        titleView.setText(line.label);
        contentView2.setText(line.value);


    }

    @Override
    public View getSwipeableContainerView() {
        return null;
    }
}
