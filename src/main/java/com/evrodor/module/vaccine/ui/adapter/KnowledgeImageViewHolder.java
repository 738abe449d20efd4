/*
 * Binds an image row of the knowledge list: the picture, title and optional summary come from the
 * item's VaccineResource. It then tags the action view with the item so that KnowledgeAdapter's
 * article click can find it.
 */
package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.ResultVaccineKnowledge;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.vaccine.model.VaccineKnowledgeItem;
import com.evrodor.yeemiao.R;

public class KnowledgeImageViewHolder extends GenericHolder<RangeKey> {

    RemoteImageView image;
    TextView titleView;
    TextView summaryView;
    View actionView;

    public KnowledgeImageViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.a_d);
        titleView = view.findViewById(R.id.am3);
        summaryView = view.findViewById(R.id.alq);
        actionView = view.findViewById(R.id.xr);
    }

    @Override
    public void bindData(int position, RangeKey rangeKey) {
        super.bindData(position, rangeKey);
        if (rangeKey instanceof VaccineKnowledgeItem) {
            VaccineKnowledgeItem knowledgeItem = (VaccineKnowledgeItem) rangeKey;
            if (knowledgeItem.tag instanceof ResultVaccineKnowledge.VaccineResource) {
                ResultVaccineKnowledge.VaccineResource vaccineResource = (ResultVaccineKnowledge.VaccineResource) knowledgeItem.tag;
                image.showUrl(vaccineResource.imgUrl, R.drawable.kg);
                titleView.setText(vaccineResource.title);
                // Both branches set visibility because holders are recycled; otherwise a row with
                // no summary could keep an earlier row's visible summary.
                if (StringUtils.isEmpty(vaccineResource.summary)) {
                    summaryView.setVisibility(View.GONE);
                } else {
                    summaryView.setText(vaccineResource.summary);
                    summaryView.setVisibility(View.VISIBLE);
                }
                // onArticleClick reads this tag; while it is unset, taps on the action view do
                // nothing.
                actionView.setTag(knowledgeItem);
            }
        }
    }
}
