/*
 * Shows the child's name and the stay tip, both taken from a string array in the item's tag.
 */
package com.evrodor.module.message.holder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
 * The 30-minute stay tip (RangeKey type 12); the item's data is {child's name, tip text}.
 */
public class TipHolder extends GenericHolder<RangeKey> {

    private final TextView nameView;
    private final TextView tipView;

    public TipHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.stay_observer_child_name);
        tipView = itemView.findViewById(R.id.a9_);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // The array needs at least two entries: index 0 is the name, index 1 the tip.
        String[] texts = (String[]) item.tag;
        nameView.setText(texts[0]);
        tipView.setText(texts[1]);
    }
}
