/*
 * Lists messages of one group, inoculation reminders or in-hospital visit reminders, chosen by the
 * integer "type" argument. onInflateView reads that argument and builds a message adapter on the
 * list view. The adapter's pull and lazy callbacks both send the same getMessages request with
 * that group's type array. A non-empty result fills the list. An empty or missing result fills it
 * with null and sets the empty-message text.
 */
package com.evrodor.yeemiao.fragment;

import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.MessageListAdapter2;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.HospitalMessageResponse;
import com.evrodor.yeemiao.net.callback.ApiCallback;
import com.evrodor.yeemiao.net.callback.ApiError;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

/**
 * 预约接种和院内就诊消息
 *
 */
public class TitleMessageFragment extends BaseFragment {
    public static final int TYPE_INOCULATE_REMIND = 0;// 预约接种
    public static final int TYPE_HOSPITAL_REMIND = 1; // 院内就诊


    /**
     * Type codes sent to getMessages when type is TYPE_INOCULATE_REMIND. The array is passed as it
     * is, repeated value included.
     */
    public static final int[] INOCULATE_MSG = new int[]{2, 4, 2, 3};

    /**
     * Type codes sent for every other type value, not only TYPE_HOSPITAL_REMIND.
     */
    public static final int[] HOSPITAL_MSG = new int[]{0x1002, 0x1000, 0x1001};

    /**
     * Read from the arguments in onInflateView. It defaults to 0, which is TYPE_INOCULATE_REMIND,
     * when the key is absent.
     */
    int type;
    private PtrLazyListView mListView;
    MessageListAdapter2 adapter;
    @Override
    protected int getContentViewId() {
        return R.layout.ptr_lazy_listview_layout;
    }

    @Override
    public void onInflateView(final View contentView) {
        super.onInflateView(contentView);

        type = getArguments().getInt("type",0);
        mListView = (PtrLazyListView) contentView.findViewById(R.id.ptr_lazy_list);
        adapter = new MessageListAdapter2(getActivity(),mListView);
        // getMessages receives neither pageNo nor pageSize, so each pull or lazy call fetches the
        // full message set for the chosen types. The page size of 9999 is only set on the adapter.
        adapter.setPageSize(9999);
        adapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback() {
            @Override
            public void onLazy(int pageNo, int pageSize) {
                // Any type other than TYPE_INOCULATE_REMIND, for example 1 or 5, selects
                // HOSPITAL_MSG.
                int[] types = type == TYPE_INOCULATE_REMIND ? INOCULATE_MSG : HOSPITAL_MSG;
                ApiRequests.getMessages(getActivity(), types, new ApiCallback<HospitalMessageResponse>() {
                    @Override
                    public void onSuccess(HospitalMessageResponse response) {
                        HospitalMessageResponse data = response.getData();
                        // A null payload, a null list or a zero-size list all take the else
                        // branch. There, fillLazyData receives null and setEmptyStatus sets the
                        // empty-message text.
                        if(data!=null && data.messageList!=null && data.messageList.size()>0) {
                            adapter.fillLazyData(response.getData().messageList);
                        }else{
                            adapter.fillLazyData(null);
                            adapter.setEmptyStatus(R.string.message_is_empty);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        adapter.onLazyDataError();
                    }
                });
            }

            @Override
            public void onPull(int pageNo, int pageSize) {
                int[] types = type == TYPE_INOCULATE_REMIND ? INOCULATE_MSG : HOSPITAL_MSG;
                ApiRequests.getMessages(getActivity(), types, new ApiCallback<HospitalMessageResponse>() {
                    @Override
                    public void onSuccess(HospitalMessageResponse response) {
                        HospitalMessageResponse data = response.getData();
                        if(data!=null && data.messageList!=null && data.messageList.size()>0) {
                            // Mirrors the lazy handler, but delivers the results to fillPullData.
                            adapter.fillPullData(response.getData().messageList);
                        }else{
                            adapter.fillPullData(null);
                            adapter.setEmptyStatus(R.string.message_is_empty);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        adapter.onPullDataError();
                    }
                });
            }
        });
        adapter.resetAndLoad();
    }
}
