/*
 * Binds a row that is only a list of vaccine items, read from the "vaccineList" entry of a Map tag
 * on the RangeKey. Each vaccine gets an inflated item that is tagged with it and forwards clicks
 * to the listener from setListener. Once every item has been added, updateVaccineLabels sets the
 * item texts through VaccineFormatter.
 */
package com.evrodor.module.message.viewholder;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* 显示疫苗列表的一行
*/
public class VaccineListHolder extends GenericHolder<RangeKey> {

    /**
     * 一行
     */
    private final LinearLayout container;
    /**
     * 疫苗列表View
     */
    private List<View> vaccineViews;

    private VaccineClickListener listener;

    public void setListener(VaccineClickListener listener) {
        this.listener = listener;
    }

    public VaccineListHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.tl);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // When the tag is not a Map, the row keeps what the previous bind showed.
        if (item.tag instanceof Map) {

            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = (Map<String, Object>) item.tag;
            @SuppressWarnings("unchecked")
            List<? extends IVaccine> vaccines = (List<? extends IVaccine>) dataMap.get("vaccineList");

            // A null list hides the row's container. An empty list shows it with no items.
            if (vaccines != null) {
                container.setVisibility(View.VISIBLE);
                // The holder is reused, so items from the previous bind must be removed before
                // adding new ones.
                container.removeAllViews();
                vaccineViews = new ArrayList<>();
                for (int i = 0; i < vaccines.size(); i++) {
                    IVaccine vaccine = vaccines.get(i);
                    View vaccineItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.mr, null);
                    // Every item except the last gets a bottom margin of dimen da. With one
                    // vaccine, no margin is set at all.
                    if (i < vaccines.size() - 1) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, (int) itemView.getContext().getResources().getDimension(R.dimen.da));
                        vaccineItem.setLayoutParams(layoutParams);
                    }
                    // The tag carries the vaccine to updateVaccineLabels, and the lambda captures
                    // the same vaccine for its click.
                    vaccineItem.setTag(vaccine);
                    vaccineItem.setOnClickListener(view -> onVaccineItemClick(vaccine, view));
                    vaccineViews.add(vaccineItem);
                    container.addView(vaccineItem);
                }
                // Labels are set only after all items are added, in one pass over vaccineViews.
                updateVaccineLabels();
            } else {
                container.setVisibility(View.GONE);
            }
        }

    }

    private void onVaccineItemClick(IVaccine vaccine, View v) {
        // This forwards to the listener from setListener, which must be set before a tap; the view
        // is unused.
        listener.onVaccineClick(vaccine);
    }


    /**
     * Underlines each item's ao6 name view and sets its text from VaccineFormatter. setFlags
     * replaces all existing paint flags.
     */
    private void updateVaccineLabels() {
        if (vaccineViews != null) {
            for (View view : vaccineViews) {
                IVaccine vaccine = (IVaccine) view.getTag();
                final TextView nameView = view.findViewById(R.id.ao6);
                nameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                nameView.setText(VaccineFormatter.formatVaccineName(vaccine));
            }
        }
    }
}
