/*
 * Lists the current child's payment orders in a pull-to-refresh, lazily paged list. The adapter
 * asks for each page through its load listener, which calls pjMyOrder and hands the rows back to
 * the adapter. The list's empty view shows loading first, then either the no-order message, a
 * network error with a retry, or nothing once rows exist. An order event of type 2 copies a
 * changed order's state and times onto the row at the adapter's current position.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.PJPayOrderEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.PJPayMyOrderResponse;
import com.evrodor.yeemiao.ui.adapter.PJPayMyOrderAdapter;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的支付订单
 */
public class PJPayMyOrderActivity extends ActionBarActivity {

    @BindView(R.id.ptr_lazy_list)PtrLazyListView mOrderListView;
    private PJPayMyOrderAdapter mAdapter;
    /**
     * Taken from the list in initView, so it exists before the adapter is built.
     */
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        initDataInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initDataInfo() {
        // The adapter receives the list and the empty view, so initView must run first.
        mAdapter = new PJPayMyOrderAdapter(PJPayMyOrderActivity.this, mOrderListView, emptyView);
        mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, int page, int pagesize) {
                // With no current child the id is sent as null.
                API.pjMyOrder(PJPayMyOrderActivity.this, page, getUser_2().getCurrentChild() != null ? getUser_2().getCurrentChild().getId() : null,
                        new ResponseListener<PJPayMyOrderResponse>() {
                    @Override
                    public void onSuccess(PJPayMyOrderResponse pjPayMyOrderResponse) {
                        // Every page result goes to the adapter; the no-order message shows only
                        // when the adapter holds no orders afterwards.
                        List<PJPayOrderInfo> dataList = (pjPayMyOrderResponse == null || pjPayMyOrderResponse.getData() == null)
                                ? new ArrayList<PJPayOrderInfo>() : pjPayMyOrderResponse.getData();
                        mAdapter.fillData(type, dataList);
                        List<PJPayOrderInfo> shownList = mAdapter.getDataSource();
                        if (shownList == null || shownList.size() <= 0) {
                            emptyView.setEmptyStatus(R.string.pay_not_order);
                        } else {
                            emptyView.hide();
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                        // Any failure shows the network-error state, whose refresh click reloads
                        // from the start.
                        emptyView.setNetErrorStatus();
                    }
                });
            }
        });
        // Starts the first load; until the response arrives, the loading status set in initView
        // stays visible.
        mAdapter.resetAndLoad();
        emptyView.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the empty view resets the adapter and reloads through its paging.
                mAdapter.resetAndLoad();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.ptr_lazy_listview_layout);
        ButterKnife.bind(this);
        setTitle(R.string.my_order);
        // This re-fetches the same view that ButterKnife just bound.
        mOrderListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);
        emptyView = mOrderListView.getEmptyView();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setLoadingStatus();
    }

    @Subscribe
    public void onEventMainThread(PJPayOrderEvent event) {
        // Events that arrive before the adapter exists are ignored.
        if(event != null && mAdapter != null) {
            switch (event.type) {
                case 2:
                    PJPayOrderInfo orderInfo = event.getPJPayOrderInfo();
                    if(orderInfo != null) {
                        int state = orderInfo.getState();
                        String cancelTime = orderInfo.getCancelTime();
                        String payTime = orderInfo.getPayTime();
                        List<PJPayOrderInfo> list = mAdapter.getDataSource();
                        // The row is found by the adapter's current position, not by matching the
                        // order id.
                        int position = mAdapter.getPosition();
                        // The bounds check skips the update when the list has changed and no
                        // longer reaches that position.
                        if(list != null && list.size() > position) {
                            PJPayOrderInfo listOrderInfo = list.get(position);
                            listOrderInfo.setState(state);
                            // An empty cancel or pay time keeps the time already on the row, but
                            // the state is always overwritten.
                            if(!StringUtils.isEmpty(cancelTime)) {
                                listOrderInfo.setCancelTime(cancelTime);
                            }
                            if(!StringUtils.isEmpty(payTime)) {
                                listOrderInfo.setPayTime(payTime);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }
}
