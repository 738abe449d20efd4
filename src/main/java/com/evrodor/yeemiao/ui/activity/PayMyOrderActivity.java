/*
 * Shows the user's orders in a pull-to-refresh lazy list, loading each page through API.myOrder
 * for the account's current child. onCreate inflates and binds the views before it builds the
 * adapter, because the adapter and the load callbacks need both the list and its empty view. Each
 * response moves the empty view from loading to the no-order message, to network error, or to
 * hidden. From onCreate to onDestroy the activity is registered on the default EventBus, and a
 * PayOrderEvent of type 2 updates the order at the adapter's stored position in place.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.api.response.PayMyOrderResponse;
import com.evrodor.yeemiao.event.PayOrderEvent;
import com.evrodor.yeemiao.ui.adapter.PayMyOrderAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PayMyOrderActivity extends ActionBarActivity {

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mOrderListView;

    private PayMyOrderAdapter mAdapter;
    private EmptyView emptyView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers before mAdapter exists, so an event can arrive while the adapter
        // is still null; onEventMainThread checks for that.
        EventBus.getDefault().register(this);
        initView();
        initDataInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run after initView, because mOrderListView and emptyView are assigned there and the
     * adapter takes both.
     */
    private void initDataInfo() {
        mAdapter = new PayMyOrderAdapter(this,mOrderListView, emptyView);
        mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, int page, int pageSize) {

                // The child id is null when the user has no current child. The page number comes
                // from the adapter's own paging.
                API.myOrder(PayMyOrderActivity.this, page, AccountManager.getInstance().getUser().getCurrentChild() != null ? AccountManager.getInstance().getUser().getCurrentChild().getId() : null, new ResponseListener<PayMyOrderResponse>() {

                    @Override
                    public void onSuccess(PayMyOrderResponse response) {
                        // Every page result goes to the adapter; type tells it a fresh load from an
                        // appended page. The no-order message shows only when no orders are held.
                        List<PJPayOrderInfo> datas = (response == null || response.getData() == null)
                                ? new ArrayList<PJPayOrderInfo>() : response.getData();
                        mAdapter.fillData(type,datas);
                        if (mAdapter.getDataSource().size() <= 0) {
                            emptyView.setEmptyStatus(R.string.pay_not_order);
                        } else {
                            emptyView.hide();
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        // The listener's default error handling runs first. The empty view then
                        // shows the network-error state, whose refresh button is wired below to
                        // reload.
                        super.onError(error);
                        emptyView.setNetErrorStatus();
                    }
                });
            }
        });
        // The page listener must be set before this first load, or the adapter would have nothing
        // to call.
        mAdapter.resetAndLoad();
        emptyView.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View mRefreshBtn) {
                // Retry resets the adapter and reloads through its paging.
                mAdapter.resetAndLoad();
            }
        });

    }

    private void initView() {
        setContentView(R.layout.ptr_lazy_listview_layout);
        ButterKnife.bind(this);
        setTitle(R.string.my_order);
        // Assigns the same id again that ButterKnife.bind just bound, so the field holds the list
        // from this layout.
        mOrderListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);
        // The empty view comes from the list view itself. It starts visible in the loading state
        // until the first response arrives.
        emptyView = mOrderListView.getEmptyView();
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setLoadingStatus();
    }

    /**
     * EventBus calls this on the main thread. Only type 2 is handled and any other type is
     * ignored. The order is matched by the adapter's remembered position, not by order number.
     */
    public void onEventMainThread(PayOrderEvent event) {
        if(event != null && mAdapter != null) {
            switch (event.type) {
                case 2:
                    PJPayOrderInfo temp = event.getPayOrderInfo();
                    if(temp != null) {
                        int newStatus = temp.state;
                        // The local named price holds the event's cancelTime. A blank cancelTime
                        // or payTime keeps the stored value, while state is always overwritten.
                        String price = temp.cancelTime;
                        String paytime = temp.payTime;
                        List<PJPayOrderInfo> datas = mAdapter.getDataSource();
                        int updatPosition = mAdapter.getPosition();
                        // The bounds check skips a stale position: with 3 rows, position 3 fails 3
                        // > 3, and nothing changes.
                        if(datas != null && datas.size() > updatPosition) {
                            PJPayOrderInfo info = datas.get(updatPosition);
                            info.state = newStatus;
                            if(!StringUtils.isEmpty(price)) {
                                info.cancelTime = price;
                            }
                            if(!StringUtils.isEmpty(paytime)) {
                                info.payTime = paytime;
                            }
                            // Refreshes the list rows so the changed item shows its new values.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }
}
