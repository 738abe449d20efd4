/*
 * A FrameLayout base for home-page views that holds the host activity, the current child and a
 * state code, and gives subclasses empty lifecycle hooks to override. setActivity and updateView
 * only store their arguments, so these fields stay null or 0 until a caller has invoked them.
 * updatePayMessageTag checks whether the child's hospital has payment enabled and, if so, asks the
 * server for the child's current order. When that request finishes it shows or hides the given
 * badge view and stores the order in mPayOrderInfo.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.PJPayOrderResponse;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;

/**
 * 接口与视图的父模板
 */
public class HomeView extends FrameLayout {
    protected Activity             activity;
    protected Child                child;


    /**
     * Stored by updateView. Nothing in this class reads it.
     */
    protected int   currentState; // 当前用户大状态

    /**
     * Written only from the asynchronous callbacks in updatePayMessageTag. It is reset to null
     * whenever a finished request hides the badge, so it lags behind the call that started the
     * request.
     */
    public PJPayOrderInfo mPayOrderInfo;
    public HomeView(Context context) {
        super(context);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Overrides that skip the super call leave child and currentState stale for the rest of this
     * class.
     */
    public void updateView(Child child, int currentState) {
        this.child = child;
        this.currentState = currentState;
    }

    /**
     * Empty hook. The onStop and onDestroy hooks below do nothing here either.
     */
    public void onResume() {

    }

    public void updateMsgTag(Long msgTag) {

    }

    /**
     * Returns without touching anything if either argument is null. Otherwise the badge and
     * mPayOrderInfo change later, in the request callbacks, not before this method returns.
     */
    public void updatePayMessageTag(final Child child, final View paymentMsgTag) {
        if (child == null || paymentMsgTag == null) {
            return;
        }
        // A missing hospital counts as 0, so a child with no hospital follows the not-enabled
        // branch. Only the value 1 enables the request.
        int isOpenPay = child.getHospital() != null ? child.getHospital().getIsPayment() : 0;// 是否开通缴费
        if (isOpenPay == 1) {
            // -1 means no order id was saved. In that case the else branch asks for the current
            // order with a null id instead.
            long orderInterimId = child.getSP().getLong("orderInterimId", -1);// 读取上一次暂存的订单id
            if (orderInterimId != -1) {
                API.pjGetCurrentOrder(null, child.getId(), orderInterimId, new ResponseListener<PJPayOrderResponse>() {
                    @Override
                    public void onSuccess(PJPayOrderResponse response) {
                        // The badge is shown only when a non-null data object comes back. A
                        // response whose data is null hides it, the same as an error.
                        if (response != null && response.getData() != null) {
                            mPayOrderInfo = response.getData();
                            paymentMsgTag.setVisibility(View.VISIBLE);
                        } else {
                            paymentMsgTag.setVisibility(View.GONE);
                            mPayOrderInfo = null;
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        String code = error != null ? error.getErrorCode() : "0";
                        // The error code "006" also deletes LAST_UPDATE_ORDER_STATE_TIME from the
                        // child's preferences. A null error is treated as code "0", so it only
                        // hides the badge.
                        if ("006".equals(code)) {
                            child.getSP().edit().remove("LAST_UPDATE_ORDER_STATE_TIME").apply();
                        }
                        paymentMsgTag.setVisibility(View.GONE);
                        mPayOrderInfo = null;
                    }
                });
            } else {
                // Same handling as the branch above, but no saved order id is sent.
                API.pjGetCurrentOrder(null, child.getId(), null, new ResponseListener<PJPayOrderResponse>() {
                    @Override
                    public void onSuccess(PJPayOrderResponse response) {
                        if (response != null && response.getData() != null) {
                            mPayOrderInfo = response.getData();
                            paymentMsgTag.setVisibility(View.VISIBLE);
                        } else {
                            paymentMsgTag.setVisibility(View.GONE);
                            mPayOrderInfo = null;
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        String code = error != null ? error.getErrorCode() : "0";
                        if ("006".equals(code)) {
                            child.getSP().edit().remove("LAST_UPDATE_ORDER_STATE_TIME").apply();
                        }
                        paymentMsgTag.setVisibility(View.GONE);
                        mPayOrderInfo = null;
                    }
                });
            }
        } else {
            // Payment is not enabled, so the badge is hidden. mPayOrderInfo keeps whatever value
            // it already had.
            paymentMsgTag.setVisibility(View.GONE);
        }
    }

    public void onStop() {

    }

    public void onDestroy() {

    }
}
