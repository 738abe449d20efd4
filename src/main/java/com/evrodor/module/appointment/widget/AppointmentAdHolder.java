/*
 * Shows one advertisement row in a list. When a RangeKey carrying a ResultAppointmentAd is bound,
 * its title is shown underlined and the listener's onAdShow is called. A tap on the title calls
 * onAdClick only when the kept ad has a non-empty link. The listener has to be set before binding
 * for the show callback to fire.
 */
package com.evrodor.module.appointment.widget;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.ResultAppointmentAd;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
 * 预约广告的ViewHolder
 */

public class AppointmentAdHolder extends GenericHolder<RangeKey> implements View.OnClickListener {
    private final TextView titleView;
    /**
     * Last ad bound. It is kept so onClick can pass it on, and it keeps its old value when a model
     * without an ad tag is bound.
     */
    private ResultAppointmentAd ad;
    AdActionListener listener;

    public AppointmentAdHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.as);
        titleView.setOnClickListener(this);
    }


    @Override
    public void bindData(int position, RangeKey model) {
        // Models whose tag is not an ad are ignored, so the previous text and ad stay in place.
        if (model.tag instanceof ResultAppointmentAd) {
            ad = (ResultAppointmentAd) model.tag;
            // A null title leaves whatever text the view showed before.
            if (ad.adTitle != null) {
                SpannableString title = new SpannableString(ad.adTitle);
                title.setSpan(new UnderlineSpan(), 0, ad.adTitle.length(), 0);
                titleView.setText(title);
            }
            // Called on every bind, so rebinding the same row reports the ad again.
            if (listener != null) {
                listener.onAdShow(ad);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null && ad != null) {
            // A null or empty link means the tap produces no callback.
            if (!TextUtils.isEmpty(ad.adLink)) {
                listener.onAdClick(ad);
            }
        }
    }

    public void setListener(AdActionListener listener) {
        this.listener = listener;
    }

    public interface AdActionListener {
        void onAdShow(ResultAppointmentAd ad);

        void onAdClick(ResultAppointmentAd ad);
    }
}
