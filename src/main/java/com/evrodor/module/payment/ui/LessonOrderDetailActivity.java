/*
 * Shows the details of one lesson order, fetched by the "order_no" intent extra, with an
 * empty/loading layout visible until the request returns. bindOrder fills the header, the first
 * order item and the price fields. An order waiting for payment gets a pay section that opens
 * PayLessonActivity, and a paid order also shows its pay time and total. Pressing back while
 * payment is pending asks for confirmation. Tapping the item opens its product page through
 * MotherRouter.
 */
package com.evrodor.module.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.vo.BaseOrder;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

public class LessonOrderDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Null until the detail request succeeds; onBackPressed relies on this to skip the
     * confirmation while the order is still loading.
     */
    private BaseOrder.RecordOrder recordOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt);
        setTitle(R.string.ld);

        orderNo = getIntent().getStringExtra("order_no");

        // Without an order number nothing can be fetched, so the screen closes right away.
        if (orderNo == null) {
            finish();
            return;
        }
        loadOrder(orderNo);
    }

    String orderNo;

    private void loadOrder(String orderNo) {
        // The empty layout covers the page while the request runs. bindOrder removes it and
        // onError reuses it to show the error.
        showEmptyView().showEmptyLayout();
        VaccineOrderApi.getOrderDetail(this, orderNo, new TypedApiCallback<BaseOrder.RecordOrder>() {
            @Override
            public void onSuccess(ApiResponse<BaseOrder.RecordOrder> response) {
                recordOrder = response.getData();
                bindOrder();
            }

            @Override
            public void onError(ApiException exception) {
                // The server's error detail goes into the empty view when one exists. Only when it
                // does not does the callback's default error handling run.
                EmptyView emptyView = getEmptyView();
                if (emptyView != null) {
                    emptyView.showErrorStatus(exception.getDetail(), null);
                } else {
                    super.onError(exception);
                }
            }
        },false);
    }

    private void bindOrder() {
        // Removes the loading layout before filling the views, so the order content shows up in
        // its place.
        removeEmptyView();
        TextView orderNoView = (TextView) findViewById(R.id.a2n);
        TextView paymentStatusView = (TextView) findViewById(R.id.a2q);
        TextView releaseTimeView = (TextView) findViewById(R.id.x_);
        TextView titleView = (TextView) findViewById(R.id.xa);
        TextView speakersView = (TextView) findViewById(R.id.x9);
        TextView courseQtyView = (TextView) findViewById(R.id.wy);
        TextView createTimeView = (TextView) findViewById(R.id.z3);

        TextView payTimeView = (TextView) findViewById(R.id.a3f);
        TextView totalView = (TextView) findViewById(R.id.a3d);
        TextView priceView = (TextView) findViewById(R.id.a2v);

        RemoteImageView imageView = (RemoteImageView) findViewById(R.id.ww);
        View nextButton = findViewById(R.id.a2m);
        // This click listener is set every time the order is bound, so the item can be tapped
        // whatever the payment status is.
        nextButton.setOnClickListener(this);
        orderNoView.setText(String.format("订单编号:%s", recordOrder.orderNo));
        paymentStatusView.setText(recordOrder.getPaymentStatusLabel());
        // A pending order colours its status with resource color e0 and shows the pay section.
        // Only then does the pay button get the click listener that leads to PayLessonActivity.
        if (recordOrder.isWaitForPay()) {
            paymentStatusView.setTextColor(getResources().getColor(R.color.e0));

            findViewById(R.id.a3c).setVisibility(View.VISIBLE);
            findViewById(R.id.a3b).setOnClickListener(this);
        } else {
            findViewById(R.id.a3c).setVisibility(View.GONE);
        }
        createTimeView.setText(recordOrder.createTime);

        priceView.setText(String.format("%s元", recordOrder.originalPrice));

        BaseOrder.RecordGoodsItem orderItemInfoVo = null;
        // Only the first order item is shown. With a null or empty list the item views keep their
        // layout defaults.
        if (recordOrder.orderItemInfoVo != null && recordOrder.orderItemInfoVo.size() > 0) {
            orderItemInfoVo = recordOrder.orderItemInfoVo.get(0);
        }

        if (orderItemInfoVo != null) {
            titleView.setText(orderItemInfoVo.title);
            releaseTimeView.setText(orderItemInfoVo.releaseTime);
            imageView.setImageUri(orderItemInfoVo.imgUrl);
            speakersView.setText(String.format("主讲人:%s", orderItemInfoVo.speakers));
            courseQtyView.setText(String.format("课时:%s课时", orderItemInfoVo.courseQty));
        }


        // The pay-time and total rows appear only for paid orders. For other statuses they are
        // hidden, which also hides anything left over from an earlier bind.
        if(recordOrder.isPaid()){
            findViewById(R.id.a3g).setVisibility(View.VISIBLE);
            findViewById(R.id.a3e).setVisibility(View.VISIBLE);
            payTimeView.setText(recordOrder.payTime);

            totalView.setText(String.format("%s元", recordOrder.totalAmount));
        } else {
            findViewById(R.id.a3g).setVisibility(View.GONE);
            findViewById(R.id.a3e).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The confirmation shows only for a loaded order that is still waiting for payment. In
        // every other case back works as normal.
        if (recordOrder != null && recordOrder.isWaitForPay()) {
            IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(this).setText("优惠不等人，真的要走吗？")
                    .setConfirmText("我再想一想").setCancelText("去意已决")
                    .setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onCancel() {
                            // Only the cancel choice leaves the page: handleExit runs first, then
                            // the dialog's default cancel result is returned.
                            handleExit();
                            return super.onCancel();
                        }

                    })
                    .build();
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    public static void start(Context activity, String orderNo) {
        Intent intent = new Intent(activity, LessonOrderDetailActivity.class);
        intent.putExtra("order_no", orderNo);
        // The new-task flag lets callers pass a Context that is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a3b) {
            // PayLessonActivity gets the same order number that this screen loaded.
            PayLessonActivity.start(this, orderNo);
        } else if (v.getId() == R.id.a2m) {
            openProductDetail();
        }
    }

    private void openProductDetail() {
        // Does nothing when the order has no items. Otherwise it routes to the first item's
        // product code, the same item that bindOrder displayed.
        if (recordOrder.orderItemInfoVo != null && recordOrder.orderItemInfoVo.size() > 0) {
            MotherRouter.openResolvedPage(this, recordOrder.orderItemInfoVo.get(0).productCode, false);
        }
    }


}
