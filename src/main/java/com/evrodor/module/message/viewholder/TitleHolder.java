/*
 * Shows the RangeKey tag as a title string in the view with id title from com.umeng.R.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.umeng.R;

public class TitleHolder extends GenericHolder<RangeKey> {

    public TextView titleView;

    public TitleHolder(View itemView) {
        super(itemView);
        titleView = this.itemView.findViewById(R.id.title);
    }

    @Override
    public void bindData(int pos, RangeKey object) {
        // The tag must be a String or null, since anything else throws ClassCastException.
        titleView.setText((String) object.tag);
    }
}
