/*
 * Shows one payment order and picks the screen for its status: a redirect to the pay page, or a
 * paid, refunding, refunded or unpaid fragment. The order comes in through intent extras, and the
 * latest copy is fetched first when the refresh flag is set. While the order is refunding, a fetch
 * is queued every 15 seconds while the page is visible, and onStop cancels it. When a fetched
 * order's status differs from the current one, an EventBus message is posted.
 */
package com.evrodor.module.payment.ui;

import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.OrderResponse;
import com.evrodor.module.base.model.event.TextMessage;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付订单详情页面
 */
public class OrderDetailActivity extends ActionBarActivity {

    /**
     * The order being displayed, replaced by fetched copies; onCreate finishes early if it is
     * missing.
     */
    private OrderResponse.Order order;

    private boolean refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.order = (OrderResponse.Order) getIntent().getSerializableExtra("order");
        this.refresh = getIntent().getBooleanExtra("refresh", false);
        if (order == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_order_detail);
        if (refresh) {
            loadOrder(false);
        } else {
            refreshContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (order.isRefunding()) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (refreshTask != null) {
            YeemiaoApp.getScheduler().cancel(refreshTask);
        }
    }

    /**
     * scheduler is true for timed polls and false for the first load; the last argument to
     * getOrderDetail is its negation.
     */
    private void loadOrder(final boolean scheduler) {
        VaccineOrderApi.getOrderDetail(this, order.orderNo, new ApiListener<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse response) {
                OrderResponse.Order newOrder = response.getData();
                OrderDetailActivity.this.notifyStatusChanged(newOrder);
                if (scheduler) {
                    // A poll applies the new order only if it is non-null and not paid; otherwise
                    // the old order and screen stay unchanged.
                    if (newOrder != null && !newOrder.isPaid()) {
                        order = newOrder;
                        refreshContent();
                    }
                } else {
                    if (newOrder != null) {
                        order = newOrder;
                    }
                    // On a first load, a null result keeps the old order, but the screen is still
                    // drawn.
                    refreshContent();
                }
                // This re-arms polling while the kept order is refunding. A poll that returns a
                // paid order leaves the old refunding order in place, so polling continues.
                if (order.isRefunding()) {
                    scheduleRefresh();
                }
            }

            @Override
            public void onError(ApiException error) {
                // On failure the page is drawn from the order it already has.
                refreshContent();
            }
        }, !scheduler);
    }

    private void notifyStatusChanged(OrderResponse.Order newOrder) {
        // Nothing is posted when the fetch returned no order or the status is unchanged.
        if (newOrder == null || newOrder.getStatus() == order.getStatus()) {
            return;
        }
        EventBus.getDefault().post(new TextMessage(7008, newOrder.orderNo, newOrder.getStatus()));
    }

    private void refreshContent() {
        setTitle("支付订单详情");
        // The checks run in order and the first matching status wins.
        if (order.isWaitForPay()) {
            openPayPage();
        } else if (order.isPaid()) {
            showPaidDetail();
        } else if (order.isRefunding()) {
            setTitle("退款二维码");
            showRefundQrCode();
        } else if (order.isRefunded()) {
            showRefundedDetail();
        } else {
            showUnpaidDetail();
        }
    }

    @Override
    protected void recordPageView() {
        recordPage(OrderDetailActivity.class.getName());
    }

    private void showRefundQrCode() {
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        replaceFragment(getPageFragmentManager(), R.id.fragment_container, RefundQrCodeFragment.class, args);
    }
    /**
     * The queued poll, or null when none is pending.
     */
    private Runnable refreshTask;

    private void scheduleRefresh() {
        // Cancelling the earlier task keeps at most one poll queued.
        if (refreshTask != null) {
            YeemiaoApp.getScheduler().cancel(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The task clears itself before loading, and the load is skipped once the activity
                // is finishing.
                refreshTask = null;
                if (!isFinishing()) {
                    loadOrder(true);
                }
            }
        };
        YeemiaoApp.getScheduler().schedule(refreshTask, 15000);
    }

    private void showRefundedDetail() {
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        replaceFragment(getPageFragmentManager(), R.id.fragment_container, RefundedOrderFragment.class, args);
    }

    private void openPayPage() {
        // The pay page takes over, and this page closes instead of showing a fragment.
        PayActivity.start(this, order);
        finish();
    }

    private void showPaidDetail() {
        // Adds a refund action that passes the current order to ApplyRefundActivity.
        addAction(new ActionBarHost.Action("申请退款", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, ApplyRefundActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            }
        }));
        Bundle args = new Bundle();
        args.putSerializable("order", order);
        replaceFragment(getPageFragmentManager(), R.id.fragment_container, PaidOrderFragment.class, args);
    }

    private void showUnpaidDetail() {
        replaceFragment(getPageFragmentManager(), R.id.fragment_container, UnpaidOrderFragment.class, null);
    }

    /**
     * When refresh is true, onCreate fetches the order before drawing anything.
     */
    public static void start(Activity activity, OrderResponse.Order order, boolean refresh) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("refresh", refresh);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, OrderResponse.Order order) {
        start(activity, order, false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
