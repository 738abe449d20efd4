/*
 * Lists the current child's payment orders page by page and keeps their shown status in step with
 * changes made on other screens. onCreate registers with EventBus, binds the list view, builds the
 * paging adapter for the current child and sets the row click handler; onDestroy unregisters. A
 * row click stores its position in clickPosition and opens either the QR code page or the order
 * detail. A later ALPayOrderEvent then rewrites that stored row's status and time and redraws the
 * list.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ALPayOrderEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ALPayMyOrderResponse;
import com.evrodor.yeemiao.ui.adapter.ALPayMyOrderAdapter;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.module.base.model.vo.ALPayOrderInfo;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ALPayMyOrderActivity extends ActionBarActivity {

    private ALPayMyOrderAdapter mAdapter;
    private int clickPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens first so that events posted while later pages are open reach this
        // activity. onDestroy removes it.
        EventBus.getDefault().register(this);
        initView();
        initDataInfo();
        initEvent();
    }

    private void initEvent() {
        // no adapter when the activity is finishing for lack of a current child
        if (mAdapter == null) {
            return;
        }
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter's count are ignored, so clickPosition only
                // names a row that existed when it was tapped.
                if (mAdapter.getCount() > position) {
                    clickPosition = position;
                    ALPayOrderInfo item = (ALPayOrderInfo) mAdapter.getItem(position);
                    if (item != null) {
                        int status = item.getStatus();
                        if (2 == status) {
                            ALPayQRCodeActivity.launch(ALPayMyOrderActivity.this, item);
                        } else {
                            ALPayOrderDetailActivity.launch(ALPayMyOrderActivity.this, item);
                        }
                    }

                }
            }
        });
    }

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mOrderListView;

    private void initView() {
        // The layout must be set before ButterKnife.bind, which looks the list view up in it.
        setContentView(R.layout.ptr_lazy_listview_layout);
        ButterKnife.bind(this);
        setTitle(R.string.my_order);
        mOrderListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);

    }

    private void initDataInfo() {
        // The child is final so that the paging callback below can request orders for it on every
        // page load.
        final Child child = AccountManager.getInstance().getUser().getCurrentChild();
        if (child == null) {
            finish();
        } else {
            mAdapter = new ALPayMyOrderAdapter(this, mOrderListView);
            mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
                @Override
                public void onLoad(final int type, int page, int pageSize) {
                    API.alMyOrder(ALPayMyOrderActivity.this, child.getId(), page, pageSize, new ResponseListener<ALPayMyOrderResponse>() {
                        @Override
                        public void onSuccess(ALPayMyOrderResponse response) {
                            if (response != null && response.getData() != null) {
                                mAdapter.fillData(type, (List) response.getData());
                            }
                        }

                        @Override
                        public void onError(HError error) {
                            super.onError(error);
                            mAdapter.onLoadError(type);
                        }
                    });
                }
            });
            mAdapter.resetAndLoad();
        }
    }

    @Subscribe
    public void onEventMainThread(ALPayOrderEvent event) {
        // Nothing changes until a row has been clicked. The event carries no order, so only
        // clickPosition says which row it concerns.
        if (event != null && mAdapter != null && clickPosition != -1) {
            ALPayOrderInfo item = mAdapter.getItem(clickPosition);
            // Each type sets a status and its matching time. Type 1 gives status 5 with a cancel
            // time, 2 gives status 2 with a payment time, 3 gives status 6 with a refund-apply
            // time, and 4 gives status 4 with a finish time. Other types change nothing but still
            // redraw. The refund page posts type 3.
            switch (event.getType()) {
                case 1:
                    item.setStatus(5);
                    item.setOrdercancelTime(TimeUtils.parse(System.currentTimeMillis()));
                    break;
                case 2:
                    item.setStatus(2);
                    item.setPaymentTime(TimeUtils.parse(System.currentTimeMillis()));
                    break;
                case 3:
                    item.setStatus(6);
                    item.setApplyRefundTime(TimeUtils.parse(System.currentTimeMillis()));
                    break;
                case 4:
                    item.setStatus(4);
                    item.setOrderfinishTime(TimeUtils.parse(System.currentTimeMillis()));
                    break;
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets other code choose which row the next ALPayOrderEvent updates.
     */
    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public static void launch(Context context, boolean clearTop) {
        Intent intent = new Intent(context, ALPayMyOrderActivity.class);
        // When clearTop is true, the intent gets only FLAG_ACTIVITY_NEW_TASK, which lets context
        // be a non-activity Context.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
