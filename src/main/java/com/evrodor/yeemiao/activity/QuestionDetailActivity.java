/*
 * Shows one question in a header (asker, text, pictures, date, praise and reply counts) above a
 * paged, pull-to-refresh list of replies, and lets the user reply or praise. onCreate runs
 * initView, which reads the intent extras and the stored doctor id and then requests the question
 * detail. Only when that request returns is the header added and initDataInfo called, which
 * creates mAdapter and starts loading replies. The item click listener set in initEvent reads
 * mAdapter, which is assigned only in initDataInfo. Reply and praise results come back through
 * ApiCallback objects that update header views and shared fields such as REPLY_NUMBER, flag and
 * IS_LIKE_FLAG.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.PreferenceStore;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.PtrLazyAdapter;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.AskQuestionDetailedResponse;
import com.evrodor.yeemiao.model.api.response.GetQuestionDetailedResponse;
import com.evrodor.yeemiao.model.api.response.IsLickResponse;
import com.evrodor.yeemiao.model.api.response.ReplyInvitationResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImageLoader;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.vo.AskMyQuestionList.UserVO;
import com.evrodor.yeemiao.vo.GetDoctorQuestionList.DoctorQuestionList;
import com.evrodor.yeemiao.vo.GetDoctorQuestionList.QuestionReplyVO;
import com.evrodor.yeemiao.vo.QuestionReplyResult;
import com.evrodor.yeemiao.widget.ContentTextView;
import com.evrodor.yeemiao.widget.ContentTextView.LinkClickMovementMethod;
import com.evrodor.yeemiao.widget.QuickAction;
import com.evrodor.yeemiao.widget.QuickActionItem;
import com.evrodor.yeemiao.widget.QuickActionPopup;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.ReplyDialog;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;
import com.evrodor.yeemiao.widget.list.LazyLoadPager.LazyLoadCallback;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 问题详情页
 * 
 */
public class QuestionDetailActivity extends ActionBarActivity {
	/**
	 * 问题的id
	 */
	long questionId;
	/**
	 * Passed to ReplyDialog as the subject type: set to 1 when replying to the question from the
	 * header menu and to 2 when replying to a reply in the list.
	 */
	Integer SUBJECT_TYPE = 1;
	// 头部的内容
	private RemoteImageView mIcon;
	/**
	 * Header views are assigned each time getHeader inflates the header layout; mPraise and
	 * mComment are later updated by the praise and reply callbacks.
	 */
	private TextView mName;
	private ContentTextView mContent;
	private LinearLayout mImageContainer;
	private TextView mDate;
	TextView mPraise;
	TextView mComment;
	private ImageView mReply;

	/**
	 * Inner list taken from mListView; the question header is added to it as a header view, which
	 * is why list positions are offset by one.
	 */
	LazyLoadListView loadListView;
	/**
	 * 具体问题的回复列表
	 */
	PtrLazyListView mListView;
	PtrLazyAdapter mAdapter;
	/**
	 * These three lists are reused by both paging callbacks: each successful response clears them
	 * and refills them from that page alone.
	 */
	List<QuestionReplyVO> mLazyList = new ArrayList<QuestionReplyVO>();
	List<QuestionReplyVO> mDoctor = new ArrayList<QuestionReplyVO>();
	List<QuestionReplyVO> mCommon = new ArrayList<QuestionReplyVO>();

	/**
	 * 专家的详情信息
	 * 
	 */
	DoctorQuestionList doctorDetailed;
	/**
	 * 专家id
	 */
	long doctorId;
	/**
	 * 当前登录的专家id
	 */
	long getDoctorId;
	/**
	 * True for a reply to the question, false for a reply to a reply; set just before ReplyDialog
	 * is shown and read by listener to pick which success or error toast to show.
	 */
	boolean flag = true;
	/**
	 * Starts true and becomes false after a praise succeeds, so a later praise error shows the
	 * already-praised message instead of the generic failure.
	 */
	boolean IS_LIKE_FLAG = true;
	/** 头部 */
	View header;

	/**
	 * 提问的用户
	 */
	UserVO userVO;

	/**** 跳转参数的键 ******/
	/**
	 * 跳转问题Id
	 */
	public static final String QUESTION_ID = "question_id";
	/**
	 * 問題Title
	 */
	public static final String TITLE = "title";
	/**
	 * 专家Id
	 */
	public static final String DCOTORID_ID = "dcotorId_id";
	/**
	 * 詳情的專家信息
	 */
	public static final String DOCTOR_RQUESTION_LIST = "doctor_question_list";

	/**
	 * 回复数
	 */
	public int REPLY_NUMBER = 0;
	/**
	 * 回复成功监听
	 */
	ApiCallback<ReplyInvitationResponse> listener = new ApiCallback<ReplyInvitationResponse>() {
		@Override
		public void onSuccess(ReplyInvitationResponse response) {
			if (flag) {
				ToastUtils.showToast(R.string.reply_success);
			} else {
				ToastUtils.showToast(R.string.reply_success2);
			}
			// Reloads the reply list so the new reply appears, then bumps the locally held count
			// instead of re-reading it, e.g. a header showing 4 becomes 5.
			mAdapter.autoRefresh();
			REPLY_NUMBER = REPLY_NUMBER + 1;
			mComment.setText(REPLY_NUMBER + "");
		}

		@Override
		public void onError(ApiError error) {
			super.onError(error);
			if (flag) {
				ToastUtils.showToast(R.string.reply_error);
			}else{
				ToastUtils.showToast(R.string.reply_error2);
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first: it sets the content view and finds mListView, which initEvent
		// attaches its listener to.
		initView();
		initEvent();
	}

	private void initEvent() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view, so a reply at list position p is adapter item p -
				// 1; a click on the header does nothing.
				if (position <= mAdapter.getCount()) {
					if (position == 0) {
					} else {
						QuestionReplyVO mAskAboutMeInformation = (QuestionReplyVO) mAdapter
								.getItem(position - 1);
						if (mAskAboutMeInformation != null) {
							UserVO mUserVO = mAskAboutMeInformation
									.getUserVO();
							String mName = mAskAboutMeInformation.getUserName();
							Long mReplyId = mAskAboutMeInformation.getReplyId();
							// Falls back to the user object's name, then to an empty string, so
							// the dialog gets a non-null name.
							if (StringUtils.isEmpty(mName)) {
								if (mUserVO != null) {
									mName = mUserVO.getUserName();
								} else {
									mName = "";
								}
							}
							String mIsDoctor = mAskAboutMeInformation
									.getIsDoctor();
							String mIsReplyDoctor = mAskAboutMeInformation
									.getIsReplyDoctor();
							String mIsOfficial = mAskAboutMeInformation
									.getIsOfficial();
							// When the question was opened for a specific doctor and the stored
							// doctor id is set but different, replying is refused with a warning;
							// -1 in either id means not set, and the check is skipped.
							if (doctorId != -1 && getDoctorId != -1
									&& getDoctorId != doctorId) {
								ToastUtils.showWarning(R.string.isDoctor);
							} else if (!"1".equals(mIsOfficial)) {//官方的回复不可回复
								// For a reply by or to a doctor, the click is ignored unless the
								// asker's id from userVO equals mUser's id; other non-official
								// replies can be answered once the doctor check passes.
								if (("1".equals(mIsDoctor)
										|| "1".equals(mIsReplyDoctor))
										&& userVO != null) {//专家问题
									Long mDoctorId = userVO.getUserId();
									if (mDoctorId == null
											|| !mUser.getUserId().equals(
													mDoctorId)) {
										return;// 为空或不相等说明是別人的问题、不可以回复
									}
								}
								// Subject type 2 and flag false select the reply-to-reply toasts
								// in listener, and mReplyId links the new reply to the clicked
								// one.
								SUBJECT_TYPE = 2;
								flag = false;
								ReplyDialog
										.show(QuestionDetailActivity.this,questionId,  mReplyId, SUBJECT_TYPE, mName,
												listener);

							}
						}
					}
				}
			}
		});

	}

	/**
	 * 填充数据
	 */
	final void initDataInfo() {
		mAdapter = new PtrLazyAdapter(this, mListView);
		mAdapter.setOnPtrLazyLoadPagerListener(new LazyLoadCallback() {

			@Override
			public void onLazy(int page, int pageSize) {

				// Loads the requested page; a doctorId of -1 is sent as null so the request is not
				// scoped to a doctor.
				ApiRequests
						.getQuestionReplies(
								QuestionDetailActivity.this,
								questionId,
								doctorId == -1 ? null : doctorId,
								page,
								pageSize,
								new ApiCallback<AskQuestionDetailedResponse>() {

									@Override
									public void onSuccess(
											AskQuestionDetailedResponse response) {
										QuestionReplyResult mResult = null;
										if (response != null) {
											mResult = response.getData();
										}
										if (mResult != null) {
											List<QuestionReplyVO> mTemp = mResult
													.getResultPage()
													.getObjList();
											mLazyList.clear();
											mDoctor.clear();
											mCommon.clear();
											if (mTemp != null && mTemp.size() > 0) {
												for (int i = 0; i < mTemp
														.size(); i++) {
													QuestionReplyVO mReplyVO = mTemp
															.get(i);
													String mIsDoctor = mReplyVO
															.getIsDoctor();
													String mIsReplyDoctor = mReplyVO
															.getIsReplyDoctor();
													String mIsOfficial = mReplyVO
															.getIsOfficial();
													// Replies written by a doctor, addressed to a
													// doctor, or official go to mDoctor, the rest to
													// mCommon. Example: B (doctor, 09:00), A (common,
													// 10:00), C (common, 11:00), D (official, 08:00)
													// give mDoctor B, D and mCommon C, A after sorting,
													// so the adapter receives B, D, C, A with doctor
													// count 2.
													if ("1".equals(mIsDoctor)
															|| "1".equals(mIsReplyDoctor)
															|| "1".equals(mIsOfficial)) {
														mDoctor.add(mReplyVO);
													} else {
														mCommon.add(mReplyVO);
													}
												}
												// Only the first page sets the doctor count, so
												// later pages appended by lazy loading do not change
												// the count the adapter was given from page 1.
												if (1 == page) {
													mAdapter.setDoctorCount(mDoctor
															.size());
												}
												sortData(mDoctor);
												sortData(mCommon);
												mLazyList.addAll(mDoctor);
												mLazyList.addAll(mCommon);
												mAdapter.fillLazyData(mLazyList);
											} else {
												// An empty page, like a missing result, is passed to
												// the adapter as null.
												mAdapter.fillLazyData(null);
											}

										} else {
											mAdapter.fillLazyData(null);
										}
										// Hides the loading state shown by loadQuestionDetail once
										// the page is handled.
										mListView.getEmptyView().hideLoading();
									}

									@Override
									public void onError(ApiError error) {
										super.onError(error);
										// Lets the adapter record the failed page load.
										mAdapter.onLazyDataError();
										mListView.getEmptyView().hideLoading();
									}
								});
			}

			@Override
			public void onPull(int page, int pageSize) {

				// Same request as onLazy, with the same split, sort and concatenation, but the
				// result goes to fillPullData and the doctor count is set for whatever page comes
				// back.
				ApiRequests
						.getQuestionReplies(
								QuestionDetailActivity.this,
								questionId,
								doctorId == -1 ? null : doctorId,
								page,
								pageSize,
								new ApiCallback<AskQuestionDetailedResponse>() {

									@Override
									public void onSuccess(
											AskQuestionDetailedResponse response) {
										QuestionReplyResult mResult = null;
										if (response != null) {
											mResult = response.getData();
										}
										if (mResult != null) {
											List<QuestionReplyVO> mTemp = mResult
													.getResultPage()
													.getObjList();
											mLazyList.clear();
											mDoctor.clear();
											mCommon.clear();
											if (mTemp != null && mTemp.size() > 0) {
												for (int i = 0; i < mTemp
														.size(); i++) {
													QuestionReplyVO mReplyVO = mTemp
															.get(i);
													String mIsDoctor = mReplyVO
															.getIsDoctor();
													String mIsReplyDoctor = mReplyVO
															.getIsReplyDoctor();
													String mIsOfficial = mReplyVO
															.getIsOfficial();
													if ("1".equals(mIsDoctor)
															|| "1".equals(mIsReplyDoctor)
															|| "1".equals(mIsOfficial)) {
														mDoctor.add(mReplyVO);
													} else {
														mCommon.add(mReplyVO);
													}
												}
												mAdapter.setDoctorCount(mDoctor
														.size());
												sortData(mDoctor);
												sortData(mCommon);
												mLazyList.addAll(mDoctor);
												mLazyList.addAll(mCommon);
												mAdapter.fillPullData(mLazyList);
											} else {
												mAdapter.fillPullData(null);
											}

										}
										mListView.getEmptyView().hideLoading();
									}

									@Override
									public void onError(ApiError error) {
										super.onError(error);
										mAdapter.onPullDataError();
										mListView.getEmptyView().hideLoading();
									}
								});
			}
		});

		// Starts the first load through the callbacks above.
		mAdapter.resetAndLoad();
	}

	private void initView() {
		setContentView(R.layout.ptr_lazy_listview_layout);
		mListView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);
		mListView.setVisibility(View.VISIBLE);
		loadListView = mListView.getLazyLoadListView();
		// The stored doctor id, -1 if absent, is compared with the intent's doctorId before a
		// reply is allowed.
		PreferenceStore mPreferenceStore = new PreferenceStore("DOCTOR");
		getDoctorId = mPreferenceStore.getLong("doctorId", -1);
		Intent mIntent = getIntent();
		questionId = mIntent.getLongExtra(QUESTION_ID, -1);
		Serializable mSerializable = mIntent
				.getSerializableExtra(DOCTOR_RQUESTION_LIST);
		String title = mIntent.getStringExtra(TITLE);
		doctorId = mIntent.getLongExtra(DCOTORID_ID, -1);
		setTitle(title);
		// An entity passed by the second launch overload is kept as the header source if the
		// detail request fails.
		if (mSerializable != null) {
			doctorDetailed = (DoctorQuestionList) mSerializable;
		}
		// A missing question id reads as -1 and closes the activity.
		if (questionId == -1) {
			finish();
		}

		loadQuestionDetail();
	}

	private void loadQuestionDetail() {
		// The loading state shown here is hidden by the reply callbacks or replaced by the error
		// state.
		mListView.getEmptyView().showLoading();
		ApiRequests
				.getQuestionDetail(null, questionId,
						doctorId == -1 ? null : doctorId,
						new ApiCallback<GetQuestionDetailedResponse>() {

							@Override
							public void onSuccess(
									GetQuestionDetailedResponse response) {
								// On success the server's entity replaces any intent-supplied one,
								// and the header is added before initDataInfo so it sits above the
								// first page.
								if (response != null
										&& response.getData() != null) {
									doctorDetailed = response.getData();
									header = getHeader(doctorDetailed);
									loadListView.addHeaderView(header);
									initDataInfo();
								} else {
									mListView.getEmptyView().showError();
								}
							}

							@Override
							public void onError(ApiError error) {
								super.onError(error);
								// On failure the header falls back to the intent's entity; without
								// it only the error state is shown and no adapter is created.
								if (doctorDetailed != null) {
									header = getHeader(doctorDetailed);
									loadListView.addHeaderView(header);
									initDataInfo();
								} else {
									mListView.getEmptyView().showError();
								}
							}
						});
	}

	/**
	 * 添加頭部
	 */
	final View getHeader(final DoctorQuestionList dt) {
		// Inflated with no parent; the header fields are rebound to this new view on every call.
		View view = View.inflate(this, R.layout.ask_detailed_header, null);
		mIcon = (RemoteImageView) view.findViewById(R.id.rem_detailed_icon);
		mName = (TextView) view.findViewById(R.id.tv_detailed_name);
		mContent = (ContentTextView) view.findViewById(R.id.tv_detailed_content);
		mImageContainer = (LinearLayout) view
				.findViewById(R.id.ll_detailed_container);
		mDate = (TextView) view.findViewById(R.id.tv_detailed_date);
		mPraise = (TextView) view.findViewById(R.id.tv_detailed_praise);
		mComment = (TextView) view.findViewById(R.id.tv_detailed_comment);
		mReply = (ImageView) view.findViewById(R.id.tv_detailed_reply);
		// Captured once here and read later by the popup listener; it is 0 when no entity is
		// given, which lets the praise action run.
		final Integer mIsLikeState;// 是否点赞
		if (dt != null) {
			String content = dt.getContent();
			Integer countReply = dt.getCountReply();
			String postDateTime = dt.getPostDateTime();
			userVO = dt.getUserVO();
			Integer ApprovalNum = dt.getApprovalNum();
			final List<String> picUrl = dt.getPicUrl();
			mIsLikeState = dt.getIsLike();
			final String headUrl = dt.getHeadUrl();
			// An empty avatar URL shows the placeholder; otherwise the image is loaded through the
			// post processor.
			if (StringUtils.isEmpty(headUrl)) {
				mIcon.setImageResource(R.drawable.icon_avatar_empty);
			} else {
				mIcon.setPostProcessor(new ImagePostProcessor());
				mIcon.setImageUri(headUrl);
			}
			String userName = dt.getUserName();
			if (!StringUtils.isEmpty(userName)) {
				mName.setVisibility(View.VISIBLE);
				mName.setText(userName);
			} else {
				// Falls back to the user object's name; if both are empty the name view keeps its
				// layout visibility.
				if (userVO != null) {
					userName = userVO.getUserName();
					if (!StringUtils.isEmpty(userName)) {
						mName.setVisibility(View.VISIBLE);
						mName.setText(userName);
					}
				}
			}
			if (!StringUtils.isEmpty(content)) {
				// The content is parsed into styled text, and the movement method makes links
				// inside it clickable.
				mContent.setText( StringUtils.parseContent(QuestionDetailActivity.this, content));
				mContent.setMovementMethod(LinkClickMovementMethod.sharedInstance());
				
			}
			if (ApprovalNum != null) {
				mPraise.setText(ApprovalNum.toString());
			} else {
				mPraise.setText("0");
			}
			if (countReply != null) {

				mComment.setText(countReply.toString());
				// Seeds REPLY_NUMBER from the server count so listener increments from it; a null
				// count is treated as 0.
				REPLY_NUMBER = countReply;
			} else {
				REPLY_NUMBER = 0;
				mComment.setText("0");
			}
			// A value in yyyy-MM-dd HH:mm:ss form is shown as month-day hour:minute, dropping year
			// and seconds.
			mDate.setText(DateUtils.formatDateTime(postDateTime,
					"yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
			if (picUrl != null && picUrl.size() > 0) {
				mImageContainer.setVisibility(View.VISIBLE);
				int childCount = mImageContainer.getChildCount();
				// Shows at most as many pictures as the container has image children: 5 URLs with
				// 3 slots show the first 3, and 2 URLs with 3 slots show 2 and hide the third.
				int len = Math.min(picUrl.size(),
						mImageContainer.getChildCount());
				for (int i = 0; i < childCount; i++) {
					ImageView childImageView = (ImageView) mImageContainer
							.getChildAt(i);
					if (i < len) {
						childImageView.setVisibility(View.VISIBLE);
						ImageLoader.display(childImageView, picUrl.get(i));
						// The loop index is copied to a final so the click opens the viewer at the
						// tapped picture, over a copy of the full URL list.
						final int index = i;
						childImageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								PhotoViewPagerActivity.launch(
										QuestionDetailActivity.this,
										new ArrayList<String>(picUrl), index);
							}
						});
					} else {
						childImageView.setVisibility(View.GONE);
					}
				}
			} else {
				mImageContainer.setVisibility(View.GONE);
			}
		} else {
			mIsLikeState = 0;
		}

		// Popup items are added in order, so pos 0 is reply and pos 1 is praise.
		mReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickActionPopup mActionPopup = new QuickActionPopup(
						QuestionDetailActivity.this);
				mActionPopup.addActionItem(new QuickActionItem(
						QuestionDetailActivity.this,
						R.drawable.icon_mother_comment_white, R.string.reply));
				mActionPopup.addActionItem(new QuickActionItem(
						QuestionDetailActivity.this,
						R.drawable.icon_doctor_like_white, R.string.ask_praise));
				mActionPopup.setQuickActionListener(new QuickAction.QuickActionListener() {
					@Override
					public void onQuickActionClicked(QuickAction source,
							int pos) {
						switch (pos) {
						case 0:
							SUBJECT_TYPE = 1;									//回复问题
							flag = true;
							// Same doctor check as for list clicks: both ids set and different
							// blocks the reply.
							if (doctorId != -1 && getDoctorId != -1) {
								if (getDoctorId != doctorId) {
									ToastUtils.showWarning(R.string.isDoctor);
									return;
								}
							}
							ReplyDialog.show(QuestionDetailActivity.this,
									questionId, null, SUBJECT_TYPE, null,
									listener);
							break;
						case 1:
							// Praises only when the header state says not yet liked; the toast
							// covers 1, and any other value does nothing.
							if (mIsLikeState == 0) {
								praiseQuestion(dt);
							} else if (mIsLikeState == 1) {
								ToastUtils.showToast(R.string.isLick);
							}
							break;
						}
					}
				});
				mActionPopup.show(v);// 显示菜单
			}
		});
		return view;
	}

	/**
	 * 点赞
	 */
	final void praiseQuestion(final DoctorQuestionList dq) {
		ApiRequests.likeQuestion(this, questionId,
				new ApiCallback<IsLickResponse>() {

					@Override
					public void onSuccess(IsLickResponse response) {
						// Reads the shown count rather than a field: "12" becomes "13", which is
						// also written back to dq along with a like state of 1.
						String string = mPraise.getText().toString().trim();
						IS_LIKE_FLAG = false;
						dq.setIsLike(1);
						ToastUtils.showToast(R.string.isLick_success);
						if (!TextUtils.isEmpty(string)) {
							int parseInt = Integer.parseInt(string);
							mPraise.setText((parseInt + 1) + "");
							dq.setApprovalNum((parseInt + 1));
							dq.setIsLike(1);
						}
					}

					@Override
					public void onError(ApiError error) {
						// Picks the toast by whether a praise has already succeeded in this
						// activity.
						if (IS_LIKE_FLAG) {
							ToastUtils.showToast(R.string.isLick_error);
						} else {
							ToastUtils.showToast(R.string.isLick);
						}
					}
				});
	}

	/**
	 * 按回复时间倒序排序
	 */
	final void sortData(List<QuestionReplyVO> data) {
		// The comparator compares the rhs date with the lhs date, giving newest first: lhs 10:00
		// and rhs 11:00 give 11:00 compared with 10:00, a positive result, so lhs is placed after
		// rhs.
		Collections.sort(data, new Comparator<QuestionReplyVO>() {

			@Override
			public int compare(QuestionReplyVO lhs, QuestionReplyVO rhs) {
				Date ldate = DateUtils.parseDateTime(rhs.getReplyDateTime(),
						"yyyy-MM-dd HH:mm:ss");
				Date rdate = DateUtils.parseDateTime(lhs.getReplyDateTime(),
						"yyyy-MM-dd HH:mm:ss");

				return ldate.compareTo(rdate);
			}

		});
	}

	/**
	 * 跳转到此界面
	 * 
	 * @param context
	 * @param title
	 * @param questionId
	 *            问题的id
	 * @param addTask
	 *            是否需要新建一个返回栈中
	 */
	public static void launch(Context context, String title, Long questionId,
			boolean addTask) {
		Intent intent = new Intent(context, QuestionDetailActivity.class);
		intent.putExtra(TITLE, title);
		// Only title and id are sent, so doctorId reads as -1, requests go unscoped, and there is
		// no entity to fall back on.
		intent.putExtra(QUESTION_ID, questionId);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
		if (addTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 跳转到此界面
	 * 
	 * @param context
	 * @param title
	 * @param doctorQuestionList
	 *            专家问题的实体
	 * @param addTask
	 *            是否需要新建一个返回栈中
	 */
	public static void launch(Context context, String title,
			DoctorQuestionList doctorQuestionList, Long doctorId,
			boolean addTask) {
		Intent intent = new Intent(context, QuestionDetailActivity.class);
		intent.putExtra(TITLE, title);
		// The question id is taken from the entity; the entity goes in as a serializable extra and
		// the doctor id only when non-null.
		intent.putExtra(QUESTION_ID, doctorQuestionList.getQuestionId());
		if (doctorId != null) {
			intent.putExtra(DCOTORID_ID, doctorId);
		}
		intent.putExtra(DOCTOR_RQUESTION_LIST, doctorQuestionList);
		if (addTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the DoctorReplyCache entry in the shared PreferenceStore; onStop clears it too,
		// so it is dropped whenever the screen stops.
		PreferenceStore.getInstance().clear("DoctorReplyCache");
	}

	@Override
	protected void onStop() {
		super.onStop();
		PreferenceStore.getInstance().clear("DoctorReplyCache");
	}
}
