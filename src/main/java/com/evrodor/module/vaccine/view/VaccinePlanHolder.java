/*
 * Binds one vaccine row of a plan: name, prevented diseases, an overdue marker, a free or paid fee
 * badge, and, for dock plans, a dose label and inoculation date. bindData takes a PlanVaccinePair
 * from the RangeKey tag. It then stores the pair's VaccineInfo as the content view's tag, which
 * InoculatePlanAdapter reads when the row is clicked. Rows whose tag is not a PlanVaccinePair are
 * left as they were.
 */
package com.evrodor.module.vaccine.view;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.InoculatePlan;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.vaccine.model.PlanVaccinePair;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

/**
 * 疫苗接种条目
 */
public class VaccinePlanHolder extends GenericHolder<RangeKey> {

    /**
     * Public so the adapter can attach the click listener to this view.
     */
    public final View contentView;
    private final TextView dateView;
    private final TextView nameView;
    private final TextView dockView;
    private final TextView diseaseView;
    private final RoundRectTextView feeView;
    private final View overdueView;

    public VaccinePlanHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.jr);
        dateView = (TextView) itemView.findViewById(R.id.td);
        nameView = (TextView) itemView.findViewById(R.id.th);
        dockView = (TextView) itemView.findViewById(R.id.ti);
        diseaseView = (TextView) itemView.findViewById(R.id.tf);
        feeView = (RoundRectTextView) itemView.findViewById(R.id.tj);
        overdueView = itemView.findViewById(R.id.k7);

    }

    @Override
    public void bindData(int index, RangeKey data) {
        if (data.tag instanceof PlanVaccinePair) {
            PlanVaccinePair pair = (PlanVaccinePair) data.tag;
            InoculatePlan plan = pair.plan;
            InoculatePlan.VaccineInfo info = pair.vaccineInfo;

            nameView.setText(info.vccName);
            // Dock plans show the info's idx through a format string; other plans hide the label.
            if (plan.isDockPlan()) {
                dockView.setVisibility(View.VISIBLE);
                dockView.setText(CommonApp.getContext().getResources().getString(R.string.ez, info.idx));
            } else {
                dockView.setVisibility(View.GONE);
            }

            overdueView.setVisibility(info.overdueStatus ? View.VISIBLE : View.GONE);

            diseaseView.setText(info.preventableDiseases);

            // Free and paid badges differ in text and in one color, used for both text and border.
            if (info.isShowFeeType()) {
                feeView.setVisibility(View.VISIBLE);
                if (info.isFree()) {
                    feeView.setText(R.string.hp);
                    feeView.setTextColor(ContextCompat.getColor(CommonApp.getContext(), R.color.e6));
                    feeView.setBorderColor(ContextCompat.getColor(CommonApp.getContext(), R.color.e6));
                } else {
                    feeView.setText(R.string.lh);
                    feeView.setTextColor(ContextCompat.getColor(CommonApp.getContext(), R.color.dd));
                    feeView.setBorderColor(ContextCompat.getColor(CommonApp.getContext(), R.color.dd));
                }
            } else {
                feeView.setVisibility(View.GONE);
            }

            // The date row is shown only for dock plans.
            if (plan.isDockPlan()) {
                //格式化时间精确到天
                if (info.inoculateTime != null && info.inoculateTime.length() >= 10) {
                    // The trimmed value is written back into the info object, so it keeps the
                    // short form wherever it is shown next; a shorter value is shown unchanged.
                    info.inoculateTime = info.inoculateTime.substring(0, 10);
                }
                dateView.setText(CommonApp.getContext().getResources().getString(R.string.ey, info.inoculateTime));
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }
            // Set on every bind so a recycled row reports the vaccine it now shows, not an earlier
            // one.
            contentView.setTag(info);
        }
    }
}
