/*
 * Shows one of two paged, pull-to-refresh lists in a single list view, chosen by the "valueCode"
 * string in the fragment arguments. Once the view is inflated, initDataInfo builds either an
 * invitation adapter fed by ApiRequests.getMyPublish or a question adapter fed by
 * ApiRequests.getMyQuestions. It wires that adapter's pull and lazy-load callbacks to the request,
 * starts the first load with resetAndLoad, and sets an item click listener that opens the matching
 * detail screen. Pull results go to fillPullData and next-page results to fillLazyData. A failed
 * request calls the matching error hook on the adapter.
 */
package com.evrodor.yeemiao.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.InvitationListAdapter;
import com.evrodor.yeemiao.adapter.QuestionListAdapter;
import com.evrodor.module.circle.ui.JLQDetailedInfoActivity;
import com.evrodor.module.doctor.ui.QuestionDetailActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.AskMyQuestionResponse;
import com.evrodor.yeemiao.api.response.JLQMyPublish;
import com.evrodor.yeemiao.net.callback.ApiCallback;
import com.evrodor.yeemiao.net.callback.ApiError;
import com.evrodor.yeemiao.vo.GetDoctorQuestionList;
import com.evrodor.yeemiao.vo.JLQMyInvitationList;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import java.util.List;

public class PublishFragment extends BaseFragment
{

    /**
     * Found in the shared layout during onInflateView. Both adapters and both click listeners bind
     * to this one view, so it must be set before initDataInfo runs.
     */
    private PtrLazyListView mListView;

    /**
     * Sort value sent with every getMyPublish request, on both pull and lazy load. The question
     * branch never uses it.
     */
    int SORTTYPE = 1;

    @Override
    protected int getContentViewId()
    {
        // The layout must contain the view with id ptr_lazy_list, which onInflateView looks up.
        return R.layout.ptr_lazy_listview_layout;
    }

    @Override
    public void onInflateView(View contentView)
    {
        super.onInflateView(contentView);
        mListView = (PtrLazyListView) contentView.findViewById(R.id.ptr_lazy_list);
        // Called only after mListView is assigned, because both branches pass it to their adapter
        // and set its click listener.
        initDataInfo();
    }

    private void initDataInfo()
    {

        // Stays empty when there are no arguments, and Bundle.getString gives null when the key is
        // absent. In both cases the equals check below picks the question branch, and the value is
        // still handed to the adapter.
        String dataId = "";
        Bundle arBundle = getArguments();
        if (arBundle != null) {
            dataId = arBundle.getString("valueCode");
        }

        // "001" shows the user's own posts, anything else the user's questions
        if ("001".equals(dataId)) {
            // Final so the anonymous callbacks below can capture it. The page number and size they
            // receive are forwarded unchanged to the request.
            final InvitationListAdapter invitationAdapter = new InvitationListAdapter(getActivity(), mListView, dataId);
            invitationAdapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback()
            {

                @Override
                public void onPull(int pageNo, int pageSize)
                {
                    // The pull and lazy requests are identical apart from which adapter hook gets
                    // the result, so any change to the request parameters must be made in both.
                    ApiRequests.getMyPublish(getActivity(), pageNo, pageSize, SORTTYPE, new ApiCallback<JLQMyPublish>()
                    {

                        @Override
                        public void onSuccess(JLQMyPublish response)
                        {

                            // getData is passed on without a null check, so a missing payload
                            // reaches fillPullData as it is.
                            List<JLQMyInvitationList> data = response.getData();

                            invitationAdapter.fillPullData(data);

                        }

                        @Override
                        public void onError(ApiError error)
                        {
                            super.onError(error);
                            // The adapter's pull error hook runs after the default handling in
                            // super.onError.
                            invitationAdapter.onPullDataError();
                        }
                    });
                }

                @Override
                public void onLazy(int pageNo, int pageSize)
                {
                    ApiRequests.getMyPublish(getActivity(), pageNo, pageSize, SORTTYPE, new ApiCallback<JLQMyPublish>()
                    {

                        @Override
                        public void onSuccess(JLQMyPublish response)
                        {
                            List<JLQMyInvitationList> data = response.getData();
                            invitationAdapter.fillLazyData(data);
                        }

                        @Override
                        public void onError(ApiError error)
                        {
                            super.onError(error);
                            invitationAdapter.onLazyDataError();
                        }
                    });
                }
            });
            // Called after the callback is registered, so the first load goes through the
            // getMyPublish request above.
            invitationAdapter.resetAndLoad();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Clicks at or past getCount are ignored, so getItem is only asked for an
                    // index the adapter holds. For example, with 10 items a click at position 10
                    // does nothing.
                    if ((invitationAdapter == null || position < invitationAdapter.getCount())) {
                        JLQMyInvitationList fabulousInvitationList = (JLQMyInvitationList) invitationAdapter.getItem(position);
                        // Opens the detail screen with the id of the clicked post.
                        JLQDetailedInfoActivity.launch(getActivity(), fabulousInvitationList.getId());
                    }
                }
            });
        }
        else {
            final QuestionListAdapter questionAdapter = new QuestionListAdapter(getActivity(), mListView, dataId);
            questionAdapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback()
            {

                @Override
                public void onPull(int pageNo, int pageSize)
                {
                    ApiRequests.getMyQuestions(getActivity(), pageNo, pageSize, new ApiCallback<AskMyQuestionResponse>()
                    {

                        @Override
                        public void onSuccess(AskMyQuestionResponse response)
                        {
                            // Items are supplied only when the code equals "00000" and data is
                            // present. Any other code, or null data, still calls fillPullData with
                            // null, so the adapter gets a result on every successful callback.
                            if ("00000".equals(response.getCode())) {
                                GetDoctorQuestionList data = response.getData();
                                if (data != null) {
                                    List<GetDoctorQuestionList.DoctorQuestionList> objList = data.getObjList();
                                    questionAdapter.fillPullData(objList);
                                } else {
                                    questionAdapter.fillPullData(null);
                                }
                            } else {
                                questionAdapter.fillPullData(null);
                            }

                        }

                        @Override
                        public void onError(ApiError error)
                        {
                            super.onError(error);
                            questionAdapter.onPullDataError();
                        }
                    });
                }

                @Override
                public void onLazy(int pageNo, int pageSize)
                {
                    ApiRequests.getMyQuestions(getActivity(), pageNo, pageSize, new ApiCallback<AskMyQuestionResponse>()
                    {

                        @Override
                        public void onSuccess(AskMyQuestionResponse response)
                        {
                            // Same code and null checks as the pull handler, but the results go to
                            // fillLazyData for the next page.
                            if ("00000".equals(response.getCode())) {
                                GetDoctorQuestionList data = response.getData();
                                if (data != null) {
                                    List<GetDoctorQuestionList.DoctorQuestionList> objList = data.getObjList();
                                    questionAdapter.fillLazyData(objList);
                                } else {
                                    questionAdapter.fillLazyData(null);
                                }
                            } else {
                                questionAdapter.fillLazyData(null);
                            }
                        }

                        @Override
                        public void onError(ApiError error)
                        {
                            super.onError(error);
                            questionAdapter.onLazyDataError();
                        }
                    });
                }
            });
            questionAdapter.resetAndLoad();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Same position bound as the invitation list: positions at or past getCount
                    // are skipped.
                    if (position < questionAdapter.getCount()) {
                        GetDoctorQuestionList.DoctorQuestionList questionInfo = (GetDoctorQuestionList.DoctorQuestionList) questionAdapter.getItem(position);
                        // Passes the whole question object rather than an id, so the detail screen
                        // receives the item exactly as the list loaded it.
                        QuestionDetailActivity.launch(getActivity(), "提问详情", questionInfo, null, false);
                    }
                }
            });

        }
    }

}
