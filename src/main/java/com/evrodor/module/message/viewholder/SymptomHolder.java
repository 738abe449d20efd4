/*
 * Binds one symptom row from a Map of strings: a colored badge with a title and a content text. A
 * tap anywhere on the row is passed on to the content view.
 */
package com.evrodor.module.message.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.Map;

/**
* 显示疾病问题的一行
*/
public class SymptomHolder extends GenericHolder<RangeKey> {

    /**
     * 疾病的颜色
     */
    private final RoundRectTextView symptomBadge;
    /**
     * 疾病问题
     */
    private final TextView contentView;

    public SymptomHolder(View itemView) {
        super(itemView);
        symptomBadge = itemView.findViewById(R.id.aev);
        contentView = itemView.findViewById(R.id.aeu);
        // A tap on the row is turned into a click on contentView, so any listener attached to
        // contentView handles the whole row.
        itemView.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        contentView.performClick();
    }

    @Override
    public void bindData(int position, RangeKey object) {
        // The tag must be a Map of strings with "symptomColor", "title" and "content".
        Map<String, String> symptom = (Map<String, String>) object.tag;
        // Color.parseColor expects a form such as "#FF0000" and throws IllegalArgumentException on
        // text it cannot parse.
        int color = Color.parseColor(symptom.get("symptomColor"));
        // The same parsed color is used for both border and text, so the badge is drawn in one
        // color.
        symptomBadge.setBorderColor(color);
        symptomBadge.setTextColor(color);
        symptomBadge.setText(symptom.get("title"));
        contentView.setText(symptom.get("content"));
    }
}
