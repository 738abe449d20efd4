/*
 * Shows one community post as a header row above its paged replies. A launch method puts the
 * subject id, and optionally the serialized post, into the intent. initView reads them and
 * requests the post detail; on success, or on failure when a serialized post was passed, it builds
 * the header with getHeader, adds it to the list and only then calls initDataInfo to create the
 * reply adapter. getHeader assigns the header widget fields that setDetailedData fills, so it must
 * run first. Replies posted elsewhere arrive as ReplyEvent while registered on EventBus, from
 * onCreate to onDestroy, and are put at the top.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.ReplyListAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.JLQDataDetailedResponse;
import com.evrodor.yeemiao.model.api.response.JLQReplyListResponse;
import com.evrodor.yeemiao.event.ReplyEvent;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImageLoader;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.vo.JLQListDataInfo;
import com.evrodor.yeemiao.vo.JLQListDataInfo.JLQListData;
import com.evrodor.yeemiao.vo.JLQListDataInfo.Reply;
import com.evrodor.yeemiao.vo.JLQListDataInfo.User;
import com.evrodor.yeemiao.widget.ContentTextView;
import com.evrodor.yeemiao.widget.QuickAction;
import com.evrodor.yeemiao.widget.QuickActionItem;
import com.evrodor.yeemiao.widget.QuickActionPopup;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.ReplyLauncher;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class JLQDetailedInfoActivity extends ActionBarActivity {

	protected static final String TAG = "JLQDetailedInfoActivity";

	ReplyListAdapter mAdapter;

	/**
	 * Holds -1 when the intent carried no ID extra; the reply paging callbacks then send no
	 * request.
	 */
	long subjectId; // 社区id

	PtrLazyListView mListView;

	View header; // 头文件 就是帖子的内容

	/**
	 * Starts as the post passed in the intent (null when launched with only an id) and is replaced
	 * by the server's copy when the detail request succeeds.
	 */
	JLQListDataInfo.JLQListData listData;

	public final static String ID = "id";

	public final static String DATA = "data";

	/**
	 * Sent unchanged to JLQReportActivity as the report type.
	 */
	int REPORT_TYPE = 1;

	String content; // 辅助report 当帖子不存在时 内容将为空

	LazyLoadListView lazyLoadListView;

	/**
	 * Passed as the sort type with every reply page request.
	 */
	int SORTTYPE = 1;

	private TextView mName; // 名字

	private ImageView mReply; // 回复 

	private TextView mContent; // 内容

	private LinearLayout mImageContainer; // 图片

	private TextView mDate; // 日期

	private TextView mPraise; // 赞

	private TextView mComment; // 评论

	private RemoteImageView mIcon; // 头像

	private TextView mAddress;

	private TextView mHot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs only after the header view has been added, so replies page in below it; both callbacks
	 * ask for the same reply list and differ only in how the adapter takes the result.
	 */
	final void initDataInfo() {
		mAdapter = new ReplyListAdapter(this, mListView);
		mAdapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback() {

			@Override
			public void onPull(final int page, final int pageSize) {

				if (-1 != subjectId) {

					ApiRequests.getReplyList(JLQDetailedInfoActivity.this, subjectId, page, pageSize, SORTTYPE,
							new ApiCallback<JLQReplyListResponse>() {

								@Override
								public void onSuccess(JLQReplyListResponse response) {

									mListView.getEmptyView().hideLoading();

									List<Reply> replyDatas = response.getData();
									// A null list and an empty list both reach the adapter as
									// null.
									if (replyDatas != null && replyDatas.size() > 0) {
										mAdapter.fillPullData(replyDatas);
									} else {
										mAdapter.fillPullData(null);
									}
								}

								@Override
								public void onError(ApiError error) {
									mListView.getEmptyView().hideLoading();
									mAdapter.onPullDataError();
								}

							});
				}
			}

			@Override
			public void onLazy(int page, int pageSize) {
				if (-1 != subjectId) {
					ApiRequests.getReplyList(JLQDetailedInfoActivity.this, subjectId, page, pageSize, SORTTYPE,
							new ApiCallback<JLQReplyListResponse>() {
								@Override
								public void onSuccess(JLQReplyListResponse response) {
									mListView.getEmptyView().hideLoading();
									List<Reply> replyDatas = response.getData();
									// Unlike a pull, a lazy page goes to the adapter as received,
									// null included.
									mAdapter.fillLazyData(replyDatas);
								}

								@Override
								public void onError(ApiError error) {
									mAdapter.onLazyDataError();
									mListView.getEmptyView().hideLoading();
								}

							});
				}
			}

		});
		mAdapter.resetAndLoad();
	}

	/**
	 * Fills the header widgets that getHeader assigned; a null post leaves them as inflated.
	 */
	protected void setDetailedData(JLQListData data) {
		if (data != null) {
			String cityText = data.getCityText();

			if (!StringUtils.isEmpty(cityText)) {
				mAddress.setVisibility(View.VISIBLE);
				mAddress.setText(cityText);
			} else {
				mAddress.setVisibility(View.GONE);
			}
			// Reformats the server timestamp to the shorter pattern, dropping the year and the
			// seconds.
			mDate.setText(DateUtils.format(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
			
			User user = data.getUser();
			if (user != null) {

				String avatar = user.getAvatar(); // 设置头像
				String nick = user.getNickName(); // 设置名字
				boolean vip = user.isVip();

				if (StringUtils.isEmpty(avatar)) {
					mIcon.setImageResource(R.drawable.icon_avatar_empty);
				} else {
					mIcon.setPostProcessor(new ImagePostProcessor());
					mIcon.setImageUri(avatar); // 头像
				}
				// 昵称
				if (!StringUtils.isEmpty(nick)) {
					// The trailing space reserves a last character for the badge: nick "abc" gives
					// "abc " of length 4, and the span covers index 3 to 4, drawing the icon in
					// place of the space.
					String name = nick + " ";
					SpannableStringBuilder sps = new SpannableStringBuilder(name);
					if (vip) {// 设置专家标准
						Drawable drawable = getResources().getDrawable(R.drawable.ask_isdoctor);
						int w = drawable.getIntrinsicWidth();
						int h = drawable.getIntrinsicHeight();
						// ImageSpan draws nothing without bounds; the intrinsic size shows the
						// icon at its natural size.
						drawable.setBounds(0, 0, w, h);
						ImageSpan iSpan = new ImageSpan(drawable);
						sps.setSpan(iSpan, name.length() - 1, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					mName.setText((CharSequence) sps);
				} else {
					mName.setText(" ");
				}
			}
			
			// 内容
			content = data.getContent();
			mContent.setText(StringUtils.formatContent(this, content));
			mContent.setMovementMethod(ContentTextView.LinkClickMovementMethod.sharedInstance());
			// 图片
			final String[] imgs = data.getImgs();
			if (imgs != null && imgs.length > 0) {
				mImageContainer.setVisibility(View.VISIBLE);
				int childCount = mImageContainer.getChildCount();
				// The number of images shown is capped by the preset ImageView children: 5 images
				// and 3 children show the first 3, while 2 images and 3 children show 2 and hide
				// the third.
				int imageCount = Math.min(imgs.length, mImageContainer.getChildCount());

				for (int i = 0; i < childCount; i++) {
					// Every child of the container is cast to ImageView, so the layout must hold
					// only image views there.
					ImageView imageView = (ImageView) mImageContainer.getChildAt(i);
					if (i < imageCount) {
						imageView.setVisibility(View.VISIBLE);

						ImageLoader.load(imageView, imgs[i]);
						// A final copy of the index lets the listener open the pager at the tapped
						// image.
						final int position = i;
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								PhotoViewPagerActivity.launch(JLQDetailedInfoActivity.this, imgs, position);
							}
						});

					} else {
						imageView.setVisibility(View.GONE);
					}
				}
			} else {
				mImageContainer.setVisibility(View.GONE);
			}

			if (data.isHot()) { // 是否热门
				mHot.setVisibility(View.VISIBLE);
			} else {
				mHot.setVisibility(View.GONE);
			}
		} 
	}

	private void initView() {
		setContentView(R.layout.ptr_lazy_listview_layout);
		mListView = (PtrLazyListView) this.findViewById(R.id.ptr_lazy_list);
		// The loading state stays until a reply callback hides it or the detail request shows the
		// empty view.
		mListView.getEmptyView().showLoading();
		lazyLoadListView = mListView.getLazyLoadListView();

		Intent intent = getIntent();
		subjectId = intent.getLongExtra(ID, -1L);
		// Kept as a fallback if the detail request fails.
		listData = (JLQListData) intent.getSerializableExtra(DATA);


		ApiRequests.getSubjectDetail(this, subjectId, new ApiCallback<JLQDataDetailedResponse>() {

			@Override
			public void onSuccess(JLQDataDetailedResponse response) {

				// A successful response with no data shows the empty view even when the intent
				// carried a post.
				listData = (JLQListData) response.getData();

				if (listData != null) {
					header = getHeader(listData);
					lazyLoadListView.addHeaderView(header);
					initDataInfo();
				} else {
					mListView.getEmptyView().showEmpty();
				}

			}

			@Override
			public void onError(ApiError error) {
				super.onError(error);
				// listData is still the intent's copy here, since onSuccess did not run.
				if (listData != null) {
					header = getHeader(listData);
					lazyLoadListView.addHeaderView(header);
					initDataInfo();
				} else {
					mListView.getEmptyView().showEmpty();
				}
			};

		});
		setTitle(R.string.jlq_detailed);

	}

	/**
	 * Each call inflates a new header and points the activity's widget fields at its views;
	 * praise, comment count and divider are hidden, and the reply button opens a two-item popup.
	 */
	public View getHeader(final JLQListData data) {

		View view = View.inflate(this, R.layout.ask_detailed_header, null);
		mIcon = (RemoteImageView) view.findViewById(R.id.rem_detailed_icon);
		mName = (TextView) view.findViewById(R.id.tv_detailed_name);
		mContent = (TextView) view.findViewById(R.id.tv_detailed_content);
		mImageContainer = (LinearLayout) view.findViewById(R.id.ll_detailed_container);
		mDate = (TextView) view.findViewById(R.id.tv_detailed_date);
		mPraise = (TextView) view.findViewById(R.id.tv_detailed_praise);
		mComment = (TextView) view.findViewById(R.id.tv_detailed_comment);
		mReply = (ImageView) view.findViewById(R.id.tv_detailed_reply);
		mAddress = (TextView) view.findViewById(R.id.tv_detailed_address);
		mHot = (TextView) view.findViewById(R.id.tv_detailed_hot);
		View line = view.findViewById(R.id.v_detailed_line);
		mAddress.setVisibility(View.VISIBLE);
		line.setVisibility(View.GONE);
		mComment.setVisibility(View.GONE);
		mPraise.setVisibility(View.GONE);

		mReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				QuickActionPopup quickAction = new QuickActionPopup(JLQDetailedInfoActivity.this);

				QuickActionItem item = new QuickActionItem(JLQDetailedInfoActivity.this,
						R.drawable.icon_mother_comment_white, R.string.reply);


				quickAction.addActionItem(item);
				quickAction.addActionItem(new QuickActionItem(JLQDetailedInfoActivity.this, R.drawable.icon_report,
						R.string.ask_report));

				quickAction.setOnQuickActionListener(new QuickAction.QuickActionListener() {

					@Override
					public void onQuickActionClicked(QuickAction quickAction, int position) {

						// Positions follow the order items were added: 0 is reply, 1 is report.
						if (position == 0) {
							ReplyLauncher.launch(JLQDetailedInfoActivity.this, subjectId);
						} else if (position == 1) {
							// content is whatever setDetailedData last stored, null when the post
							// has none.
							JLQReportActivity.launch(JLQDetailedInfoActivity.this, subjectId, REPORT_TYPE, content);
						}

					}

				});
				quickAction.show(v);

			}
		});

		// Must come after the findViewById calls, since setDetailedData writes through those
		// fields.
		setDetailedData(data);

		return view;
	}

	/**
	 * EventBus calls this on the main thread; the new reply goes first and the list scrolls back
	 * to position 0, the header row.
	 */
	public void onEventMainThread(ReplyEvent event) {
		if (event != null) {
			Reply reply = (Reply) event.getReply();

			mAdapter.add(0, reply);
			mAdapter.notifyDataSetChanged();
			mListView.getLazyLoadListView().setSelection(0);

		}
	}

	public static void launch(Context context, long subjectId) {
		Intent intent = new Intent(context, JLQDetailedInfoActivity.class);
		// NEW_TASK lets a caller start this from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ID, subjectId);
		context.startActivity(intent);
	}

	/**
	 * Also passes the post itself, shown if the detail request fails; data must be non-null
	 * because its id is read.
	 */
	public static void launch(Context context, JLQListData data) {
		Intent intent = new Intent(context, JLQDetailedInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ID, data.getId());
		intent.putExtra(DATA, data);
		context.startActivity(intent);
	}

}
