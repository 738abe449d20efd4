/*
 * Builds the header rows of an appointment list on top of LinkageAdapter. createHeaderHolder maps
 * each TYPE_ value to a holder inflated from its own layout. Each holder's click and show
 * callbacks are forwarded to the single AppointmentItemListener given at construction. The adapter
 * holds no row data itself, and the listener also supplies the source string that
 * AppointmentCodeHolder receives.
 */
package com.evrodor.module.appointment.ui;

import android.view.View;
import android.view.ViewGroup;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.appointment.widget.AppointmentActionViewHolder;
import com.evrodor.module.appointment.widget.AppointmentAdHolder;
import com.evrodor.module.appointment.widget.AppointmentCodeHolder;
import com.evrodor.module.appointment.widget.AppointmentItemHolder;
import com.evrodor.module.appointment.widget.AppointmentNoticeViewHolder;
import com.evrodor.module.appointment.widget.AppointmentQrHolder;
import com.evrodor.module.appointment.widget.AppointmentStatusViewHolder;
import com.evrodor.module.appointment.widget.InsuranceInfoHolder;
import com.evrodor.module.appointment.widget.InsuranceOrderHolder;
import com.evrodor.module.base.api.response.result.AppointmentInsuranceInfo;
import com.evrodor.module.base.api.response.result.ResultAppointmentAd;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.LinkageAdapter;
import com.evrodor.yeemiao.R;

public class AppointmentItemAdapter extends LinkageAdapter {

    /**
     * View-type keys for createHeaderHolder. Each value maps to exactly one holder, and any other
     * value yields null.
     */
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_AD = 2;
    public static final int TYPE_EMPTY = 3;
    public static final int TYPE_ORDER_TIPS = 4;
    public static final int TYPE_INSURANCE_ORDER = 5;
    public static final int TYPE_ONLINE_NUMBER = 6;
    public static final int TYPE_INSURANCE = 7;
    public static final int TYPE_QRCODE = 8;
    public static final int TYPE_NEXT_PLAN = 9;
    public static final int TYPE_TIP = 10;
    /**
     * Set once by the package-private constructor, so only classes in this package can create the
     * adapter. Every holder callback ends up here.
     */
    private final AppointmentItemListener listener;

    AppointmentItemAdapter(AppointmentItemListener listener) {
        this.listener = listener;
    }

    @Override
    public GenericHolder<RangeKey> createHeaderHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                return new AppointmentStatusViewHolder(inflate(R.layout.j7, parent));
            case TYPE_AD:
                AppointmentAdHolder appointmentAdHolder = new AppointmentAdHolder(inflate(R.layout.j3, parent));
                appointmentAdHolder.setListener(new AppointmentAdHolder.AdActionListener() {
                    @Override
                    public void onAdClick(ResultAppointmentAd adData) {
                        listener.onAdSelected(adData);
                    }

                    @Override
                    public void onAdShow(ResultAppointmentAd adData) {
                        listener.onAdCancelled(adData);

                    }
                });
                return appointmentAdHolder;
            case TYPE_EMPTY:
                // Empty rows have no binding logic: an anonymous GenericHolder only wraps the
                // inflated view.
                return new GenericHolder<RangeKey>(inflate(R.layout.j8, parent)) {

                };
            case TYPE_ORDER_TIPS:
                return new AppointmentItemHolder(inflate(R.layout.j4, parent));

            case TYPE_INSURANCE_ORDER:
                InsuranceOrderHolder insuranceOrderHolder = new InsuranceOrderHolder(inflate(R.layout.j9, parent));
                insuranceOrderHolder.setListener(new InsuranceOrderHolder.OnInsuranceOrderListener() {
                    @Override
                    public void onOrderClick(AppointmentInsuranceInfo.InsuranceOrderInfo orderInfo) {
                        listener.onInsuranceOrderSelected(orderInfo);
                    }

                    @Override
                    public void onOrderShow(AppointmentInsuranceInfo.InsuranceOrderInfo orderInfo) {
                        listener.onInsuranceOrderCancelled(orderInfo);
                    }
                });
                return insuranceOrderHolder;
            case TYPE_ONLINE_NUMBER:
                // The online-number type uses AppointmentActionViewHolder. Its status button goes
                // to the cancel callback and its next-visit button to the next-plan callback.
                AppointmentActionViewHolder statusViewHolder = new AppointmentActionViewHolder(inflate(R.layout.jd, parent));
                statusViewHolder.setStatusButtonListener(view -> handleCancel(view));
                statusViewHolder.setNextVisitButtonListener(view -> handleNextPlan(view));
                return statusViewHolder;
            case TYPE_INSURANCE:
                InsuranceInfoHolder insuranceInfoHolder = new InsuranceInfoHolder(inflate(R.layout.j_, parent));
                insuranceInfoHolder.setListener(new InsuranceInfoHolder.OnInsuranceInfoListener() {
                    @Override
                    public void onInfoLinkClick(AppointmentInsuranceInfo.InsuranceInfo insuranceInfo) {
                        listener.onInsuranceSelected(insuranceInfo);
                    }

                    @Override
                    public void onInfoShow(AppointmentInsuranceInfo.InsuranceInfo insuranceInfo) {
                        listener.onInsuranceCancelled(insuranceInfo);
                    }
                });
                return insuranceInfoHolder;
            case TYPE_QRCODE:
                AppointmentQrHolder qrHolder = new AppointmentQrHolder(inflate(R.layout.j5, parent));
                qrHolder.setQrClickListener(view -> handleQrcode(view));
                return qrHolder;
            case TYPE_NEXT_PLAN:
                // The next-plan type uses AppointmentCodeHolder, which receives the listener's
                // source when it is created. Its QR click goes to onSmallQrCodeClick and its
                // button click to onOnlineNumberClick.
                AppointmentCodeHolder codeHolder = new AppointmentCodeHolder(inflate(R.layout.j6, parent), listener.getSource());
                codeHolder.setQrClickListener(view -> handleSmallQrcode(view));
                codeHolder.setButtonClickListener(view -> onRetryClick(view));
                return codeHolder;
            case TYPE_TIP:
                return new AppointmentNoticeViewHolder(inflate(R.layout.jc, parent));
        }
        // Unknown view types return null, so callers must pass only the TYPE_ values above.
        return null;
    }

    /**
     * These private methods pass the holders' clicks on unchanged to the matching listener method.
     */
    private void handleCancel(View view) {
        listener.onCancelAppointmentClick(view);
    }

    private void handleNextPlan(View view) {
        listener.onAppointmentNextPlanClick(view);
    }

    private void handleQrcode(View view) {
        listener.onQrcodeClick(view);
    }

    private void handleSmallQrcode(View view) {
        listener.onSmallQrCodeClick(view);
    }

    private void onRetryClick(View v) {
        listener.onOnlineNumberClick(v);
    }

    /**
     * Implemented by the list's owner. The holder callbacks wired in createHeaderHolder call these
     * methods, and getSource is read once for each next-plan holder created.
     */
    public interface AppointmentItemListener {
        void onCancelAppointmentClick(View v);

        void onAppointmentNextPlanClick(View v);

        void onOnlineNumberClick(View v);

        void onQrcodeClick(View v);

        void onSmallQrCodeClick(View v);

        void onAdSelected(ResultAppointmentAd adData);

        void onAdCancelled(ResultAppointmentAd adData);

        void onInsuranceOrderSelected(AppointmentInsuranceInfo.InsuranceOrderInfo orderInfo);

        void onInsuranceOrderCancelled(AppointmentInsuranceInfo.InsuranceOrderInfo orderInfo);

        void onInsuranceSelected(AppointmentInsuranceInfo.InsuranceInfo insuranceInfo);

        void onInsuranceCancelled(AppointmentInsuranceInfo.InsuranceInfo insuranceInfo);

        String getSource();
    }
}
