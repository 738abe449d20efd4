/*
 * Pays for a vaccine order: onCreate reads "order_no", payByWechat fetches the order detail, and
 * only an order that isWaitForPay accepts is drawn by showOrder into rows for the child, clinic,
 * appointment, total and goods; any other order is sent to VaccineOrderDetailActivity and this
 * screen finishes. showOrder stores totalAmount and hospitalName, which getProductId and
 * getPayRemark then return. A failed request shows its error detail on the empty view. Both
 * dismissLoading and onPaid continue to VaccineOrderDetailActivity, with onPaid passing an extra
 * true argument.
 */
package com.evrodor.module.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.vo.BaseOrder;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

import java.util.Locale;

/**
 * 疫苗选中支付
 */
public class PayVaccineActivity extends PayBaseActivity {

    private String orderNo;
    /**
     * Set by showOrder, so it is null until the order detail has loaded.
     */
    private String totalAmount;
    /**
     * Keeps the order's own hospitalName even when the displayed clinic falls back to the child's
     * hospital.
     */
    private String hospitalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.m8);
        orderNo = getIntent().getStringExtra("order_no");
        if (orderNo == null) {
            finish();
            return;
        }

        // payByWechat only loads the order detail here; the pay view appears after it returns.
        payByWechat(orderNo);
    }

    private void payByWechat(String orderNo) {
        VaccineOrderApi.getOrderDetail(this, orderNo,
                new TypedApiCallback<BaseOrder.VaccineOrder>() {

                    @Override
                    public void onSuccess(ApiResponse<BaseOrder.VaccineOrder> response) {
                        BaseOrder.VaccineOrder order = response.getData();
                        // Any order that isWaitForPay rejects is not paid here but redirected to
                        // its detail page.
                        if (order.isWaitForPay()) {
                            showOrder(order);
                        } else {
                            VaccineOrderDetailActivity.start(PayVaccineActivity.this, orderNo);
                            PayVaccineActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // The error status is shown with the server's detail text and no retry
                        // action.
                        showEmptyView().showErrorStatus(e.getDetail(), null);
                    }
                }
                , true);
    }

    private void showOrder(BaseOrder.VaccineOrder vaccineOrder) {
        totalAmount = vaccineOrder.totalAmount;
        this.hospitalName = vaccineOrder.hospitalName;
        showCountDown(vaccineOrder.currentTime, vaccineOrder.invalidTime);
        View orderView = inflateView(R.layout.ry);
        LinearLayout llInfos = orderView.findViewById(R.id.f4);
        // Name and gender string are joined with no separator by the positional format.
        addInfoRow(llInfos, "儿童姓名", String.format("%1$s%2$s", vaccineOrder.name, vaccineOrder.getGenderString()));
        // The divider is added only after the child row, not between the clinic rows.
        addDivider(llInfos);
        String hsName = vaccineOrder.hospitalName;
        // An empty or null hospital name falls back to payByAlipay; if that also finds nothing,
        // the clinic row shows a null value.
        if (TextUtils.isEmpty(hsName)) {
            hsName = payByAlipay(vaccineOrder.name);
        }
        // Appointment orders show the clinic plus date and time joined by one space; other orders
        // show only a clinic row with a different title.
        if (vaccineOrder.isVaccineAppointmentType()) {
            addInfoRow(llInfos, "预约门诊", hsName);
            addInfoRow(llInfos, "预约时间", String.format("%1$s %2$s", vaccineOrder.appointmentDate, vaccineOrder.appointmentTime));
        } else {
            addInfoRow(llInfos, "接种门诊", hsName);
        }

        ((TextView) orderView.findViewById(R.id.ai4)).setText(vaccineOrder.totalAmount);

        LinearLayout llGoods = orderView.findViewById(R.id.ao2);
        // Existing children are cleared first, so the goods list holds exactly one row per entry
        // in orderItemInfoVo.
        llGoods.removeAllViews();
        for (BaseOrder.VaccineGoodsItem i : vaccineOrder.orderItemInfoVo) {
            llGoods.addView(createGoodsView(i));
        }
        showPayView(orderView);
    }

    /**
     * 添加一条信息
     */
    private void addInfoRow(LinearLayout layout, String title, String info) {
        View row = inflateView(R.layout.k4);
        ((TextView) row.findViewById(com.umeng.R.id.title)).setText(title);
        ((TextView) row.findViewById(com.umeng.R.id.info)).setText(info);
        layout.addView(row);
    }

    /**
     * 添加分割线
     */
    private void addDivider(LinearLayout layout) {
        View divider = inflateView(R.layout.k3);
        // The divider is one pixel high, full width, and indented only on its left by a dimension
        // resource.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.jc), 0, 0, 0);
        layout.addView(divider, layoutParams);
    }

    private String payByAlipay(String childName) {
        // Finds the current user's child whose name matches the order's child name; no match or no
        // vaccination hospital yields null.
        Child child = AccountManager.getInstance().getUser().getChildByName(childName);
        String hspName = null;
        if (child != null) {
            if (child.getVaccinationHospital() != null) {
                hspName = child.getVaccinationHospital().getName();
            }
        }
        return hspName;
    }

    private View createGoodsView(BaseOrder.VaccineGoodsItem orderItem) {
        // The icon loads from goodsIcon with a placeholder drawable, and the price is formatted so
        // unitPrice 128 shows "128元".
        View view = inflateView(R.layout.p2);
        ((RemoteImageView) view.findViewById(R.id.ao4)).loadUrl(orderItem.goodsIcon, R.drawable.p9);
        ((TextView) view.findViewById(R.id.ao9)).setText(orderItem.goodsName);
        ((TextView) view.findViewById(R.id.ao1)).setText(buildSpecText(orderItem));
        ((TextView) view.findViewById(R.id.aoa)).setText(String.format(Locale.CHINESE, "%s元", orderItem.unitPrice));
        return view;
    }

    public String buildSpecText(BaseOrder.VaccineGoodsItem orderItem) {
        // With empty specifications the manufacturer is returned as is, even if it is empty too;
        // with both present, "A" and "B" give "A | B".
        if (StringUtils.isEmpty(orderItem.specifications)) {
            return orderItem.manufacturer;
        } else if (StringUtils.isEmpty(orderItem.manufacturer)) {
            return orderItem.specifications;
        }
        return String.format(Locale.CHINESE, "%1$s | %2$s", orderItem.manufacturer, orderItem.specifications);
    }

    @Override
    protected void dismissLoading() {
        super.dismissLoading();
        // Unlike onPaid, this opens the detail page without the extra true argument.
        VaccineOrderDetailActivity.start(PayVaccineActivity.this, orderNo);
        finish();
    }

    @Override
    public void onPaid() {
        super.onPaid();
        VaccineOrderDetailActivity.start(PayVaccineActivity.this, orderNo, true);
        finish();
    }

    public static void start(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, PayVaccineActivity.class);
        intent.putExtra("order_no", orderNo);
        activity.startActivity(intent);
    }


    @Override
    protected String getProductId() {
        // Returns the order's totalAmount as stored by showOrder.
        return totalAmount;
    }

    @Override
    protected String getOrderNo() {
        return orderNo;
    }


    @Override
    protected String getPayRemark() {
        // The remark is the order's own hospital name, not the child-hospital fallback shown on
        // screen.
        return hospitalName;
    }

    @Override
    protected String getPayDescription() {
        return "小豆苗--疫苗订单";
    }

    @Override
    protected String getSubtitleText() {
        return null;
    }

    @Override
    protected int getOrderType() {
        return 1;
    }
}
