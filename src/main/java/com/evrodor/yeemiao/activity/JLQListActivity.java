/*
 * Shows the paged list of community posts with a publish button. initDataInfo links the adapter's
 * pull and lazy callbacks to the subject list request; the first lazy page is also copied into
 * lable, which a ListRefreshEvent uses to count hot posts and scroll past them before refreshing.
 * A ReplyEvent finds the post the reply belongs to among the adapter items, raises its comment
 * count and puts the reply first in its comments. initView must run before initDataInfo and
 * initEvent, which use the views it looks up.
 */
package com.evrodor.yeemiao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.JLQListAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.JLQDataListResponse;
import com.evrodor.yeemiao.event.ListRefreshEvent;
import com.evrodor.yeemiao.event.ReplyEvent;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.vo.JLQListDataInfo;
import com.evrodor.yeemiao.vo.JLQListDataInfo.JLQListData;
import com.evrodor.yeemiao.vo.JLQListDataInfo.Reply;
import com.evrodor.yeemiao.vo.JLQListDataInfo.Stats;
import com.evrodor.yeemiao.widget.LoadingDialog;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class JLQListActivity extends ActionBarActivity implements OnScrollListener {

	private static final String TAG = "JLQListActivity";

	private PtrLazyListView mListView; // 列表 下拉框

	JLQListAdapter mAdapter; // 适配器

	private ImageView mPublicButton; // 发帖的按钮

	private Dialog dialog;

	/**
	 * Holds the most recent lazy page as returned.
	 */
	List<JLQListDataInfo.JLQListData> list;

	/**
	 * Copy of the first page only: cleared when page 1 is requested and refilled when it arrives.
	 */
	List<JLQListDataInfo.JLQListData> lable = new ArrayList<JLQListDataInfo.JLQListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		initDataInfo();

		initEvent();

		initDialog();

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initEvent() {
		mPublicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PublishQuestionActivity.launchForAddJLQ(JLQListActivity.this);
			}

		});

		mListView.getLazyLoadListView().setOnScrollListener(this);
	}

	private void initDataInfo() {
		mAdapter = new JLQListAdapter(this, mListView);
		mAdapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback() {

			@Override
			public void onLazy(final int page, int pageSize) {

				// A request for page 1 means the list starts over, so the old first-page copy is
				// dropped at once.
				if (page == 1) {
					lable.clear();
				}
				ApiRequests.getSubjectList(JLQListActivity.this, page, pageSize,
						new ApiCallback<JLQDataListResponse>() {

							@Override
							public void onSuccess(JLQDataListResponse response) {
								Log.i(TAG, "请求交流圈列表成功");
								list = response.getData();
								mAdapter.fillLazyData(list);
								if (page == 1) {
									lable.addAll(list);
								}
							}

							@Override
							public void onError(ApiError error) {
								Log.i(TAG, "请求交流圈列表失败");
								mAdapter.onLazyDataError();
							}

						});

			}

			@Override
			public void onPull(int page, int pageSize) {
				ApiRequests.getSubjectList(JLQListActivity.this, page, pageSize,
						new ApiCallback<JLQDataListResponse>() {

							@Override
							public void onSuccess(JLQDataListResponse response) {
								// Pulled results go only to the adapter and are not copied into
								// lable.
								List<JLQListData> list = response.getData();
								mAdapter.fillPullData(list);
							}

							@Override
							public void onError(ApiError error) {
								super.onError(error);
								mAdapter.onPullDataError();
							}
						});
			}

		});
		mAdapter.resetAndLoad();

	}

	private void initView() {
		setContentView(R.layout.activity_ask_detailed);
		mListView = (PtrLazyListView) this.findViewById(R.id.ptr_ask_detailed_listView);
		mPublicButton = (ImageView) this.findViewById(R.id.iv_ask_doctor_publishBtn);
		mPublicButton.setVisibility(View.VISIBLE);
		setTitle(R.string.jlq);
	}

	public void onEventMainThread(ListRefreshEvent event) {
		// Counts hot posts anywhere in the first page; with 2 of them the list moves to position 2
		// before refreshing.
		int count = 0;
		if (lable != null && lable.size() > 0) {
			for (int i = 0; i < lable.size(); i++) {
				if (lable.get(i).isHot()) {
					count++;
				}
			}
		}

		mListView.getLazyLoadListView().setSelection(count); // 跳过热门帖子
		mAdapter.autoRefresh();
	}

	public void onEventMainThread(ReplyEvent event) {
		if (event != null) {
			Reply reply = (Reply) event.getReply();
			JLQListData data = null;
			// data is reset at the end of each non-matching pass, so after the loop it is non-null
			// only when an item's id equals the reply's subject id; the first match wins.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				data = mAdapter.getItem(i);
				if (data.getId() == reply.getSubjectId()) { // 相同
					break; // 跳出循环
				}
				data = null;
			}

			if (data != null) {
				// Stats are created on demand so the count can start from the new object's value.
				if (data.getStats() == null) {
					data.setStats(new Stats());
				}

				data.getStats().setCommentQty(data.getStats().getCommentQty() + 1);

				List<Reply> replys = data.getComments();
				// An existing list gets the reply at its front; otherwise a new one-element list
				// is made.
				if (replys != null && replys.size() > 0) {
					replys.add(0, reply);
				} else {
					replys = new ArrayList<Reply>();
					replys.add(reply);
				}
				data.setComments(replys);
			}
			// Called even when no post matched.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initDialog() {
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当滚动时 发表按钮透明 当不滚动时候
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			// setAlpha(int) takes 0 to 255, so 80 leaves the button about a third opaque while a
			// finger drags; a fling keeps that alpha until the list goes idle.
			mPublicButton.setAlpha(80);
		} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			mPublicButton.setAlpha(255);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

}
