/*
 * Opens the payment screen for a lesson order whose number arrives in the "order_no" extra: the
 * order detail is fetched first, and only when it returns with data is the lesson summary inflated
 * and handed to showPayView. The fetched recordOrder is state shared with getProductId and onPaid,
 * so both depend on that fetch having succeeded. After payment, onPaid opens
 * PayLessonSuccessActivity with the order, while dismissLoading opens LessonOrderDetailActivity
 * instead. Pressing back shows a confirmation dialog, and only its cancel path leaves through
 * handleExit.
 */
package com.evrodor.module.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.vo.BaseOrder;
import com.evrodor.yeemiao.R;

/**
 * 微课选中支付
 */
public class PayLessonActivity extends PayBaseActivity {


    private String orderNo;

    private BaseOrder.RecordOrder recordOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra ends the activity before any request is made; the static start helper
        // below sets this same key.
        orderNo = getIntent().getStringExtra("order_no");
        if (orderNo == null) {
            finish();
            return;
        }
        resumeCountDown();
    }


    private void resumeCountDown() {

        VaccineOrderApi.getOrderDetail(this, orderNo, new TypedApiCallback<BaseOrder.RecordOrder>() {

            @Override
            public void onSuccess(ApiResponse<BaseOrder.RecordOrder> response) {
                // A response whose data is null leaves recordOrder null and no pay view is shown.
                if (response.getData() != null) {
                    // recordOrder must be set before loadPaymentTypes runs, because later
                    // overrides such as getProductId and onPaid read it.
                    recordOrder = response.getData();
                    loadPaymentTypes();
                }
            }
        }, true);
    }


    private void loadPaymentTypes() {
        // The countdown is driven by the server's currentTime and invalidTime from the fetched
        // order rather than by the device clock.
        showCountDown(recordOrder.currentTime, recordOrder.invalidTime);
        View contentView = inflateView(R.layout.rx);
        TextView tvTitle = contentView.findViewById(R.id.xa);
        TextView tvSpeakers = contentView.findViewById(R.id.x9);
        TextView tvTotal = contentView.findViewById(R.id.wy);
        TextView tvAmount = contentView.findViewById(R.id.x1);
        TextView tvUnitAmout = contentView.findViewById(R.id.x3);
        RemoteImageView ivImg = contentView.findViewById(R.id.ww);

        // Only the first entry of orderItemInfoVo is displayed; with a null or empty list the
        // inflated views keep their layout defaults, but the pay view is still shown.
        if (recordOrder.orderItemInfoVo != null && recordOrder.orderItemInfoVo.size() > 0) {
            BaseOrder.RecordGoodsItem item = recordOrder.orderItemInfoVo.get(0);
            tvTitle.setText(item.title);
            tvSpeakers.setText(item.speakers);
            // For example, a courseQty of 8 is rendered as "节数:8节".
            tvTotal.setText(String.format("节数:%s节", item.courseQty));
            tvAmount.setText(item.unitAmout);
            // The same unitAmout fills both views: raw in tvAmount and with a yuan sign here, so
            // 9.9 shows as "¥9.9".
            tvUnitAmout.setText(String.format("¥%s", item.unitAmout));
            ivImg.setImageUri(item.imgUrl);
        }


        showPayView(contentView);
    }


    @Override
    protected void dismissLoading() {
        super.dismissLoading();
        Intent intent = new Intent(this, LessonOrderDetailActivity.class);
        // With CLEAR_TOP, an existing LessonOrderDetailActivity in the task has the activities
        // above it closed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order_no", orderNo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPaid() {
        super.onPaid();
        // The success screen reads this order from its "order" extra and finishes itself if that
        // extra is null.
        PayLessonSuccessActivity.start(this, recordOrder);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only onCancel is overridden: the "去意已决" button runs handleExit and then returns the
        // default onCancel result.
        new IconTextDialog.ConfirmDialogBuilder(this).setText("优惠不等人，真的要走吗？").setConfirmText("我再想一想").setCancelText("去意已决")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onCancel() {
                        handleExit();
                        return super.onCancel();
                    }

                }).build().show();
    }

    @Override
    protected String getProductId() {
        // Returns the fetched order's totalAmount, so it must not be called before recordOrder is
        // set.
        return recordOrder.totalAmount;
    }

    @Override
    protected String getOrderNo() {
        return orderNo;
    }

    public static void start(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, PayLessonActivity.class);
        intent.putExtra("order_no", orderNo);
        activity.startActivity(intent);
    }

    @Override
    protected String getPayRemark() {
        return null;
    }

    @Override
    protected String getPayDescription() {
        return "小豆苗--微课订单";
    }


    @Override
    protected String getSubtitleText() {
        return getResources().getString(R.string.m6);
    }

    @Override
    protected int getOrderType() {
        return 20;
    }
}
