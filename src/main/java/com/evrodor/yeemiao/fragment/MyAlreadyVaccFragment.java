/*
 * Lists the vaccinations already given to one child, chosen by the "child_id" fragment argument,
 * in an expandable list. The adapter reports load progress through onLoad, which swaps between a
 * loading text and the list. The adapter is closed when the fragment is destroyed.
 */
package com.evrodor.yeemiao.fragment;

import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.list.AlreadyVaccAdapter;
import com.evrodor.yeemiao.widget.list.LoadableListAdapter;
import com.evrodor.yeemiao.widget.list.SlideExpandableListView;

// 已种疫苗
public class MyAlreadyVaccFragment extends BaseFragment {
	AlreadyVaccAdapter mSlideAdapter;
	SlideExpandableListView mSlideListView;
	TextView mLoadTV;

	private Child mChild;

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_my_acc;
	}

	@Override
	public void onInflateView(View view) {
		super.onInflateView(view);
		// Callers must put "child_id" into the arguments; the child is looked up from the current
		// user.
		long id = getArguments().getLong("child_id");
		mChild = mUser.getChild(id);

		mSlideListView = (SlideExpandableListView) view.findViewById(R.id.slideListView);
		mSlideAdapter = new AlreadyVaccAdapter(getActivity(), mChild, mSlideListView);
		mSlideListView.setAdapter(mSlideAdapter);
		mSlideAdapter.setOnLoadListener(onLoad);

		mLoadTV = (TextView) view.findViewById(R.id.load_tv);
	}

	private LoadableListAdapter.OnLoadListener onLoad = new LoadableListAdapter.OnLoadListener() {

		@Override
		public void onLoading() {
			mLoadTV.setVisibility(View.VISIBLE);
			mSlideListView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onComplete() {
			if (mSlideAdapter.getCount() > 0) {
				mLoadTV.setVisibility(View.INVISIBLE);
				mSlideListView.setVisibility(View.VISIBLE);
			} else {
				// With no rows the list stays invisible and the loading text is reused as the
				// empty-record prompt.
				mLoadTV.setText(R.string.inoc_record_prompt);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSlideAdapter.close();
	}
}
