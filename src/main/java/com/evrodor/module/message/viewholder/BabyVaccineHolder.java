/*
 * Binds one list row from a Map tag on the RangeKey, with the keys "babyName", "date" and
 * "vaccineList". It shows the baby's name and the date, adding a short weekday name when the date
 * parses as yyyy-MM-dd. It then rebuilds one inflated child view per vaccine inside
 * vaccineContainer. Each child view is tagged with its vaccine and forwards clicks to the
 * VaccineClickListener given through setListener. After all child views are added,
 * updateVaccineLabels fills in their text through VaccineFormatter.
 */
package com.evrodor.module.message.viewholder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
* 按宝宝，列举所有疫苗
*/
public class BabyVaccineHolder extends GenericHolder<RangeKey> {

    /**
     * 宝宝姓名
     */
    private final TextView nameView;
    /**
     * 接种日期
     */
    private final TextView dateView;
    /**
     * 接种疫苗list
     */
    private final LinearLayout vaccineContainer;
    /**
     * Vaccines from the most recent bind. This is replaced on every bind and is null when the map
     * has no "vaccineList".
     */
    private List<DBNextVaccine> vaccines;
    /**
     * Child views built by the most recent bind, in list order. updateVaccineLabels reads each
     * one's tag back to build its label.
     */
    private List<View> vaccineViews;

    private VaccineClickListener listener;

    public void setListener(VaccineClickListener listener) {
        this.listener = listener;
    }


    public BabyVaccineHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tc);
        dateView = itemView.findViewById(R.id.td);
        vaccineContainer = itemView.findViewById(R.id.ao7);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // When the tag is not a Map, nothing is touched, so the row keeps whatever the previous
        // bind set.
        if (item.tag instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = (Map<String, Object>) item.tag;

            String babyName = (String) dataMap.get("babyName");
            String date = (String) dataMap.get("date");
            //noinspection unchecked
            vaccines = (List<DBNextVaccine>) dataMap.get("vaccineList");


            // The container visibility set here is not final: the "vaccineList" check further down
            // runs later and decides it.
            if (babyName != null) {
                nameView.setText(babyName);
                vaccineContainer.setVisibility(View.VISIBLE);
            } else {
                vaccineContainer.setVisibility(View.GONE);
            }

            // A null or empty date hides the view. A date that fails to parse as yyyy-MM-dd is
            // still shown as given, just without the weekday name.
            if (!TextUtils.isEmpty(date)) {
                StringBuilder builder = new StringBuilder();
                builder.append(date);

                Date realDate = DateUtils2.parseDate(date, "yyyy-MM-dd");
                if (realDate != null) {
                    builder.append(String.format(" %s", DateUtils2.getShortWeekdayName(realDate)));
                }
                dateView.setText(builder.toString());
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }


            if (vaccines != null) {
                vaccineContainer.setVisibility(View.VISIBLE);
                // The holder is reused for other rows, so the old child views must be removed
                // first or they would pile up under the new ones.
                vaccineContainer.removeAllViews();
                vaccineViews = new ArrayList<>();
                for (int i = 0; i < vaccines.size(); i++) {
                    DBNextVaccine vaccine = vaccines.get(i);
                    View vaccineItem = LayoutInflater.from(itemView.getContext()).inflate(R.layout.mr, null);
                    // Only items before the last get a bottom margin of dimen da. With three
                    // vaccines, the first two get the gap and the third gets none.
                    if (i < vaccines.size() - 1) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, (int) itemView.getContext().getResources().getDimension(R.dimen.da));
                        vaccineItem.setLayoutParams(layoutParams);
                    }
                    // updateVaccineLabels reads this tag back as an IVaccine to build the label.
                    vaccineItem.setTag(vaccine);
                    // The lambda captures this iteration's vaccine, so each item reports its own
                    // entry.
                    vaccineItem.setOnClickListener(view -> onVaccineItemClick(vaccine, view));
                    vaccineViews.add(vaccineItem);
                    vaccineContainer.addView(vaccineItem);
                }
                // This runs only after every item exists, so all of them are labelled in one pass.
                updateVaccineLabels();
            } else {
                vaccineContainer.setVisibility(View.GONE);
            }
        }

    }

    private void onVaccineItemClick(DBNextVaccine vaccine, View view) {
        // The click goes straight to the listener, so setListener must have been called before a
        // vaccine can be tapped. The view argument is not used.
        listener.onVaccineClick(vaccine);
    }


    /**
     * For each built item, this underlines the TextView ao6 and sets its text from
     * VaccineFormatter. setFlags replaces the paint's whole flag set with just underline and
     * anti-alias.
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
