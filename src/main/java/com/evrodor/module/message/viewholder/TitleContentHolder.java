/*
 * Binds a title and a content text from a Map tag of strings, after the GenericHolder base
 * binding.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.umeng.R;

import java.util.Map;

public class TitleContentHolder extends GenericHolder<RangeKey> {

    private final TextView titleView;
    private final TextView contentView;

    public TitleContentHolder(View itemView) {
        super(itemView);
        // The title id comes from com.umeng.R, while the content id comes from the app's own R.
        titleView = itemView.findViewById(R.id.title);
        contentView = itemView.findViewById(com.evrodor.yeemiao.R.id.l_);
    }

    @Override
    public void bindData(int position, RangeKey object) {
        super.bindData(position, object);
        // This is an unchecked cast. A missing "title" or "content" key gives null, which leaves
        // that view empty.
        Map<String, String> symptom = (Map<String, String>) object.tag;
        titleView.setText(symptom.get("title"));
        contentView.setText(symptom.get("content"));
    }
}
