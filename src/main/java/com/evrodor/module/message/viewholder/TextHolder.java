/*
 * Shows the RangeKey tag as text after running the GenericHolder base binding.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class TextHolder extends GenericHolder<RangeKey> {

    private TextView textView;

    public TextHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.ak3);
    }

    @Override
    public void bindData(int position, RangeKey object) {
        // The base binding runs first, then the tag is shown. The tag must be a CharSequence or
        // null.
        super.bindData(position, object);
        textView.setText((CharSequence) object.tag);
    }
}
