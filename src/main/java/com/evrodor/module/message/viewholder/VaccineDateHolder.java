/*
 * Binds a row with an optional date block and a list of vaccine items, both taken from a Map tag
 * on the RangeKey. The date is shown exactly as given, as a CharSequence. Vaccines with a null
 * name are skipped. Each remaining vaccine gets an inflated item that is tagged with it, forwards
 * clicks to the listener from setListener, and is labelled afterwards by updateVaccineLabels via
 * VaccineFormatter.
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

public class VaccineDateHolder extends GenericHolder<RangeKey> {
    /**
     * 左侧时间
     */
    private TextView dateView;
    /**
     * 预约时间区域
     */
    private View dateContainer;

    /**
     * 疫苗list区域
     */
    private View vaccineContainer;
    /**
     * 疫苗list所在的行
     */
    private LinearLayout vaccineLayout;

    /**
     * 疫苗列表view
     */
    private List<View> vaccineViews;

    private VaccineClickListener listener;

    public void setListener(VaccineClickListener listener) {
        this.listener = listener;
    }


    public VaccineDateHolder(View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.td);
        dateContainer = itemView.findViewById(R.id.te);
        vaccineContainer = itemView.findViewById(R.id.tl);
        vaccineLayout = itemView.findViewById(R.id.tk);

    }

    @Override
    public void bindData(int position, RangeKey item) {
        // When the tag is not a Map, the row keeps the previous bind's content.
        if (item.tag instanceof Map) {

            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = (Map<String, Object>) item.tag;
            CharSequence date = (CharSequence) dataMap.get("date");
            @SuppressWarnings("unchecked")
            List<? extends IVaccine> vaccines = (List<? extends IVaccine>) dataMap.get("vaccineList");

            // Only null hides the date block; an empty CharSequence still shows it.
            if (date != null) {
                dateView.setText(date);
                dateContainer.setVisibility(View.VISIBLE);
            } else {
                dateContainer.setVisibility(View.GONE);
            }

            if (vaccines != null) {
                vaccineContainer.setVisibility(View.VISIBLE);
                // Views from a previous bind are cleared first, because the holder is reused.
                vaccineLayout.removeAllViews();
                vaccineViews = new ArrayList<>();
                for (int i = 0; i < vaccines.size(); i++) {
                    IVaccine vaccine = vaccines.get(i);
                    // A vaccine without a name gets no item, no click handler and no label.
                    if (vaccine.getVccName() == null) {
                        continue;
                    }
                    View vaccineItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.mr, null);
                    // i counts every vaccine, skipped ones included. For vaccines A, B and C where
                    // C has no name, A and B are shown and both get the dimen da bottom margin.
                    if (i < vaccines.size() - 1) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, (int) itemView.getContext().getResources().getDimension(R.dimen.da));
                        vaccineItem.setLayoutParams(layoutParams);
                    }
                    // The tag lets updateVaccineLabels recover the vaccine, and the lambda
                    // captures the same vaccine for the click.
                    vaccineItem.setTag(vaccine);
                    vaccineItem.setOnClickListener(view -> onVaccineItemClick(vaccine, view));
                    vaccineViews.add(vaccineItem);
                    vaccineLayout.addView(vaccineItem);
                }
                updateVaccineLabels();
            } else {
                vaccineContainer.setVisibility(View.GONE);
            }
        }

    }

    private void onVaccineItemClick(IVaccine vaccine, View v) {
        // This forwards to the listener, so setListener must have been called before an item is
        // tapped.
        listener.onVaccineClick(vaccine);
    }


    /**
     * For every built item, this sets the ao6 text from VaccineFormatter and replaces its paint
     * flags with underline plus anti-alias.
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
