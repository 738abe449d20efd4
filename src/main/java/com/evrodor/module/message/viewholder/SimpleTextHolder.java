/*
 * Shows the RangeKey tag as the text of a single TextView.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class SimpleTextHolder extends GenericHolder<RangeKey> {

    private final TextView textView;

    public SimpleTextHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tn);
    }

    @Override
    public void bindData(int position, RangeKey object) {
        // The tag must be a CharSequence or null, since anything else throws ClassCastException. A
        // null tag leaves the TextView empty.
        textView.setText((CharSequence) object.tag);
    }
}
