/*
 * Shows one tip string from the RangeKey tag and hides the text view when that string is empty.
 */
package com.evrodor.module.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class TipHolder extends GenericHolder<RangeKey> {

    public TextView tipView;

    public TipHolder(View itemView) {
        super(itemView);
        tipView = this.itemView.findViewById(R.id.a9_);
    }

    @Override
    public void bindData(int pos, RangeKey object) {
        // The tag must be a String or null. A null or empty tip hides the view, while the text is
        // still set.
        String tip = (String) object.tag;
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }
}
