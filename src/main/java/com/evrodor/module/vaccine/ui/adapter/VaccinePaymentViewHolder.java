package com.evrodor.module.vaccine.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.widget.PaymentMark;
import com.evrodor.module.base.widget.item.HolderBase;
import com.evrodor.module.vaccine.ui.VaccineDetailActivity;
import com.evrodor.yeemiao.R;

/**
 * Row for one vaccine; the bound vaccine is stored as the item view tag so the click handler can
 * read it.
 */
public class VaccinePaymentViewHolder extends HolderBase {

    private PaymentMark paymentView;

    private TextView nameView;

    private TextView replaceDescView;

    public VaccinePaymentViewHolder(View contentView, long childId, String itemId) {
        super(contentView);
        replaceDescView = contentView.findViewById(R.id.ajs);
        nameView = contentView.findViewById(R.id.akh);
        paymentView = contentView.findViewById(R.id.akd);
        itemView.setOnClickListener(v -> onItemClick(childId, itemId, v));
    }

    /**
     * Depends on bindData having set the tag; an unbound row would pass a null vaccine.
     */
    private static void onItemClick(long childId, String itemId, View v) {
        DBVaccine vaccine = (DBVaccine) v.getTag();
        VaccineDetailActivity.startFromVaccine(v.getContext(), childId, vaccine);
        Analytics.trackEventWithTwoValues("vacc_detail_relation_c", vaccine.getVccId(), itemId);
    }

    @Override
    public void bindData(RangeKey rangeKey, final int position) {
        // Returns early on a missing item or tag, leaving whatever an earlier bind put in the
        // views and the tag.
        if (rangeKey == null || rangeKey.tag == null) {
            return;
        }
        DBVaccine vaccine = (DBVaccine) rangeKey.tag;
        itemView.setTag(vaccine);
        // The impression event fires on every bind, so it repeats when a row is recycled back into
        // view.
        Analytics.trackEventWithValue("vacc_detail_s", vaccine.getVccId());
        paymentView.setPayment(vaccine);
        nameView.setText(vaccine.getVccName());
        // The replacement text is hidden when empty, keeping recycled rows from showing stale
        // text.
        if (StringUtils.isEmpty(vaccine.getReplaceDesc())) {
            replaceDescView.setVisibility(View.GONE);
        } else {
            replaceDescView.setVisibility(View.VISIBLE);
            replaceDescView.setText(vaccine.getReplaceDesc());
        }
    }

    @Override
    public View getSwipeableContainerView() {
        return null;
    }
}
