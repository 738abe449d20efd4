/*
 * Fills the base-information row from the map in the item's tag: the date text as given, the
 * vaccine names joined into one line, and the hospital rating line. Each bind sets every view, so
 * a recycled row keeps nothing from its previous item.
 */
package com.evrodor.module.message.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.ResultHospitalIsEvaluate;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The inoculation's base information (RangeKey type 2). The item's data is the map the screen
 * fills: "date" (yyyy-MM-dd), "vaccineList" (the DBNextVaccines given), "appraiseInfo" (the
 * hospital-rating state, null until it has loaded). The rating line shows only once that state
 * has loaded, saying whether the hospital is rated yet.
 */
public class BaseInfoHolder extends GenericHolder<RangeKey> {

    private final TextView dateView;
    private final TextView vaccinesView;
    private final TextView appraiseView;

    public BaseInfoHolder(View itemView) {
        super(itemView);
        dateView = itemView.findViewById(R.id.base_info_date);
        vaccinesView = itemView.findViewById(R.id.base_info_vaccines);
        appraiseView = itemView.findViewById(R.id.base_info_appraise);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        Map<String, Object> params = (Map<String, Object>) item.tag;
        // The date string is shown as stored, without reformatting.
        dateView.setText((String) params.get("date"));

        List<String> names = new ArrayList<>();
        List<DBNextVaccine> vaccines = (List<DBNextVaccine>) params.get("vaccineList");
        // A missing vaccine list leaves the line empty.
        if (vaccines != null) {
            for (DBNextVaccine vaccine : vaccines) {
                names.add(vaccine.getVccName());
            }
        }
        // Names are joined with the ideographic comma, so vaccines A and B show as A、B.
        vaccinesView.setText(TextUtils.join("、", names));

        ResultHospitalIsEvaluate appraise = (ResultHospitalIsEvaluate) params.get("appraiseInfo");
        if (appraise == null) {
            appraiseView.setVisibility(View.GONE);
        } else {
            appraiseView.setVisibility(View.VISIBLE);
            // Only isEvaluated equal to 1 counts as rated; any other value shows the not-rated
            // text.
            appraiseView.setText(appraise.isEvaluated == 1 ? R.string.stay_observer_evaluated : R.string.stay_observer_not_evaluated);
        }
    }
}
