/*
 * Shows the inoculations already given to one of the user's children. The child id comes from the
 * fragment arguments. When that child belongs to the current user, an adapter is built for it, and
 * its load callbacks switch between the loading view, the list and an empty prompt. The adapter is
 * closed when the fragment is destroyed.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.AbsVaccineParser;
import com.evrodor.yeemiao.widget.list.SlideExpandableListView;
import com.evrodor.yeemiao.widget.list.VaccSlideExpandableListAdapter;

/**
 * 已接种的疫苗
 */
public class MyAlreadyVaccFragment extends BaseFragment {
    @BindView(R.id.slideListView)
    SlideExpandableListView mSlideListView;
    @BindView(R.id.load_view)
    EmptyView loadView;
    private Child mChild;
    private VaccSlideExpandableListAdapter mSlideAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my_acc;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);

        // Arguments must be set, with "child_id" holding the child's id. Without the key getLong
        // returns 0, and an unknown id leaves mChild null, so no adapter is created and the list
        // stays empty.
        long childId = getArguments().getLong("child_id");

        ButterKnife.bind(this,contentView);
        mChild= getUser().getChild(childId);

        if(mChild!=null){
            mSlideAdapter=new VaccSlideExpandableListAdapter(getActivity(),mChild,mSlideListView);
            mSlideListView.setAdapter(mSlideAdapter);
            mSlideAdapter.setOnLoadListener(onLoad);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the adapter only exists when the child was found
        if (mSlideAdapter != null) {
            mSlideAdapter.close();
        }
    }

    private AbsVaccineParser.OnLoadListener onLoad=new AbsVaccineParser.OnLoadListener() {
        @Override
        public void onLoading() {
            loadView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space in the layout while loading.
            mSlideListView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onComplete() {
            // With no rows the load view stays visible and switches to the no-record prompt
            // instead of showing an empty list.
            if(mSlideAdapter.getCount()>0){
                loadView.setVisibility(View.INVISIBLE);
                mSlideListView.setVisibility(View.VISIBLE);
            }else{
                loadView.setEmptyStatus(R.string.inoc_no_record_prompt);
            }
        }
    };

}
