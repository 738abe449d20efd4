/*
 * Shows the current child's payment orders as a paged pull-to-refresh list and keeps one row in
 * step with order changes posted elsewhere. The adapter asks for each page through a listener.
 * That listener calls the order-list API with the current child's id, or null when no child is
 * selected, and adds the rows at the position the adapter asked for. A retry listener on the
 * network-error view reloads page one and replaces the list. While the screen lives it is
 * registered on the default EventBus. A message with code 7006 copies state, cancel time and pay
 * time onto the adapter's selected row.
 */
package com.evrodor.module.payment.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.LazyListAdapter;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.response.PJPayOrderListResponse;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的订单
 */
@Route(path = "/payment/activity/pjpay_my_order_list")
public class PJPayMyOrderActivity extends ActionBarActivity {
    PtrLazyListView listView;
    private PJPayMyOrderAdapter orderAdapter;
    private EmptyView emptyView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the adapter exists, so the event handler has to tolerate a
        // null adapter; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {

        orderAdapter = new PJPayMyOrderAdapter(this, listView, emptyView);
        orderAdapter.setRequestDataListener(new LazyListAdapter.RequestDataListener() {
            @Override
            public void onRequestData(final int position, int page, int pageSize) {
                // Only the page number is sent, and pageSize is not passed to the API; position is
                // kept so the returned rows go where the adapter asked for them.
                AnalysisApi.getPJPayOrderList(PJPayMyOrderActivity.this, page, getUser().getCurrentChild() != null ? getUser().getCurrentChild().getId() : null, new ApiListener<PJPayOrderListResponse>() {
                    @Override
                    public void onSuccess(PJPayOrderListResponse response) {
                        // A null response, null data or an empty page all lead to the empty status
                        // rather than adding rows.
                        if (response != null && response.getData() != null && response.getData().size() > 0) {
                            emptyView.hide();
                            List<PJPayOrderInfo> list = (List<PJPayOrderInfo>) response.getData();
                            orderAdapter.addData(position, list);
                        } else {
                            emptyView.setEmptyStatus(R.string.pay_not_order);

                        }

                    }

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                        // This error state gets no retry listener, unlike the one set by
                        // loadOrders.
                        emptyView.showErrorStatus("数据加载失败~", null);
                    }
                });
            }
        });
        orderAdapter.startLoad();

    }

    /**
     * Replaces the adapter's data with setData instead of appending. On failure it shows the
     * network-error view with retryListener, so each failed retry offers another.
     */
    private void loadOrders(int page) {
        AnalysisApi.getPJPayOrderList(this, page, getUser().getCurrentChild() != null ? getUser().getCurrentChild().getId() : null, new ApiListener<PJPayOrderListResponse>() {
            @Override
            public void onSuccess(PJPayOrderListResponse response) {

                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    emptyView.hide();
                    List<PJPayOrderInfo> list = (List<PJPayOrderInfo>) response.getData();
                    orderAdapter.setData(list);

                } else {
                    emptyView.setEmptyStatus(R.string.pay_not_order);

                }

            }

            @Override
            public void onError(ApiException error) {

                emptyView.setNetErrorStatus(retryListener);
            }
        });
    }


    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry always starts again from page one.
            loadOrders(1);
        }
    };

    private void initView() {
        setContentView(R.layout.ptr_lazy_listview_layout);
        listView = (PtrLazyListView) this.findViewById(R.id.ptr_lazy_list);
        setTitle(R.string.my_order);
        listView = (PtrLazyListView) this.findViewById(R.id.ptr_lazy_list);
        // The empty view belongs to the list view and stays visible with its empty layout until a
        // response arrives.
        emptyView = listView.getEmptyView();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showEmptyLayout();
    }


    @Subscribe
    public void onEventMainThread(com.evrodor.module.base.model.event.MessageEvent event) {
        if (event == null ||orderAdapter==null) {
            return;
        }
        switch (event.code) {
            case 7006:
                PJPayOrderInfo orderInfo = (PJPayOrderInfo) event.getData();
                if (orderInfo != null) {
                    List<PJPayOrderInfo> list=orderAdapter.getData();
                    // Assumes the selected row is the order that changed, since the event carries
                    // no index. The size check skips the update when the selection is past the end
                    // of the list.
                    int pos= orderAdapter.getSelectedPosition();
                    if(list!=null&&list.size()>pos){
                        PJPayOrderInfo info= list.get(pos);
                        // Only these three fields are copied; the rest of the row is kept.
                        info.state=orderInfo.state;
                        info.cancelTime=orderInfo.cancelTime;
                        info.payTime=orderInfo.payTime;
                        orderAdapter.notifyDataSetChanged();
                    }

                }
                break;
        }

    }
}
