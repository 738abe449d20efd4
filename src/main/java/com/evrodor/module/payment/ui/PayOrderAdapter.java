/*
 * Shows a paged list of orders. Each row gets a type label, a payment status, one reused view per
 * purchased item, the total amount and the action buttons that fit the order's state. All clicks
 * go through a few shared listener instances. Each one reads the order back from the clicked
 * view's tag, logs an analytics event whose value is this adapter's service type name, and then
 * calls the callback the owner registered, if any. Binding must set those tags on every pass,
 * because holders are recycled.
 */
package com.evrodor.module.payment.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.BaseOrder;
import com.evrodor.yeemiao.R;

public class PayOrderAdapter extends SimplePullListAdapter {

    /**
     * Fixed at construction and used only as the analytics value; row labels and click branching
     * read each order's own serviceType.
     */
    private int serviceType;

    /**
     * Set by the owner through the package-private setters below; each may stay null, and every
     * click handler checks before calling.
     */
    private DetailClickListener detailListener;
    private PayClickListener payListener;
    private DeleteClickListener deleteListener;
    private LessonDetailListener lessonListener;

    interface DeleteClickListener {
        void onDeleteClick(BaseOrder.Order order);
    }

    interface DetailClickListener {
        void onDetailClick(BaseOrder.Order order);
    }

    interface PayClickListener {
        void onPayClick(BaseOrder.Order order);
    }

    interface LessonDetailListener {
        void onLessonDetail(BaseOrder.GoodItem item);
    }

    PayOrderAdapter(int serviceType) {
        this.serviceType = serviceType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder here comes from createOrderViewHolder.
        bindOrderViewHolder((OrderViewHolder) holder, position);
    }

    @Override
    public void loadPage(boolean refresh) {
        super.loadPage(refresh);
        // Only a full refresh is logged; appending a further page is not.
        if (refresh) {
            Analytics.trackEventWithValue("mine_order_load_c", getServiceTypeName(serviceType));
        }
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        OrderViewHolder holder = new OrderViewHolder(inflate(R.layout.or, parent));
        // The row listener is attached once per holder, while the order tag is reset on every
        // bind, so one listener serves every recycled row.
        holder.itemView.setOnClickListener(itemClickListener);
        return holder;
    }

    public void bindOrderViewHolder(OrderViewHolder holder, int position) {
        BaseOrder.Order order = (BaseOrder.Order) getItem(position);
        // itemClickListener reads this tag to know which order was tapped.
        holder.itemView.setTag(order);
        holder.typeLabel.setText(getServiceTypeLabel(order.serviceType));
        holder.statusLabel.setText(order.getPaymentStatusLabel());
        bindOrderItems(holder, order);
        holder.amountLabel.setText(order.totalAmount);
        bindActions(holder, order);
    }

    /**
     * Reuses the container's children instead of rebuilding them, and hides the whole container
     * when the order has a null or empty item list.
     */
    private void bindOrderItems(OrderViewHolder holder, BaseOrder.Order order ) {
        if (order.orderItemInfoVo == null || order.orderItemInfoVo.isEmpty()) {
            holder.itemContainer.setVisibility(View.GONE);
        } else {
            if (holder.itemContainer.getVisibility() != View.VISIBLE) {
                holder.itemContainer.setVisibility(View.VISIBLE);
            }
            int orderIndex = 0;
            VaccineOrderItemView itemView;
            // Child views are reused by index, and a new one is created only when the container
            // has too few. For example, with 3 children and 2 items, children 0 and 1 are refilled
            // and child 2 is hidden below; a later bind with 4 items reuses children 0 to 2 and
            // appends one new view.
            for (; orderIndex < order.orderItemInfoVo.size(); orderIndex++) {
                if (orderIndex < holder.itemContainer.getChildCount()) {
                    itemView = (VaccineOrderItemView) holder.itemContainer.getChildAt(orderIndex);
                    if (itemView.getVisibility() != View.VISIBLE) {
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemView = new VaccineOrderItemView(holder.itemContainer.getContext());
                    holder.itemContainer.addView(itemView);
                    // The lesson listener is attached only when the view is created, so reused
                    // children keep it.
                    itemView.setOnClickListener(lessonClickListener);
                }
                BaseOrder.GoodItem item = order.orderItemInfoVo.get(orderIndex);
                itemView.setImage(item.imgUrl);
                itemView.setName(item.productName);
                itemView.setDesc(item.productDesc);
                itemView.setPrice(String.format("%s 元", item.unitAmount));
                // Both tags are needed by lessonClickListener: the index selects the tapped item
                // and the order decides the branch.
                itemView.setTag(R.id.a4n, orderIndex);
                itemView.setTag(order);

            }

            // Surplus children are hidden rather than removed so that a later row with more items
            // can reuse them.
            for (int i = order.orderItemInfoVo.size(); i < holder.itemContainer.getChildCount(); i++) {
                View lastView = holder.itemContainer.getChildAt(i);
                lastView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All three buttons are hidden first because the holder may still show a previous order's
     * buttons. A canceled order then shows both detail and delete, an order waiting for payment
     * shows delete and pay, and a paid or refunded order shows only detail.
     */
    private void bindActions(OrderViewHolder holder, BaseOrder.Order order) {
        holder.detailButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.payButton.setVisibility(View.GONE);
        if (order.isPaid() || order.isRefunded() || order.isCanceled()) {
            holder.detailButton.setTag(order);
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.detailButton.setOnClickListener(detailClickListener);
        }
        if (order.isWaitForPay() || order.isCanceled()) {
            holder.deleteButton.setTag(order);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(deleteClickListener);
        }
        if (order.isWaitForPay()) {
            holder.payButton.setTag(order);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.payButton.setOnClickListener(payClickListener);
        }
    }

    /**
     * A tap on the row opens payment for an order that is waiting for payment and opens details
     * otherwise, logging the same event as the detail button.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseOrder.Order order = (BaseOrder.Order) v.getTag();
            if (order != null) {

                Analytics.trackEventWithTwoValues("mine_order_details_c", order.orderNo, getServiceTypeName(serviceType));
                if (order.isWaitForPay()) {
                    if (payListener != null) {
                        payListener.onPayClick(order);
                    }
                } else {
                    if (detailListener != null) {
                        detailListener.onDetailClick(order);
                    }
                }
            }
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseOrder.Order order = (BaseOrder.Order) v.getTag();
            if (order != null) {
                Analytics.trackEventWithTwoValues("mine_order_details_c", order.orderNo, getServiceTypeName(serviceType));
                if (detailListener != null) {
                    detailListener.onDetailClick(order);
                }
            }
        }
    };

    /**
     * A tap on one item row of an order whose serviceType is 2 opens that item's lesson after
     * checking that the stored index is still in range. For any other order it behaves like a row
     * tap.
     */
    private View.OnClickListener lessonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseOrder.Order order = (BaseOrder.Order) v.getTag();
            // Set together with the order tag in bindOrderItems, so both are present on every item
            // view.
            int orderIndex = (int) v.getTag(R.id.a4n);
            if (order != null) {
                if (order.serviceType == 2) {
                    Analytics.trackEventWithTwoValues("mine_order_check_c", order.orderNo, getServiceTypeName(serviceType));
                    if (order.orderItemInfoVo != null && orderIndex < order.orderItemInfoVo.size()) {
                        if (lessonListener != null) {
                            BaseOrder.GoodItem item = order.orderItemInfoVo.get(orderIndex);
                            if (item != null) {
                                lessonListener.onLessonDetail(item);
                            }
                        }
                    }
                } else {
                    Analytics.trackEventWithTwoValues("mine_order_details_c", order.orderNo, getServiceTypeName(serviceType));
                    if (order.isWaitForPay()) {
                        if (payListener != null) {
                            payListener.onPayClick(order);
                        }
                    } else {
                        if (detailListener != null) {
                            detailListener.onDetailClick(order);
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseOrder.Order order = (BaseOrder.Order) v.getTag();
            if (order != null) {
                Analytics.trackEventWithTwoValues("mine_order_delete_c", order.orderNo, getServiceTypeName(serviceType));
                if (deleteListener != null) {
                    deleteListener.onDeleteClick(order);
                }
            }
        }
    };

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseOrder.Order order = (BaseOrder.Order) v.getTag();
            if (order != null) {
                Analytics.trackEventWithTwoValues("mine_order_pay_c", order.orderNo, getServiceTypeName(serviceType));
                if (payListener != null) {
                    payListener.onPayClick(order);
                }
            }
        }
    };

    void setDeleteListener(DeleteClickListener listener) {
        deleteListener = listener;
    }

    void setDetailListener(DetailClickListener listener) {
        detailListener = listener;
    }

    void setPayListener(PayClickListener listener) {
        payListener = listener;
    }

    void setLessonListener(LessonDetailListener listener) {
        lessonListener = listener;
    }

    /**
     * Text the list shows when it holds no orders.
     */
    @Override
    protected String getEmptyText() {
        return "没有任何订单哦~";
    }

    /**
     * Gives the analytics value for types 1, 2 and 3, and an empty string for any other type.
     */
    private String getServiceTypeName(int serviceType) {
        switch (serviceType) {
            case 1:
                return "疫苗";
            case 2:
                return "课程";
            case 3:
                return "保险";
            default:
                return "";
        }

    }

    /**
     * Same mapping as getServiceTypeName, used for the visible type label on each row.
     */
    private String getServiceTypeLabel(int serviceType) {
        if (serviceType == 2) {
            return "课程";
        } else if (serviceType == 1) {
            return "疫苗";
        } else if (serviceType == 3) {
            return "保险";
        }
        return "";
    }

    /**
     * Looks up the row's child views once so binding does not search the layout each time.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView typeLabel;
        TextView statusLabel;
        LinearLayout itemContainer;
        TextView amountLabel;
        RoundRectTextView detailButton;
        RoundRectTextView payButton;
        RoundRectTextView deleteButton;

        OrderViewHolder(View itemView) {
            super(itemView);
            typeLabel = itemView.findViewById(R.id.a2u);
            statusLabel = itemView.findViewById(R.id.a2q);
            itemContainer = itemView.findViewById(R.id.q6);
            amountLabel = itemView.findViewById(R.id.a2o);
            detailButton = itemView.findViewById(R.id.lf);
            payButton = itemView.findViewById(R.id.qd);
            deleteButton = itemView.findViewById(R.id.l9);
        }
    }
}
