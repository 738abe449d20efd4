/*
 * Hosts the order list for one service type, with a strip of status filters. onCreate registers
 * for bus events, reads serviceType (default 1) and logs the page view. Once the view is inflated,
 * the filters are built, the first one is selected, the strip is wired and the adapter is created;
 * its refresh leads to onPagerLoad, which queries with the page, service type and selected filter
 * key. Opening a payment sets pendingRefresh, so the list reloads on the next onResume. Bus
 * messages update or remove rows in place.
 */
package com.evrodor.module.payment.ui;

import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultOrderList;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.event.TextMessage;
import com.evrodor.module.base.model.grow.order.OrderRepository;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.vo.BaseOrder;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.find.ui.FlagLayout;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayOrderListFragment extends BaseFragment implements PagerListener {

    /**
     * The key is sent to the order query as the status filter, and the label is shown in the
     * filter strip.
     */
    static class OrderFilter {
        private String key;
        private String label;

        OrderFilter(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }

    private FlagLayout flagLayout;
    private PtrLazyListView listView;
    private PayOrderAdapter adapter;
    private List<OrderFilter> filters;
    private OrderFilter selectedFilter;
    private int serviceType;
    /**
     * Set when a payment screen or page is opened, then consumed in onResume so the list reflects
     * any payment made there.
     */
    private boolean pendingRefresh;

    @Override
    protected int getLayoutId() {
        return R.layout.ho;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy, since both run exactly once per
        // fragment.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // Falls back to 1 both when the argument is missing and when there are no arguments at
            // all.
            serviceType = getArguments().getInt("serviceType", 1);
        } else {
            serviceType = 1;
        }
        String serviceTypeName = getServiceTypeName(serviceType);
        trackEvent("mine_order_yeemiao_v", serviceTypeName, null);
        Analytics.trackEventWithValue("mine_order_state_s", serviceTypeName);
        getPageInfo().setPath(serviceTypeName);
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);
        flagLayout = contentView.findViewById(R.id.pa);
        listView = contentView.findViewById(R.id.a5i);
        listView.addItemDecoration(ListDividerDecoration.createVertical(getResources().getColor(R.color.z), 0, 0, getResources().getDimensionPixelSize(R.dimen.bn)));
        initFilters();
        // Must run before setupAdapter, because adapter.refresh leads to onPagerLoad, which reads
        // selectedFilter.key and would fail while it is still null.
        selectFilter(filters.get(0));
        setupFlagLayout();
        setupAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one payment causes only one reload.
        if (pendingRefresh && adapter != null) {
            pendingRefresh = false;
            adapter.refresh();
        }
    }

    private void initFilters() {
        filters = new ArrayList<>();
        filters.add(new OrderFilter("all", "全部"));
        filters.add(new OrderFilter("unpay", "待付款"));
        filters.add(new OrderFilter("pay", "已付款"));
        filters.add(new OrderFilter("refund", "退款"));
        filters.add(new OrderFilter("close", "已取消"));
    }

    public void setupFlagLayout() {
        // Skips setup when the fragment is detached, since the strip and resources are then
        // unusable.
        if (!isAdded()) {
            return;
        }
        FlagLayout.FlagAdapter fa = new FlagLayout.FlagAdapter() {
            @Override
            public int getCount() {
                return filters != null ? filters.size() : 0;
            }

            @Override
            public String getLabel(int position) {
                return filters.get(position).getLabel();
            }

            @Override
            public void onItemSelected(int position) {
                OrderFilter newFilter = filters.get(position);
                // Tapping the filter that is already selected does nothing. For example, tapping
                // the second filter while it is active causes no reload, and only a different key
                // triggers selectFilter and refresh.
                if (!(PayOrderListFragment.this.selectedFilter != null && PayOrderListFragment.this.selectedFilter.getKey().equals(newFilter.getKey()))) {
                    selectFilter(newFilter);
                    adapter.refresh();
                }
            }
        };
        flagLayout.setFlagAdapter(fa);
        // Highlights the strip entry whose key matches the current filter; on first setup this is
        // index 0.
        if (selectedFilter != null) {
            for (int index = 0; index < filters.size(); index++) {
                OrderFilter of = filters.get(index);
                if (of.getKey().equals(selectedFilter.getKey())) {
                    flagLayout.setSelectedIndex(index);
                    break;
                }
            }
        }
        flagLayout.setExpand(true);
    }

    private void selectFilter(OrderFilter filter) {
        selectedFilter = filter;
    }

    private void setupAdapter() {
        adapter = new PayOrderAdapter(serviceType);
        listView.setAdapter(adapter);
        // Makes this fragment the adapter's page loader, so every refresh and load-more calls
        // onPagerLoad.
        adapter.setPagerListener(PayOrderListFragment.this);
        adapter.setDeleteListener(new PayOrderAdapter.DeleteClickListener() {
            @Override
            public void onDeleteClick(BaseOrder.Order order) {
                confirmDelete(order);
            }
        });
        adapter.setDetailListener(new PayOrderAdapter.DetailClickListener() {
            @Override
            public void onDetailClick(BaseOrder.Order order) {
                Analytics.onEvent("pay_order_pay_click");
                // Orders of type 1 open a native detail screen; every other type opens the order's
                // detailUrl in a web page.
                if (order.serviceType == 1) {
                    VaccineOrderDetailActivity.start(getActivity(), order.orderNo);
                } else {
                    WebNavigator.openUrl(getContext(), order.detailUrl, getPageInfo(), true);
                }
            }
        });
        adapter.setPayListener(new PayOrderAdapter.PayClickListener() {
            @Override
            public void onPayClick(BaseOrder.Order order) {
                // Type 1 opens the native payment screen, type 2 opens payUrl, and type 3 must
                // first fetch its URL; other types do nothing. pendingRefresh is set at once for
                // types 1 and 2, and for type 3 only once the URL has arrived.
                if (order.serviceType == 1) {
                    PayVaccineActivity.start(getActivity(), order.orderNo);
                    pendingRefresh = true;
                } else if (order.serviceType == 2) {
                    WebNavigator.openUrl(getContext(), order.payUrl, getPageInfo(), true);
                    pendingRefresh = true;
                } else if (order.serviceType == 3) {
                    requestPayUrl(order);
                }
            }
        });
        adapter.setLessonListener(item -> {
            openLessonDetail(item);
        });
        // Starts the first load through onPagerLoad.
        adapter.refresh();
    }

    private void openLessonDetail(BaseOrder.GoodItem item) {
        // The course page address is built from the tapped item's productCode rather than from the
        // order.
        WebNavigator.openUrl(getContext(), OrderRepository.getInstance().buildCourseUrl(item.productCode), getPageInfo(), true);
    }

    private void requestPayUrl(BaseOrder.Order order) {
        // On failure only the base callback's error handling runs, no page is opened and
        // pendingRefresh stays unchanged.
        VaccineOrderApi.getPayUrl(order.serviceType, order.orderNo, new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> result) {
                WebNavigator.openUrl(getContext(), result.getData(), getPageInfo(), true);
                pendingRefresh = true;
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });
    }

    /**
     * Asks for confirmation first; deleteOrder runs only from the confirm callback.
     */
    private void confirmDelete(final BaseOrder.Order order) {
        IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder(getActivity());
        builder.setText("确定要删除该订单吗？")
                .setConfirmText("确定")
                .setCancelText("再看看")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        deleteOrder(order);
                        return super.onCancel();
                    }
                });
        builder.buildDialog().show();
    }

    /**
     * The server call comes first. On success the row is removed locally and a success value of 1
     * is logged; on failure 0 is logged after the base error handling.
     */
    private void deleteOrder(final BaseOrder.Order order) {
        Analytics.onEvent("pay_order_delete_click");
        VaccineOrderApi.deleteOrderByService(getActivity(), order.orderNo, order.serviceType, new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> result) {
                // indexOf finds the row because the order object was taken from the adapter's own
                // items when it was bound.
                adapter.removeItem(adapter.getItems().indexOf(order));
                EventBuilder.create("pay_order_do_delete")
                        .withOrderNo(order.orderNo)
                        .withSuccess(1)
                        .send();
                ToastUtils.showToast(R.string.eu);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                EventBuilder.create("pay_order_do_delete")
                        .withOrderNo(order.orderNo)
                        .withSuccess(0)
                        .send();
            }
        });
    }

    /**
     * loadType is passed through unchanged so the adapter can tell a refresh from an appended
     * page. A response with no data makes no loadData call.
     */
    @Override
    public void onPagerLoad(final LoadType loadType, int pageNum, int pageSize) {
        VaccineOrderApi.queryOrderList(getActivity(), pageNum, pageSize, serviceType, selectedFilter.key, new TypedApiCallback<ResultOrderList>() {
            @Override
            public void onSuccess(ApiResponse<ResultOrderList> result) {
                if (result != null && result.getData() != null) {
                    adapter.loadData(loadType, result.getData().results);
                }
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                adapter.onLoadError(loadType, exception.getDetail());
            }
        });
    }

    /**
     * Runs on the main thread because it changes adapter data. Code 7008 sets the status of the
     * order whose number equals the message text to the message's extra value; code 7009 removes
     * that order; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStatusEvent(TextMessage message) {
        if (adapter == null) {
            return;
        }
        if (message.code == 7008) {
            List<BaseOrder.Order> orders = adapter.getItems();
            if (orders != null) {
                for (BaseOrder.Order order : orders) {
                    if (order.orderNo.equals(message.text)) {
                        order.status = message.extra;
                        adapter.notifyDataSetChanged();
                        // Only the first order with a matching number is changed.
                        break;
                    }
                }
            }
        } else if (message.code == 7009) {
            List<BaseOrder.Order> orders = adapter.getItems();
            if (orders != null) {
                for (BaseOrder.Order order : orders) {
                    if (order.orderNo.equals(message.text)) {
                        adapter.removeItem(adapter.getItems().indexOf(order));
                        adapter.notifyDataSetChanged();
                        // Leaving the loop right after the removal keeps the iteration from going
                        // on over a list that has just been changed.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same mapping as the adapter's getServiceTypeName; it gives the analytics values and the page
     * path.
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
}
