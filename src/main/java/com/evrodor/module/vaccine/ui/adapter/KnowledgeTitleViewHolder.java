/*
 * Binds a title row of the knowledge list. The background and text color come from the item, and
 * the title, hot marker and click tag come from its VaccineResource. An exposure event is logged
 * for types 5 and 1 on every bind.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultVaccineKnowledge;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.vaccine.model.VaccineKnowledgeItem;
import com.evrodor.yeemiao.R;

public class KnowledgeTitleViewHolder extends GenericHolder<RangeKey> {

    TextView titleView;
    ImageView hotView;

    public KnowledgeTitleViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.amc);
        hotView = view.findViewById(R.id.vf);
    }


    /**
     * INVISIBLE rather than GONE keeps the marker's space, so the row's layout is the same whether
     * or not the resource is hot.
     */
    private void setHotVisibility(ResultVaccineKnowledge.VaccineResource vaccineResource) {
        if (vaccineResource.isHot) {
            hotView.setVisibility(View.VISIBLE);
        } else {
            hotView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindData(int position, RangeKey rangeKey) {
        if (rangeKey instanceof VaccineKnowledgeItem) {
            VaccineKnowledgeItem knowledgeItem = (VaccineKnowledgeItem) rangeKey;

            // colorId is used as a background resource id, while iconId is passed to setTextColor
            // as a color value rather than a resource id.
            titleView.setBackgroundResource(knowledgeItem.colorId);
            titleView.setTextColor(knowledgeItem.iconId);

            if (knowledgeItem.tag instanceof ResultVaccineKnowledge.VaccineResource) {
                ResultVaccineKnowledge.VaccineResource vaccineResource = (ResultVaccineKnowledge.VaccineResource) knowledgeItem.tag;
                setHotVisibility(vaccineResource);
                titleView.setText(vaccineResource.title);
                titleView.setTag(knowledgeItem);
                // Because this runs in bindData, the exposure event fires again each time a
                // recycled row is rebound while scrolling; other types log nothing.
                switch (knowledgeItem.type) {
                    case 5:
                        Analytics.trackEventWithTwoValues("yeemiaoknowledge_button_s", knowledgeItem.name, vaccineResource.title);
                        break;
                    case 1:
                        Analytics.trackEventWithValue("yeemiaoknowledge_feature_s", vaccineResource.articleId);
                        break;
                }
            }
        }
    }
}
