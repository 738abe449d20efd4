/*
 * Shows the detail screen for one vaccine order. It fetches the order by the number passed in the
 * intent, keeps the latest copy in order, and redraws a status card, the shared order fields and
 * one action-bar button from it. An unpaid order sends the user to the payment screen and closes
 * this one. While the order is not unpaid, canceled or refunded and the screen is resumed, it
 * polls the server every 15 seconds. Each poll feeds updateOrder, which redraws only when status
 * or ticketStatus changed and then posts that change on the EventBus. Refund requests go through
 * ApplyRefundActivity and come back through onActivityResult.
 */
package com.evrodor.module.payment.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultPaymentOrderVerificationCode;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.model.event.TextMessage;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.BaseOrder;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/payment/activity/vaccine_pay_detail")
public class VaccineOrderDetailActivity extends ActionBarActivity {
    /**
     * Order number from the "order_no" extra; every fetch, refund call and result check is keyed
     * on it.
     */
    private String orderNo;
    /**
     * Last order copy that was drawn; null until the first response arrives, so anything that
     * dereferences it must run after updateOrder.
     */
    private BaseOrder.VaccineOrder order;
    private LinearLayout contentLayout;
    /**
     * The one button currently added to the action bar; removeActionButton detaches it before a
     * new one is added.
     */
    private ActionButton actionButton;
    /**
     * Pending poll task, or null when none is queued; run() clears it so the next scheduleRefresh
     * builds a new one.
     */
    private Runnable refreshTask;
    /**
     * True when opened from a payment-success flow; it changes Back to open the order list
     * instead.
     */
    private boolean showPaySuccess;

    /**
     * Request code for ApplyRefundActivity; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    final int requestRefundCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("order_no");
        showPaySuccess = intent.getBooleanExtra("form_pay_success_show", false);
        // Without an order number nothing can be fetched, so the screen closes before any layout
        // is set and no field is initialised.
        if (orderNo == null) {
            finish();
            return;
        }
        setContentView(R.layout.dn);
        contentLayout = findViewById(R.id.a3i);
        setTitle(R.string.ld);
        loadOrder();
    }

    @Override
    public void onBackPressed() {
        // After payment the previous screen is likely the payment flow, so Back jumps to the order
        // list and closes this screen.
        if (showPaySuccess) {
            PaymentRouter.openOrderList(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts on every resume but only for an order that can still change;
        // isOrderActive is false until the first load fills order.
        if (isOrderActive()) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a queued poll so a stopped screen does not keep hitting the server; onResume
        // queues it again.
        if (refreshTask != null) {
            YeemiaoApp.getInstance().removeCallbacks(refreshTask);
        }
    }

    private boolean isOrderActive() {
        // Unpaid, canceled and refunded orders count as settled for polling, and a null order
        // counts as inactive, so no poll starts before the first load.
        return order != null && !order.isWaitForPay() && !order.isCanceled() && !order.isRefunded();
    }

    private void loadOrder() {
        showLoading();
        // The a2p section stays hidden while the first load runs and is shown only once a response
        // has been handled, so half-filled fields are never visible.
        findViewById(R.id.a2p).setVisibility(View.INVISIBLE);
        VaccineOrderApi.getOrderDetail(this, orderNo, new OrderLoadCallback() {
            @Override
            public void handleOrderResponse(ApiResponse<BaseOrder.VaccineOrder> response) {
                // The super call runs updateOrder first, so the views are filled before loading is
                // hidden and a2p is shown again.
                super.handleOrderResponse(response);
                hideLoading();
                findViewById(R.id.a2p).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ApiException exception) {
                hideLoading();
                // A failed first load replaces the screen with an error state holding the server's
                // detail text; no poll is queued because order stays null.
                showEmptyView().showErrorStatus(exception.getDetail(), null);
            }
        }, false);
    }

    /**
     * showDialog is true only after a refund call, so the reload after the refund shows the
     * loading dialog.
     */
    private void refreshOrder(boolean showDialog) {
        // Uses a plain OrderLoadCallback, so a reload only goes through updateOrder and does not
        // touch the loading indicator or a2p.
        VaccineOrderApi.getOrderDetail(this, orderNo, new OrderLoadCallback(), showDialog);
    }

    private void updateOrder(BaseOrder.VaccineOrder newOrder) {
        // Runs before order is overwritten, because the change check compares the new copy with
        // the one still held.
        notifyStatusChanged(newOrder);
        if (order != null) {
            if (newOrder != null) {
                // Only a change in status or ticketStatus replaces the held copy and redraws; a
                // refresh with equal values leaves the screen as it is even if other fields
                // differ.
                if (newOrder.getStatus() != order.getStatus() || newOrder.ticketStatus != order.ticketStatus) {
                    order = newOrder;
                    updateStatusViews();
                }
            }
        } else {
            // On the first load there is nothing to compare against, so the response is stored and
            // drawn as it is.
            order = newOrder;
            updateStatusViews();
        }
        // Polling chains itself: each response that leaves the order active queues the next fetch
        // 15 seconds later.
        if (isOrderActive()) {
            scheduleRefresh();
        }
    }


    private void notifyStatusChanged(BaseOrder.VaccineOrder newOrder) {
        if (newOrder != null && order != null) {
            // Example: held status paid and new status waiting for refund gives one TextMessage
            // with code 7008, the order number and the new status; identical values post nothing.
            if (newOrder.getStatus() != order.getStatus() || newOrder.ticketStatus != order.ticketStatus) {
                EventBus.getDefault().post(new TextMessage(7008, newOrder.orderNo, newOrder.getStatus()));
            }
        }
    }

    /**
     * Shared response handler for the first load and for refreshes; handleOrderResponse is the
     * hook that loadOrder's subclass extends.
     */
    class OrderLoadCallback extends TypedApiCallback<BaseOrder.VaccineOrder> {

        public void handleOrderResponse(ApiResponse<BaseOrder.VaccineOrder> response) {
            updateOrder(response.getData());
        }

        @Override
        public void onSuccess(ApiResponse<BaseOrder.VaccineOrder> data) {
            handleOrderResponse(data);
        }

    }

    private void updateStatusViews() {
        // An unpaid order leaves this screen at once, so no card, button or field is drawn for it.
        if (order.isWaitForPay()) {
            openPayVaccine();
        } else {
            // The checks run in order, so a paid appointment-type order always gets the
            // appointment card even when it has not attained the number.
            if (order.isPaid() && order.isVaccineAppointmentType()) {
                showAppointmentCard();
            } else if (order.isPaid() && !order.isAttainedTheNumber()) {
                showWaitAppointmentCard();
            } else if (order.isWaitForRefund()) {
                showRefundCard();
            } else {
                showPaymentStatusCard();
            }
            // The button follows the same status: paid orders can request a refund, orders waiting
            // for refund can withdraw it, and all others get no button.
            if (order.isPaid()) {
                showRefundButton();
            } else if (order.isWaitForRefund()) {
                showCancelRefundButton();
            } else {
                removeActionButton();
            }
            // Despite its name, this fills the order fields shared by every card; it does not
            // touch the loading indicator.
            dismissLoading();
        }
    }

    private void dismissLoading() {
        TextView nameText = findViewById(R.id.hx);
        TextView genderText = findViewById(R.id.hy);
        TextView numberText = findViewById(R.id.hr); // 接种人档案号
        TextView hospitalText = findViewById(R.id.rz);
        TextView orderNoText = findViewById(R.id.a2n);
        TextView priceText = findViewById(R.id.ai4);
        TextView dateText = findViewById(R.id.a3w);
        LinearLayout itemsLinearLayout = findViewById(R.id.ao7);

        priceText.setText(order.totalAmount);
        nameText.setText(order.name);
        genderText.setText(order.getGenderString());
        orderNoText.setText(order.orderNo);
        dateText.setText(String.format("订单日期: %s", order.createTime));
        if (order.hospitalName != null) {
            hospitalText.setText(order.hospitalName);
        }
        // When the order has no fchildno, the number is taken from the signed-in user's child with
        // the same name; if none matches, the old text stays.
        if (order.fchildno != null) {
            numberText.setText(order.fchildno);
        } else {
            Child child = AccountManager.getInstance().getUser().getChildByName(order.name);
            if (child != null) {
                numberText.setText(child.getFchildno());
            }
        }

        if (order.orderItemInfoVo != null) {
            // Clearing first keeps repeated redraws from stacking duplicate rows; when
            // orderItemInfoVo is null the previous rows stay.
            itemsLinearLayout.removeAllViews();
            for (BaseOrder.VaccineGoodsItem item : order.orderItemInfoVo) {
                View view = inflateView(R.layout.p2);
                RemoteImageView iconImageView = view.findViewById(R.id.ao4);
                iconImageView.loadUrl(item.goodsIcon, R.drawable.p9);
                TextView vaccineText = view.findViewById(R.id.ao9);
                vaccineText.setText(item.goodsName);
                TextView factoryText = view.findViewById(R.id.ao1);
                factoryText.setText(formatGoodsSpec(item));
                TextView countText = view.findViewById(R.id.aoa);
                // The row's count field shows the unit price string as it comes from the order.
                countText.setText(item.unitPrice);
                itemsLinearLayout.addView(view);
            }
        }
    }

    /**
     * Joins manufacturer and specifications with " | ", dropping the separator when one is empty.
     * Example: "A" and "1 dose" give "A | 1 dose"; "A" with empty specifications gives "A".
     */
    public String formatGoodsSpec(BaseOrder.VaccineGoodsItem item) {
        if (StringUtils.isEmpty(item.specifications)) {
            return item.manufacturer;
        } else if (StringUtils.isEmpty(item.manufacturer)) {
            return item.specifications;
        } else {
            return String.format(Locale.CHINESE, "%1$s | %2$s", item.manufacturer, item.specifications);
        }
    }

    /**
     * 显示支付状态的卡片
     */
    private void showPaymentStatusCard() {
        View view = inflateView(R.layout.ru);
        ImageView statusImageView = view.findViewById(R.id.a2s);
        TextView statusText = view.findViewById(R.id.a2r);

        // First match wins: a paid order that attained the number shows as ticket issued, then
        // refunding, refunded, rejected and canceled, and any other state uses the order's own
        // label.
        if (order.isPaid() && order.isAttainedTheNumber()) {
            statusImageView.setImageResource(R.drawable.m3);
            statusText.setText("已出票");
            // The r5 line is hidden only in the ticket-issued state.
            View line = view.findViewById(R.id.r5);
            line.setVisibility(View.GONE);
        } else if (order.isRefunding()) {
            statusImageView.setImageResource(R.drawable.nc);
            statusText.setText("退款申请已提交");
        } else if (order.isRefunded()) {
            statusImageView.setImageResource(R.drawable.m4);
            statusText.setText("已退款");
        } else if (order.isRejected()) {
            statusImageView.setImageResource(R.drawable.pe);
            statusText.setText("退款失败");
            TextView giveUpText = view.findViewById(R.id.a2t);
            giveUpText.setText("根据客服核实，您已经消费了该疫苗订单,\n您的退款申请已被驳回");
        } else if (order.isCanceled()) {
            statusImageView.setImageResource(R.drawable.lq);
            statusText.setText("订单已失效");
            TextView giveUpText = view.findViewById(R.id.a2t);
            giveUpText.setText("您的订单已失效，请重新下单");
        } else {
            statusText.setText(order.getPaymentStatusLabel());
        }

        // Each card replaces whatever card contentLayout held before, so switching states never
        // leaves two cards.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    /**
     * 显示退款二维码的卡片
     */
    private void showRefundCard() {
        // The QR code holds a small JSON text with the order number and the refund reason.
        String refundContent = String.format("{\"orderNo\":\"%s\",\"reason\":\"%s\"}", order.orderNo, order.refundDesc);

        // The dimension is used as both width and height, so the QR image is square.
        int bounds = (int) getResources().getDimension(R.dimen.iz);
        View cardView = inflateView(R.layout.rw);
        RemoteImageView qrCodeImage = cardView.findViewById(R.id.a8y);
        BarcodeUtils.createQrCode(refundContent, bounds, bounds, qrCodeImage);

        contentLayout.removeAllViews();
        contentLayout.addView(cardView);
    }

    /**
     * 显示预约成功的卡片
     */
    private void showAppointmentCard() {
        View view = inflateView(R.layout.rt);

        // 预约单状态
        ImageView ticketTop = view.findViewById(R.id.cu);
        TextView ticketTitle = view.findViewById(R.id.cx);
        TextView ticketCode = view.findViewById(R.id.cw);
        TextView ticketDesc = view.findViewById(R.id.cy);
        View ticketLine = view.findViewById(R.id.cl);
        ImageView ticketImage = view.findViewById(R.id.cj);
        TextView ticketWait = view.findViewById(R.id.cm);
        // The c_ and c9 views are looked up on the activity, not on the card, so the appointment
        // date and time go into the screen's shared section.
        findViewById(R.id.c_).setVisibility(View.VISIBLE);
        TextView appointmentText = findViewById(R.id.c9);
        appointmentText.setText(String.format("%1$s %2$s", order.appointmentDate, order.appointmentTime));

        // The colored ranges are character offsets into this exact text, starting at 二维码 (offset
        // 8) and 验证码 (offset 14); changing the wording means changing the offsets.
        SpannableString tips = new SpanBuilder(this).text("请到出票机处扫描二维码或输入验证码取支付凭证")
                .setColorResRange(R.color.e0, 8, 11)
                .setColorResRange(R.color.e0, 14, 17)
                .build();

        // Status 3 or 5 marks the appointment voucher as taken and shows its line; 6 marks it as
        // invalid; any other value shows it as not yet taken, with the formatted appointment code
        // and the tips.
        switch (order.appointmentStatus) {
            case 3:
            case 5:
                ticketLine.setVisibility(View.VISIBLE);
                ticketImage.setImageResource(R.drawable.os);
                // The 4 matches the four-character prefix 预约凭证, so the colored part is tied to
                // that prefix length.
                ticketWait.setText(new SpanBuilder(this).text("预约凭证  已取").setColorRes(R.color.e0, 4).build());
                break;
            case 6: {
                ticketLine.setVisibility(View.INVISIBLE);
                ticketTop.setImageResource(R.drawable.ot);
                ticketTitle.setText(new SpanBuilder(this).text("预约凭证  失效").setColorRes(R.color.e3, 4).build());
                ticketCode.setText(String.format("预约码: %s", Appointment.formatCode(order.appointmentCode)));
                ticketDesc.setText(tips);
            }
            break;
            default: {
                ticketLine.setVisibility(View.INVISIBLE);
                ticketTop.setImageResource(R.drawable.ou);
                ticketTitle.setText(new SpanBuilder(this).text("预约凭证  未取").setColorRes(R.color.e5, 4).build());
                ticketCode.setText(String.format("预约码: %s", Appointment.formatCode(order.appointmentCode)));
                ticketDesc.setText(tips);
            }
        }

        // 预约疫苗状态
        ImageView vaccineTop = view.findViewById(R.id.a3s);
        TextView vaccineTitle = view.findViewById(R.id.a3u);
        TextView vaccineDesc = view.findViewById(R.id.a3v);
        View vaccineLine = view.findViewById(R.id.a3n);
        ImageView vaccineTicket = view.findViewById(R.id.a3m);
        TextView getVaccineDesc = view.findViewById(R.id.a3o);

        // The purchase voucher has only two states: taken when the number has been attained,
        // otherwise not taken with the same tips.
        if (order.isAttainedTheNumber()) {
            vaccineLine.setVisibility(View.VISIBLE);
            vaccineTicket.setImageResource(R.drawable.os);
            getVaccineDesc.setText(new SpanBuilder(this).text("购苗凭证  已取").setColorRes(R.color.e0, 4).build());
        } else {
            vaccineLine.setVisibility(View.INVISIBLE);
            vaccineTop.setImageResource(R.drawable.ou);
            vaccineTitle.setText(new SpanBuilder(this).text("购苗凭证  未取").setColorRes(R.color.e5, 4).build());
            vaccineDesc.setText(tips);
        }

        TextView tipText = view.findViewById(R.id.tp);
        SpanBuilder tipSpanBuilder = new SpanBuilder(this);
        // The text starts with two spaces because the drawable span at 0 to 1 replaces the first
        // space with an icon.
        SpannableString tipSpan = tipSpanBuilder
                .text("  温馨提示：请在医生的指导下确保宝宝符合\n接种条件，以免无法接种")
                .setDrawableSpan(R.drawable.sl, 0, 1)
                .build();
        tipText.setText(tipSpan);

        contentLayout.removeAllViews();
        contentLayout.addView(view);

        TextView applyTipsTextView = view.findViewById(R.id.a3t);
        RemoteImageView qrCodeImageView = view.findViewById(R.id.a3q);
        ImageView notTIPS = view.findViewById(R.id.a3l);


        // Reads back the visibility set above, so it must run after both status blocks. Only when
        // both vouchers are taken is the "nothing to pick up" image shown; otherwise the QR code
        // and verification code are loaded.
        if (ticketLine.getVisibility() == View.VISIBLE && vaccineLine.getVisibility() == View.VISIBLE) {
            notTIPS.setVisibility(View.VISIBLE);
            qrCodeImageView.setVisibility(View.INVISIBLE);
        } else {
            notTIPS.setVisibility(View.INVISIBLE);
            qrCodeImageView.setVisibility(View.VISIBLE);

            loadVerificationCode(applyTipsTextView, "验证码: %s", qrCodeImageView);
        }
    }


    /**
     * 显示等待预约的卡片
     */
    private void showWaitAppointmentCard() {
        // Used for paid orders that are not appointment-type and have not attained the number; it
        // shows the pickup tips and the verification code.
        View view = inflateView(R.layout.rv);

        TextView ticketTip = view.findViewById(R.id.aol);
        SpannableString tips = new SpanBuilder(this).text("请到出票机处扫描二维码或输入验证码取支付凭证")
                .setColorResRange(R.color.e0, 8, 11)
                .setColorResRange(R.color.e0, 14, 17)
                .build();
        ticketTip.setText(tips);

        TextView tipText = view.findViewById(R.id.tp);
        SpanBuilder tipSpanBuilder = new SpanBuilder(this);
        SpannableString tipSpan = tipSpanBuilder
                .text("  温馨提示：请在医生的指导下确保宝宝符合\n接种条件，以免无法接种")
                .setDrawableSpan(R.drawable.sl, 0, 1)
                .build();
        tipText.setText(tipSpan);

        contentLayout.removeAllViews();
        contentLayout.addView(view);

        TextView applyTipsTextView = view.findViewById(R.id.aok);
        RemoteImageView qrCodeImageView = view.findViewById(R.id.a3q);

        // The bare "%s" format shows only the code here, while the appointment card prefixes it
        // with 验证码.
        loadVerificationCode(applyTipsTextView, "%s", qrCodeImageView);
    }

    /**
     * Fills textView and the QR image for picking up a voucher. Before the number is attained it
     * shows 正在获取 (fetching), asks the server for a verification code, and on success draws a QR
     * code holding that code and the appointment code; on error it shows 获取失败 (failed). Once
     * attained, no code is fetched: the text is cleared and the QR code holds only the appointment
     * code.
     */
    private void loadVerificationCode(final TextView textView, final String format, final RemoteImageView qrCodeImageView) {
        if (!order.isAttainedTheNumber()) {
            textView.setText(String.format(format, "正在获取..."));
            VaccineOrderApi.getVerificationCode(this, order.orderNo, new TypedApiCallback<ResultPaymentOrderVerificationCode>() {
                public void handleVerificationCode(ApiResponse<ResultPaymentOrderVerificationCode> responses) {
                    // A response without data leaves the "fetching" text in place and the QR image
                    // empty.
                    if (responses != null && responses.getData() != null) {
                        textView.setText(String.format(format, responses.getData().code));
                        int bounds = (int) getResources().getDimension(R.dimen.cy);
                        BarcodeUtils.createQrCode(buildQrContent(responses.getData().code, order.appointmentCode), bounds, bounds, qrCodeImageView);
                    }
                }

                @Override
                public void onSuccess(ApiResponse<ResultPaymentOrderVerificationCode> data) {
                    handleVerificationCode(data);
                }

                @Override
                public void onError(ApiException exception) {
                    textView.setText(String.format(format, "获取失败"));
                }
            });
        } else {
            int bounds = (int) getResources().getDimension(R.dimen.cy);
            textView.setText(null);
            BarcodeUtils.createQrCode(buildQrContent(null, order.appointmentCode), bounds, bounds, qrCodeImageView);
        }
    }

    // 二维码内容: "1" 为预约码, "2" 为验证码
    private String buildQrContent(String vaccinaCode, String appointmentCode) {
        JsonObject object = new JsonObject();
        object.addProperty("1", appointmentCode);
        object.addProperty("2", vaccinaCode);
        return object.toString();
    }

    private void scheduleRefresh() {
        // A single Runnable is reused while one is pending, and removing it before posting keeps
        // at most one poll queued however often this is called.
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    refreshTask = null;
                    // A poll that fires while the screen is closing does nothing, so no request
                    // starts for a finishing activity.
                    if (!isFinishing()) {
                        refreshOrder(false);
                    }
                }
            };
        }
        removeRunnable(refreshTask);
        postRunnableDelayed(refreshTask, 15 * 1000);
    }

    /**
     * 跳转支付
     */
    private void openPayVaccine() {
        PayVaccineActivity.start(this, orderNo);
        // Finishing here means Back from the payment screen does not return to this detail page.
        finish();
    }

    /**
     * 显示申请退款的按钮
     */
    private void showRefundButton() {
        removeActionButton();
        actionButton = addButton(new ActionBarHost.ButtonConfig("申请退款", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBuilder.create("application_refund_click")
                        .withOrderNo(order.orderNo)
                        .send();
                // A refund on an appointment-type order with appointmentStatus 1 also cancels the
                // appointment, so the user must confirm first; every other case opens the refund
                // screen directly.
                if (order.isVaccineAppointmentType() && order.appointmentStatus == 1) {
                    IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(VaccineOrderDetailActivity.this)
                            .setText("若申请退款，预约也会一并取消\n确定退款？")
                            .setConfirmText("确定退款")
                            .setCancelText("取消")
                            .setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    // The request code routes the result to onActivityResult,
                                    // which updates the screen at once when the refund was
                                    // submitted.
                                    ApplyRefundActivity.start(VaccineOrderDetailActivity.this, orderNo, order.totalAmount, requestRefundCode);
                                    return super.onConfirm();
                                }
                            })
                            .build();
                    dialog.show();
                } else {
                    // 打开退款界面
                    ApplyRefundActivity.start(VaccineOrderDetailActivity.this, orderNo, order.totalAmount, requestRefundCode);
                }
            }
        }));
    }

    /**
     * 显示取消退款的按钮
     */
    private void showCancelRefundButton() {
        removeActionButton();
        actionButton = addButton(new ActionBarHost.ButtonConfig("取消申请", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IconTextDialog.present(VaccineOrderDetailActivity.this, "确认要取消退款申请吗", "确认", "再考虑一下", new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        cancelRefund();
                        return super.onConfirm();
                    }
                });
            }
        }));
    }

    /**
     * 取消申请
     */
    private void cancelRefund() {
        VaccineOrderApi.cancelRefund(this, order.orderNo, new TypedApiCallback<Integer>() {
            public void handleCancelResponse(ApiResponse<Integer> response) {
                // The server reports success with a positive count; null or zero counts as failure
                // and keeps the button in place.
                if (response.getData() != null && response.getData() > 0) {
                    removeActionButton();
                    // The button is removed before the reload so it cannot be tapped twice; the
                    // reload redraws the card and picks the matching button.
                    refreshOrder(true);
                } else {
                    ToastUtils.showToast("取消申请失败");
                }
            }

            @Override
            public void onSuccess(ApiResponse<Integer> data) {
                handleCancelResponse(data);
            }
        });
    }

    private void removeActionButton() {
        // The field is not cleared, but a removed button has no parent, so calling this again does
        // nothing.
        if (actionButton != null) {
            ViewGroup parent = (ViewGroup) actionButton.getParent();
            if (parent != null) {
                parent.removeView(actionButton);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestRefundCode && resultCode == RESULT_OK) {
            String requestOrderNo = data.getStringExtra("order_no");
            // Acts only when the returned order number matches this screen's, so a result for
            // another order leaves the view alone.
            if (requestOrderNo != null && requestOrderNo.equals(orderNo)) {
                // The status is changed locally so the screen shows the refund request at once,
                // without waiting for the server.
                order.setAsRefunding();
                updateStatusViews();
                // Posted here because the next call passes the same object as both old and new
                // copy, so updateOrder sees no change and would post nothing.
                EventBus.getDefault().post(new TextMessage(7008, order.orderNo, order.getStatus()));

                // Used only for its polling step: it queues the next refresh while the order stays
                // active.
                updateOrder(order);

                // A server reload with the loading dialog then replaces the locally changed status
                // with the stored one.
                refreshOrder(true);
            }
        }
    }

    /**
     * Opens the screen for an order without the payment-success Back behaviour.
     */
    public static void start(Activity activity, String order) {
        start(activity, order, false);
    }

    public static void start(Activity activity, String order, boolean showPaySuccessTips) {
        Intent intent = new Intent(activity, VaccineOrderDetailActivity.class);
        intent.putExtra("order_no", order);
        intent.putExtra("form_pay_success_show", showPaySuccessTips);
        activity.startActivity(intent);
    }


}
