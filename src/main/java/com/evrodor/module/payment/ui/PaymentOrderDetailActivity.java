/*
 * Shows one vaccine payment order passed in through the intent and keeps it current while the page
 * is visible. onCreate reads the order, optionally fetches a fresh copy, and calls
 * updateStateView. updateStateView picks a header, an action-bar button and the detail rows from
 * the order's state. It sends an order still awaiting payment straight to PayActivity. loadOrder
 * replaces the shared order field when the status or ticket status changes, posts an EventBus
 * message, and reschedules itself every 15 seconds while shouldPoll holds. onStop cancels the
 * pending poll and onResume restarts it.
 */
package com.evrodor.module.payment.ui;

import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.common.widget.ActionButton;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.anlysis.UserAnalysis;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.CancelRefundResponse;
import com.evrodor.module.base.api.response.OrderDetailResponse;
import com.evrodor.module.base.api.response.VerificationCodeResponse;
import com.evrodor.module.base.util.QrCodeUtil;
import com.evrodor.module.base.model.event.TextMessage;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单详情
 */
public class PaymentOrderDetailActivity extends ActionBarActivity {

    /**
     * The order every view is built from; loadOrder replaces it only when the server copy differs
     * in status or ticketStatus.
     */
    private OrderDetailResponse.Order order;
    /**
     * Taken from the "refresh" extra; when true, onCreate fetches the order from the server after
     * the first render.
     */
    private boolean needRefresh;
    /**
     * Holds exactly one header view; each show* method empties it before adding its own, so
     * repeated state updates never stack headers.
     */
    private LinearLayout headerContainer;
    /**
     * The single action-bar button currently added, kept so removeActionButton can detach it
     * before a different button is added.
     */
    private ActionButton actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys "order" and "refresh" must match those written by start().
        order = (OrderDetailResponse.Order) getIntent().getSerializableExtra("order");
        needRefresh = getIntent().getBooleanExtra("refresh", false);

        // Without an order there is nothing to render, and every later method dereferences order,
        // so the page closes at once.
        if (order == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_payment_order_detail);
        // 　默认隐藏显示所有内容,　待状态调整之后再进行显示
        findViewById(R.id.order_root_view).setVisibility(View.INVISIBLE);
        headerContainer = (LinearLayout) findViewById(R.id.payment_header_container);

        setTitle("支付订单详情");

        // Both paths render the intent's copy first; the refresh path also fetches the server
        // copy, which redraws only if its state differs.
        if (needRefresh) {
            updateStateView();
            loadOrder(true);
        } else {
            updateStateView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the polling stopped in onStop, but only for states that can still change.
        if (shouldPoll()) {
            schedulePoll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The task is posted on the app-wide handler, not the activity, so it must be removed here
        // or it would keep firing after the page stops.
        if (pollTask != null) {
            YeemiaoApp.getApp().removeCallback(pollTask);
        }
    }

    private boolean shouldPoll() {
        // Polls any order past payment that is neither canceled nor refunded, e.g. a paid order
        // still waiting for its ticket or a pending refund.
        return order != null && !order.isWaitForPay() && !order.isCanceled() && !order.isRefunded();
    }

    private void loadOrder(final boolean show) {
        VaccineOrderApi.getOrderDetail(this, order.orderNo, new ApiListener<OrderDetailResponse>() {
            @Override
            public void onSuccess(OrderDetailResponse response) {
                OrderDetailResponse.Order newOrder = response.getData();
                // Called before the field is replaced, because postStatusChange compares against
                // the old order.
                postStatusChange(newOrder);
                if (PaymentOrderDetailActivity.this.order != null) {
                    // Example: the old order has ticketStatus 0 and the new one has ticketStatus 1
                    // with the same status, so the order is replaced and the header redraws as
                    // "已出票".
                    if (newOrder != null && (newOrder.getStatus() != PaymentOrderDetailActivity.this.order.getStatus() || newOrder.ticketStatus != PaymentOrderDetailActivity.this.order.ticketStatus)) {
                        PaymentOrderDetailActivity.this.order = newOrder;
                        updateStateView();
                    }
                } else {
                    PaymentOrderDetailActivity.this.order = newOrder;
                    updateStateView();
                }

                // The next poll is scheduled only after a successful load, so a failed request
                // ends the polling chain until the next onResume.
                if (shouldPoll()) {
                    schedulePoll();
                }
            }

            @Override
            public void onError(ApiException error) {
                // On failure the page is still made visible, using the order it already has.
                updateStateView();
            }
        }, show);
    }

    /**
     * 发布订单状态变化的通知消息
     */
    private void postStatusChange(OrderDetailResponse.Order newOrder) {
        // Posts message type 7008 carrying the order number and new status, only when status or
        // ticket status changed; it dereferences the current order, so it needs a non-null field.
        if (newOrder != null && (newOrder.getStatus() != order.getStatus() || newOrder.ticketStatus != order.ticketStatus)) {
            EventBus.getDefault().post(new TextMessage(7008, newOrder.orderNo, newOrder.getStatus()));
        }
    }

    /**
     * 更新订单状态
     */
    private void updateStateView() {
        // Reveals the root view hidden in onCreate.
        findViewById(R.id.order_root_view).setVisibility(View.VISIBLE);
        if (order.isPaid()) {
            addRefundButton();
        }
        // A pending-payment order never gets a detail screen here: gotoPay finishes this activity,
        // so fillDetails is skipped.
        if (order.isWaitForPay()) {
            gotoPay();
        } else {
            // Paid with ticketStatus 0 gets the verification-code header, while paid with
            // ticketStatus 1 falls through to showStateHeader's "已出票" branch.
            if (order.isPaid() && order.ticketStatus == 0) {
                showPaymentSuccess();
            } else if (order.isWaitForRefund()) {
                showRefundQr();
                // Replaces any refund button with the cancel-refund button, because
                // addCancelRefundButton first calls removeActionButton.
                addCancelRefundButton();
            } else {
                showStateHeader();
            }
            fillDetails();
        }
    }

    /**
     * 填充详细内容
     */
    private void fillDetails() {
        TextView childName = (TextView) findViewById(R.id.child_name);
        TextView childSex = (TextView) findViewById(R.id.child_sex);
        TextView childCode = (TextView) findViewById(R.id.child_code);
        TextView hospitalName = (TextView) findViewById(R.id.hospital_name);
        TextView orderNo = (TextView) findViewById(R.id.order_no);
        TextView totalPrice = (TextView) findViewById(R.id.total_price);
        TextView paymentTime = (TextView) findViewById(R.id.payment_time);
        LinearLayout vaccineLayout = (LinearLayout) findViewById(R.id.vaccine_layout);

        totalPrice.setText(order.totalAmount);
        childName.setText(order.name);
        childSex.setText(order.getGenderString());
        orderNo.setText(order.orderNo);
        paymentTime.setText("订单日期: " + order.createTime);

        // A null hospital name leaves whatever text the layout already holds.
        if (order.hospitalName != null) {
            hospitalName.setText(order.hospitalName);
        }

        // When the order lacks a child code, it is looked up from the locally known child with the
        // same name; if none matches, the field stays as it was.
        if (order.fchildno != null) {
            childCode.setText(order.fchildno);
        } else {
            Child child = getChildManager().getChildByName(order.name);
            if (child != null) {
                childCode.setText(child.getFchildno());
            }
        }

        if (order.orderItemInfoVo != null) {
            // Cleared first so a redraw after a poll does not duplicate vaccine rows.
            vaccineLayout.removeAllViews();
            for (OrderDetailResponse.OrderItem item : order.orderItemInfoVo) {
                View itemView = inflateView(R.layout.item_payment_vaccine);
                RemoteImageView vaccineIcon = (RemoteImageView) itemView.findViewById(R.id.vaccine_icon);
                // Falls back to the default vaccine icon resource.
                vaccineIcon.loadUrl(item.goodsIcon, R.drawable.icon_vaccine);
                ((TextView) itemView.findViewById(R.id.vaccine_name)).setText(item.goodsName);
                ((TextView) itemView.findViewById(R.id.vaccine_company)).setText(item.manufacturer);
                ((TextView) itemView.findViewById(R.id.vaccine_price)).setText(item.unitPrice);
                vaccineLayout.addView(itemView);
            }
        }
    }

    /**
     * 显示状态图
     */
    private void showStateHeader() {
        View headerView = inflateView(R.layout.order_detail_state_header);
        ImageView stateIcon = (ImageView) headerView.findViewById(R.id.order_state_icon);
        TextView stateDes = (TextView) headerView.findViewById(R.id.order_state_desc);

        // The branches are checked in order, so a paid and ticketed order wins over any refund
        // state; unmatched states only show the server's status label.
        if (order.isPaid() && order.ticketStatus == 1) {
            stateIcon.setImageResource(R.drawable.icon_done_green_big);
            stateDes.setText("已出票");
            // A ticketed order hides the header's bottom section.
            headerView.findViewById(R.id.header_bottom_layout).setVisibility(View.GONE);
        } else if (order.isRefunding()) {
            stateIcon.setImageResource(R.drawable.icon_more_orange_big);
            stateDes.setText("退款申请已提交");
        } else if (order.isRefunded()) {
            stateIcon.setImageResource(R.drawable.icon_done_green_big);
            stateDes.setText("已退款");
        } else if (order.isRejected()) {
            stateIcon.setImageResource(R.drawable.icon_warn_red_big);
            stateDes.setText("退款失败");
            TextView tipsView = (TextView) headerView.findViewById(R.id.order_state_tips);
            tipsView.setText("根据客服核实，您已经消费了该疫苗订单,\n您的退款申请已被驳回");
        } else if (order.isCanceled()) {
            stateIcon.setImageResource(R.drawable.icon_close_red_big);
            stateDes.setText("订单已失效");
            TextView tipsView = (TextView) headerView.findViewById(R.id.order_state_tips);
            tipsView.setText("您的订单已失效，请重新下单");
        } else {
            stateDes.setText(order.getStatusLabel());
        }

        headerContainer.removeAllViews();
        headerContainer.addView(headerView);
    }

    /**
     * 显示退款二维码
     */
    private void showRefundQr() {
        // Builds a JSON-shaped payload from the order number and refund reason. For example,
        // orderNo "A1" and refundDesc "x" give {"orderNo":"A1","reason":"x"}.
        String qrCodeData = String.format("{\"orderNo\":\"%s\",\"reason\":\"%s\"}", order.orderNo, order.refundDesc);
        // The dimension is returned in pixels as a float and is truncated to an int for a square
        // QR image.
        int qrSize = (int) getResources().getDimension(R.dimen.w248);

        View headerView = inflateView(R.layout.header_request_refund);

        final RemoteImageView qrView = (RemoteImageView) headerView.findViewById(R.id.refund_qr_code);
        // Generation is asynchronous and delivers a file path. On failure the QR image is simply
        // left empty.
        QrCodeUtil.generate(qrCodeData, qrSize, qrSize, new QrCodeUtil.Callback() {
            @Override
            public void onSuccess(String uri) {
                qrView.setImageUri(new File(uri));
            }

            @Override
            public void onFailure(String error) {

            }
        });

        headerContainer.removeAllViews();
        headerContainer.addView(headerView);
    }

    /**
     * 支付成功
     */
    private void showPaymentSuccess() {
        View headerView = inflateView(R.layout.header_payment_success);
        headerContainer.removeAllViews();
        headerContainer.addView(headerView);
        // The header is attached first; the code and QR are filled in later when the request
        // returns.
        loadVerificationCode(headerView);
    }

    /**
     * 加载核销码，生成二维码
     */
    private void loadVerificationCode(final View container) {
        VaccineOrderApi.getVerificationCode(this, order.orderNo, new ApiListener<VerificationCodeResponse>() {
            @Override
            public void onSuccess(VerificationCodeResponse response) {
                // Only a successful, non-empty response fills the header; any other result leaves
                // its code fields blank.
                if (response != null && response.getData() != null) {
                    final TextView codeView = (TextView) container.findViewById(R.id.verification_code);
                    final RemoteImageView qrView = (RemoteImageView) container.findViewById(R.id.payment_qr_code);

                    codeView.setText(response.getData().code);
                    int qrSize = (int) getResources().getDimension(R.dimen.h200);
                    // The QR encodes the code and order number joined by a comma. For example,
                    // code "123456" and order "A1" give "123456,A1".
                    QrCodeUtil.generate(response.getData().code + "," + order.orderNo, qrSize, qrSize, new QrCodeUtil.Callback() {
                        @Override
                        public void onSuccess(String uri) {
                            qrView.setImageUri(new File(uri));
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPageView() {
        trackPageView(PaymentOrderDetailActivity.class.getName());
    }

    /**
     * The single pending poll, or null when none is scheduled; run() clears it before loading.
     */
    private Runnable pollTask;

    private void schedulePoll() {
        // Cancels any earlier task so at most one poll is pending at a time.
        if (pollTask != null) {
            YeemiaoApp.getApp().removeCallback(pollTask);
        }
        pollTask = new Runnable() {
            @Override
            public void run() {
                pollTask = null;
                // The app-level handler can outlive the activity, so a finishing page skips the
                // reload.
                if (isFinishing()) {
                    return;
                }
                PaymentOrderDetailActivity.this.loadOrder(false);
            }
        };
        // 15 * 1000 = 15000 ms between polls.
        YeemiaoApp.getApp().postDelayed(pollTask, 15 * 1000);
    }

    /**
     * 跳转去支付页面
     */
    private void gotoPay() {
        // Hands the order to the payment screen and closes this page, so it does not stay beneath
        // the payment screen.
        PayActivity.start2(this, order);
        finish();
    }

    /**
     * 显示申请退款按钮
     */
    private void addRefundButton() {
        removeActionButton();
        actionButton = addActionButton(new ActionBarHost.ActionItem("申请退款", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentOrderDetailActivity.this, ApplyRefundActivity.class);
                // The click uses whatever order is current at that moment, including one replaced
                // by polling.
                intent.putExtra("order", order);
                startActivity(intent);

                UserAnalysis.trackEvent("application_refund_click", order.orderNo);
            }
        }));
    }

    /**
     * 显示取消按钮
     */
    private void addCancelRefundButton() {
        removeActionButton();
        actionButton = addActionButton(new ActionBarHost.ActionItem("取消申请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund is cancelled only after the user confirms; dismissing the dialog does
                // nothing.
                ConfirmDialog.present(PaymentOrderDetailActivity.this, "确认要取消退款申请吗", "确认", "再考虑一下", new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        cancelRefund();
                    }
                });
            }
        }));
    }

    /**
     * 取消退款
     */
    private void cancelRefund() {
        VaccineOrderApi.cancelRefund(this, order.orderNo, new ApiListener<CancelRefundResponse>() {
            @Override
            public void onSuccess(CancelRefundResponse response) {
                // Success means a non-null count greater than zero. On success the button is
                // removed and the order is reloaded, which redraws the header and resumes polling
                // if the new state qualifies.
                if (response.getData() != null && response.getData() > 0) {
                    removeActionButton();
                    loadOrder(true);
                } else {
                    ToastUtils.show("取消申请失败");
                }
            }
        });
    }

    private void removeActionButton() {
        if (actionButton != null) {
            // Detaches the button only if it is still attached; the field keeps its reference.
            ViewGroup actionParent = (ViewGroup) actionButton.getParent();
            if (actionParent != null) {
                actionParent.removeView(actionButton);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the page directly with finish().
        finish();
    }

    /**
     * The extras written here are the ones onCreate reads; refresh true makes the page fetch the
     * latest order on open.
     */
    public static void start(Activity activity, OrderDetailResponse.Order order, boolean refresh) {
        Intent intent = new Intent(activity, PaymentOrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("refresh", refresh);
        activity.startActivity(intent);
    }

    /**
     * Defaults to no refresh, so the page renders the passed order without an initial network
     * request.
     */
    public static void start(Activity activity, OrderDetailResponse.Order order) {
        start(activity, order, false);
    }
}
