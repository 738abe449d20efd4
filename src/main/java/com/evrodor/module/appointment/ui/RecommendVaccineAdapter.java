/*
 * Shows a flat list of optional vaccines with sticky section headers through StickyHeaderAdapter.
 * The constructor sorts the list by the vaccine's natural order, then uses the first element's
 * isRecommend to decide between two sections or one. getHeaderId assigns each row a section id,
 * and createHeaderHolder chooses the header text from that id. Rows bind as in the base adapter
 * and then pass through TipUtils.
 */
package com.evrodor.module.appointment.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderAdapter;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.hospital.tips.TipUtils;
import com.evrodor.yeemiao.R;

import java.util.Collections;
import java.util.List;

public class RecommendVaccineAdapter extends BaseVaccineAdapter implements StickyHeaderAdapter<RecommendVaccineAdapter.HeaderHolder> {

    /**
     * Section ids returned by getHeaderId and matched again in createHeaderHolder.
     */
    final int TYPE_RECOMMEND = 0;
    final int TYPE_OTHER = 1;
    final int TYPE_ALL = 2;

    boolean hasRecommend;


    RecommendVaccineAdapter(List<AppointmentOptionalVaccine> optionalVaccines) {
        super();
        if (optionalVaccines != null && optionalVaccines.size() > 0) {
            // Sorts the caller's list in place, and the adapter then keeps that same list through
            // setItems.
            Collections.sort(optionalVaccines);
            AppointmentOptionalVaccine v = optionalVaccines.get(0);
            // Only the first element after sorting is checked. If it is not recommended, every row
            // gets TYPE_ALL and there is a single header.
            hasRecommend = v.isRecommend();
        }
        setItems(optionalVaccines);
    }

    @Override
    public long getHeaderId(int position) {
        if (hasRecommend) {
            // With recommendations present, each row's own flag picks its section, so rows with
            // the same flag share a header id.
            AppointmentOptionalVaccine v = (AppointmentOptionalVaccine) items.get(position);
            if (v.isRecommend()) {
                return TYPE_RECOMMEND;
            } else {
                return TYPE_OTHER;
            }
        } else {
            return TYPE_ALL;
        }
    }

    @Override
    public HeaderHolder createHeaderHolder(ViewGroup parent, long viewType) {
        // The header text is set once, at creation, from the section id. bindHeaderHolder does
        // nothing, so a rebind leaves the text unchanged.
        HeaderHolder headerHolder = new HeaderHolder(inflate(R.layout.jf, parent));

        if (viewType == TYPE_RECOMMEND) {
            headerHolder.titleView.setText("当前月龄可能接种以下疫苗，请选择");
        } else if (viewType == TYPE_OTHER) {
            headerHolder.titleView.setText("选择其它接种疫苗");
        } else if (viewType == TYPE_ALL) {
            headerHolder.titleView.setText("选择以下疫苗接种");
        }
        return headerHolder;
    }

    @Override
    public void bindHolder(VaccineHolder holder, int position) {
        // Runs after the full base bind, so TipUtils writes to titleView after the plain vaccine
        // name has been set.
        super.bindHolder(holder, position);
        AppointmentOptionalVaccine vaccine = (AppointmentOptionalVaccine) getItem(position);
        final boolean hasMedicine = !TextUtils.isEmpty(vaccine.getExplantion());
        TipUtils.showHospitalText(holder.titleView.getContext(), holder.titleView, vaccine.getVccId(), vaccine.getVccName(), vaccine.getSpecification(), vaccine.getFeeType(), hasMedicine, vaccine.getExplantion());
    }


    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        HeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.wl);
            subtitleView = (TextView) itemView.findViewById(R.id.a_8);
        }
    }

    @Override
    public void bindHeaderHolder(HeaderHolder holder, int position) {
    }

}
