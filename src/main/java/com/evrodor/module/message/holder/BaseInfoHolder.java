package com.evrodor.module.message.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.ListItem;
import com.evrodor.module.base.api.response.result.ResultHospitalIsEvaluate;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.widget.adapter.BaseViewHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The inoculation's base information (ListItem type 2). The item's data is the map the screen
 * fills: "date" (yyyy-MM-dd), "vaccineList" (the DBVaccines given), "appraiseInfo" (the
 * hospital-rating state, null until it has loaded). The rating line shows only once that state
 * has loaded, saying whether the hospital is rated yet.
 */
public class BaseInfoHolder extends BaseViewHolder {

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
    public void bindData(int position, ListItem item) {
        Map<String, Object> params = (Map<String, Object>) item.data;
        dateView.setText((String) params.get("date"));

        List<String> names = new ArrayList<>();
        List<DBVaccine> vaccines = (List<DBVaccine>) params.get("vaccineList");
        if (vaccines != null) {
            for (DBVaccine vaccine : vaccines) {
                names.add(vaccine.getVccName());
            }
        }
        vaccinesView.setText(TextUtils.join("、", names));

        ResultHospitalIsEvaluate appraise = (ResultHospitalIsEvaluate) params.get("appraiseInfo");
        if (appraise == null) {
            appraiseView.setVisibility(View.GONE);
        } else {
            appraiseView.setVisibility(View.VISIBLE);
            appraiseView.setText(appraise.isEvaluated == 1 ? R.string.stay_observer_evaluated : R.string.stay_observer_not_evaluated);
        }
    }
}
