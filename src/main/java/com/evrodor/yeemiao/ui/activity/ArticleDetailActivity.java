/*
 * Shows one article: it takes the article id from a deep-link URI or from intent extras, fetches
 * the details from the API, and then picks a layout. Articles that allow comments get a web page
 * with related articles, the latest comments and a comment bar beneath it; all others get a plain
 * web page. The fields filled by the fetch (article, relateds, comments, isFavorited, isPraised)
 * are read by the favorite button, the bottom lists and the comment bar. The comment bar keeps its
 * tool views in an array stored as the input's tag, and the focus, submit and praise handlers read
 * that array back by index. The static launch methods build the intents whose extras
 * initArticleData reads, including a flag that opens the comment list shortly after the page
 * shows.
 */
package com.evrodor.yeemiao.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.DraftManager;
import com.evrodor.yeemiao.manager.MapManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ArticleCommentListResponse;
import com.evrodor.yeemiao.model.api.response.ArticleDetailResponse;
import com.evrodor.yeemiao.model.api.response.SubmitArticleCommentResponse;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.ViewUtils;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.vo.Reply;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ActionButton;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.text.ReplyTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文章详情
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class ArticleDetailActivity extends WebActivity {

	/**
	 * intent 跳转传值
	 */
	public final static String ARTICLE_ID = "Article_ID";
	// initArticleData tests the keys in a fixed order: a URI is used first, then ARTICLE_ID, then
	// a serialized Article, then a DBArticleFavorite.
	public final static String ARTICLE = "Article";
	public final static String ARTICLE_FAVORITE = "Article_Favorite";
	// When true, onResume opens the comment list once; initArticleData reads it from the saved
	// bundle before the intent, so a recreated activity keeps the pending jump.
	public final static String DELAY_JUMP = "Delay_Jump";

	protected ActionButton mFavoriteBtn;
	// Starts from the passed Article or favorite record, then is overwritten by the server result;
	// updateFavoriteView draws the icon from it.
	public boolean isFavorited = false;
	// Set only from the fetch result and flipped by onPraise after a successful request.
	public boolean isPraised = false;

	// Stays 0 when no recognised extra is present; becomes -1 when the URI has no last path
	// segment.
	private long articleId;
	private Article article;

	private List<Article> relateds;
	// Besides the fetched list, this also gets the user's newly posted comment put in front,
	// capped at three entries.
	private List<Reply> comments;

	// Its measured height is used after posting a comment to work out how far to scroll.
	private ViewGroup webContainer;
	private ViewGroup relatedsContainer;
	private ViewGroup commentsContainer;

	private ScrollView mScrollView;

	private EmptyView mEmptyView;

	// Built once by addOrUpdateCmmInputView; its tag holds the array of comment-bar tool views.
	private EditText cmmInput;
	private View relLabel;
	private View cmmLabel;

	private boolean delayJump;
	// Kept because showWebOnly and showArticleUI run super.initUI only after the asynchronous
	// fetch, long after onCreate returns.
	private Bundle savedInstanceState;

	@Override
	protected int getWebContentLayout() {
		return R.layout.activity_article_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a token the activity hands over to the splash screen and finishes, and the
		// bundle is never stored.
		if (!getUser().isTokenExist()) {
			gotoSplash();
		} else {
			this.savedInstanceState = savedInstanceState;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before posting so each flag gives one jump; removing pending
		// callbacks first stops two jumps from being queued.
		if (delayJump) {
			delayJump = false;
			removeCallbacks(mDelayJumpRunnable);
			postDelayed(mDelayJumpRunnable, 250);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once the jump has run the flag is false, so a recreated activity does not jump again.
		outState.putBoolean(DELAY_JUMP, delayJump);
	}

	@Override
	protected void initUI(final Bundle savedInstanceState) {
		setTitle(mTitle);
		mEmptyView = (EmptyView) findViewById(R.id.a_empty_view);
		// A refresh re-runs the whole lookup and fetch with the same bundle initUI received.
		mEmptyView.setOnRefreshClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initArticleData(savedInstanceState);
			}
		});

		initArticleData(savedInstanceState);

	}

	private void showWebOnly() {
		// The layout is swapped first and the parent's initUI runs on the new layout; the favorite
		// button is added after that.
		setContentView(R.layout.web_layout);
		super.initUI(savedInstanceState);
		addFavoriteBtn();
	}

	private void showArticleUI() {
		setContentView(R.layout.web_article_layout);
		super.initUI(savedInstanceState);

		// These containers exist only in the article layout; in web-only mode they stay null,
		// which is why the add methods check for null.
		mScrollView = (ScrollView) findViewById(R.id.scrollview);

		webContainer = (ViewGroup) findViewById(R.id.webview_container);
		relatedsContainer = (ViewGroup) findViewById(R.id.relateds_container);
		commentsContainer = (ViewGroup) findViewById(R.id.comments_container);

		// Touching the web page closes the comment keyboard; the listener returns false, so the
		// web view still gets the touch.
		mWebView.setOnTouchListener(onCloseSoteInput);
		addFavoriteBtn();
		// Builds the comment bar at once; addWebBottomView refreshes it again 200 ms later.
		addOrUpdateCmmInputView();
	}

	protected void initArticleData(Bundle savedInstanceState) {
		if (getIntent().getData() != null) {
			// For example, a URI ending in "/123" gives id 123, while "/abc" throws
			// NumberFormatException, which is caught and leads to the splash screen.
			String lastPath = getIntent().getData().getLastPathSegment();
			try {
				articleId = lastPath != null ? Long.parseLong(lastPath) : -1;
				setTitle("文章");
				// When opened by deep link, the back button goes to the main screen instead of a
				// previous one.
				setLeftButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoMain();
					}
				});
			} catch (Exception e) {
				gotoSplash();
			}
		} else if (getIntent().hasExtra(ARTICLE_ID)) {
			articleId = getIntent().getLongExtra(ARTICLE_ID, -1);
		} else if (getIntent().hasExtra(ARTICLE)) {
			Article mArticle = (Article) getIntent().getSerializableExtra(ARTICLE);
			if (mArticle == null) {
				finish();
				return;
			}
			articleId = mArticle.getId();
			isFavorited = mArticle.isFavorite();
		} else if (getIntent().hasExtra(ARTICLE_FAVORITE)) {
			DBArticleFavorite mArticle = (DBArticleFavorite) getIntent().getSerializableExtra(ARTICLE_FAVORITE);
			if (mArticle == null) {
				finish();
				return;
			}
			articleId = mArticle.getArticleId();
			isFavorited = true;
		}

		// The saved bundle wins over the intent, so a jump that already ran (saved as false) is
		// not repeated after recreation.
		if (savedInstanceState != null) {
			delayJump = savedInstanceState.getBoolean(DELAY_JUMP);
		} else if (getIntent().hasExtra(DELAY_JUMP)) {
			delayJump = getIntent().getBooleanExtra(DELAY_JUMP, false);
		}

		// The fetch runs whichever branch matched, using whatever id was set.
		loadArticleDetail(articleId);
	}

	protected void addFavoriteBtn() {
		mFavoriteBtn = addRightButton(new ActionBarHost.RightButton(R.drawable.favorite_default, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are ignored until the fetch has set article; the request asks for the
				// opposite of isFavorited, and the value passed back becomes the new state.
				if (article != null) {
					Article.favorite(ArticleDetailActivity.this, articleId, !isFavorited, article.getTitle(), webShareIntroduce,
							article.getImgUrl(), article.getDetailUrl(), new Article.FavoriteListener() {

								@Override
								public void onResult(boolean value) {
									isFavorited = value;
									updateFavoriteView();
								}
							});
				}
			}
		}));
		// Draws the icon from isFavorited as it is known now, before the fetch result arrives.
		updateFavoriteView();
	}

	protected void loadArticleDetail(long id) {
		API.getArticleDetail(this, id, true, true, new ResponseListener<ArticleDetailResponse>() {

			@Override
			public void onSuccess(ArticleDetailResponse response) {
				// The response can arrive after the user has left, so the UI is not touched then.
				if (isFinishing()) {
					return;
				}
				ArticleDetailResponse.Result result = response.getData();
				if (result != null) {
					article = result.article;

					if (article != null) {
						// These inherited share fields take the fetched title, summary and image
						// in place of whatever the intent supplied.
						webTopic = article.getTitle();
						webShareIntroduce = article.getSummary();
						webShareImage = article.getImgUrl();
					}
					if (!StringUtils.isEmpty(result.categoryName)) {
						mTitle = result.categoryName;
					}

					// A URL passed by the intent is kept; only when it is empty, as in the id-only
					// launch methods, is the article's detail URL used.
					if (StringUtils.isEmpty(webUrl) && article != null) {
						webUrl = article.getDetailUrl();
					}
					relateds = result.relateds;
					comments = result.comments;
					isFavorited = result.isFavorited;
					isPraised = result.isPraised;
					// The layout is chosen by the article's comment flag; the bottom views are
					// built 200 ms later, and an older pending build is cancelled so a refresh
					// does not stack two.
					if (article != null && article.getIsComment()) {
						showArticleUI();

						removeCallbacks(mDelayRunnable);
						postDelayed(mDelayRunnable, 200);
					} else {
						showWebOnly();
					}
				} else if (TextUtils.isEmpty(webUrl)) {
					mEmptyView.setNetErrorStatus();
				}

			}

			@Override
			public void onError(HError error) {
				// Network errors run the listener's default handling and offer a retry; any other
				// error shows the not-found text.
				if (error.isNetworkError()) {
					super.onError(error);
					mEmptyView.setNetErrorStatus();
				} else {
					mEmptyView.setEmptyStatus(R.string.article_not_found);
				}
			}

		});
	}

	@Override
	protected void onOverrideUrl(String url) {
		super.onOverrideUrl(url);
		// When the web view follows a link, the comment list is hidden; the related list stays.
		if (commentsContainer != null) {
			commentsContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onWebPageRetry() {
		super.onWebPageRetry();
	}

	@Override
	protected void onWebPageFinish(boolean loadOk) {
		super.onWebPageFinish(loadOk);
	}

	private Runnable mDelayRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isFinishing()) {
				addWebBottomView();
			}
		}
	};

	// The bottom views are built only for a fetched article and only while the activity is still
	// alive.
	private void addWebBottomView() {
		if (isFinishing() || article == null) {
			return;
		}
		addOrUpdateRelatedView();
		addOrUpdateCommentView();
		addOrUpdateCmmInputView();
	}

	private View.OnClickListener onComment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is closed first, which saves any typed text as a draft before the
			// comment list opens.
			hideCMMSoftInputWindow();
			ArticleCommentsActivity.launch(ArticleDetailActivity.this, (int) articleId);
		}
	};

	private View.OnClickListener onArticle = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Article that addOrUpdateRelatedView set on each row; a new detail
			// activity opens with the current title.
			Article art = (Article) v.getTag();
			launch(ArticleDetailActivity.this, art, mTitle);
		}
	};

	private void updateFavoriteView() {
		if (mFavoriteBtn != null) {
			if (isFavorited) {
				mFavoriteBtn.setImageResource(R.drawable.favorite_hover);
			} else {
				mFavoriteBtn.setImageResource(R.drawable.favorite_default);
			}
		}
	}

	// Rebuilt from scratch on each call, so repeat calls do not duplicate rows; dividers go only
	// between rows, so three articles get two 1-pixel dividers.
	private void addOrUpdateRelatedView() {
		if (relatedsContainer != null) {
			relatedsContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);

			if (relateds != null && relateds.size() > 0) {
				relLabel = inflater.inflate(R.layout.article_relation_title, null);
				relatedsContainer.addView(relLabel);
				relLabel.setOnTouchListener(onCloseSoteInput);

				int len = relateds.size();
				for (int i = 0; i < len; i++) {
					Article ad = relateds.get(i);
					View v = inflater.inflate(R.layout.article_relation_art, null);
					v.setTag(ad);
					v.setOnTouchListener(onCloseSoteInput);
					v.setOnClickListener(onArticle);

					TextView artName = (TextView) v.findViewById(R.id.art_name);
					artName.setText(ad.getTitle());

					relatedsContainer.addView(v);
					if (i != (relateds.size() - 1)) {
						View divder = inflater.inflate(R.layout.article_divder, null);
						relatedsContainer.addView(divder,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					}
				}
			}
		}
	}

	// Rebuilt from scratch on each call from the comments list; each row's reply button, more
	// button and own divider are hidden, and tapping a row opens the full comment list.
	private void addOrUpdateCommentView() {
		if (commentsContainer != null) {
			commentsContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);

			if (comments != null && comments.size() > 0) {
				cmmLabel = inflater.inflate(R.layout.article_cmm_title, null);
				commentsContainer.addView(cmmLabel);
				cmmLabel.setOnTouchListener(onCloseSoteInput);

				for (int i = 0; i < comments.size(); i++) {
					Reply reply = comments.get(i);
					View v = inflater.inflate(R.layout.item_reply, null);
					v.setTag(reply);
					v.setOnTouchListener(onCloseSoteInput);
					v.setOnClickListener(onComment);

					// Avatar and name are filled only when the reply carries a user; otherwise the
					// layout's defaults remain.
					if (reply.user != null) {
						RemoteImageView icon = (RemoteImageView) v.findViewById(R.id.comment_icon);
						TextView name = (TextView) v.findViewById(R.id.comment_user_name);
						icon.setImageUri(reply.user.avatar, R.drawable.icon_avatar_empty);

						name.setText(reply.user.nickName);
						if (reply.user.isVip) {
							name.setText(StringUtils.appendDrawableToText(reply.user.nickName,
									getResources().getDrawable(R.drawable.vip)));
						} else {
							name.setText(reply.user.nickName);
						}

					}

					ReplyTextView cm = (ReplyTextView) v.findViewById(R.id.comment_content);
					cm.setShowTime(false);
					cm.setShowUserName(false);
					// The link movement method keeps links in the reply clickable, and the text is
					// cut to two lines with an ellipsis.
					cm.setMovementMethod(LinkMovementMethod.getInstance());
					cm.setMaxLines(2);
					cm.setEllipsize(TextUtils.TruncateAt.END);
					cm.setData(reply);

					TextView addr = (TextView) v.findViewById(R.id.comment_address);
					TextView time = (TextView) v.findViewById(R.id.comment_time);
					addr.setText(reply.cityText);
					// The server time in "yyyy-MM-dd HH:mm:ss" is shown in the shorter "MM-dd
					// HH:mm" form.
					time.setText(TimeUtils.format(reply.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

					v.findViewById(R.id.comment_divider).setVisibility(View.GONE);
					v.findViewById(R.id.comment_reply_button).setVisibility(View.GONE);
					v.findViewById(R.id.comment_more_button).setVisibility(View.GONE);

					commentsContainer.addView(v);
					if (i != (comments.size() - 1)) {
						View divder = inflater.inflate(R.layout.article_divder, null);
						commentsContainer.addView(divder,
								new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					}
				}
			}
		}
	}

	private void addOrUpdateCmmInputView() {
		// By id name, the array holds send_btn at 0, cmm_han at 1, cmm_num at 2, han_num at 3,
		// han_num_icon at 4, cmm_num_icon at 5 and num at 6; the handlers rely on these indexes.
		if (cmmInput == null) {
			View enterView = findViewById(R.id.make_comment_layout);
			cmmInput = (EditText) enterView.findViewById(R.id.cmm_input);

			View[] views = new View[] { enterView.findViewById(R.id.send_btn), enterView.findViewById(R.id.cmm_han),
					enterView.findViewById(R.id.cmm_num), enterView.findViewById(R.id.han_num),
					enterView.findViewById(R.id.han_num_icon), enterView.findViewById(R.id.cmm_num_icon),
					enterView.findViewById(R.id.num) };
			cmmInput.setOnFocusChangeListener(onFocus);

			// Unfocused state: the send button and character counter are hidden, cmm_han is shown,
			// and the comment count stays hidden until the counts below are set.
			views[0].setVisibility(View.GONE);
			views[1].setVisibility(View.VISIBLE);
			views[2].setVisibility(View.GONE);
			views[6].setVisibility(View.GONE);

			cmmInput.setTag(views);

			views[0].setOnClickListener(onSubmitCmm);
			views[4].setOnClickListener(onPraise);
			views[5].setOnClickListener(onComment);

			cmmInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Shows the characters left out of 300; for example, 20 typed characters show
					// 280.
					String content = editable.toString();
					((TextView) views[6]).setText(String.valueOf(300 - content.length()));
				}
			});
		}

		final View[] tools = (View[]) cmmInput.getTag();

		// The whole bar is shown only for an article that allows comments.
		if (article != null && article.getIsComment()) {
			findViewById(R.id.make_comment_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.make_comment_layout).setVisibility(View.GONE);
		}

		// Each count is shown only when it is above zero; without stats both are hidden.
		if (article != null && article.getStats() != null) {
			if (article.getStats().getCommentQty() > 0) {
				((TextView) tools[2]).setText(String.valueOf(article.getStats().getCommentQty()));
				tools[2].setVisibility(View.VISIBLE);
			} else {
				tools[2].setVisibility(View.GONE);
			}
			if (article.getStats().getPraiseQty() > 0) {
				((TextView) tools[3]).setText(String.valueOf(article.getStats().getPraiseQty()));
				tools[3].setVisibility(View.VISIBLE);
			} else {
				tools[3].setVisibility(View.GONE);
			}

		} else {
			tools[2].setVisibility(View.GONE);
			tools[3].setVisibility(View.GONE);
		}

		// The icon's tag mirrors the praise state as "true" or "false"; onPraise reads it when no
		// article is loaded.
		if (isPraised) {
			((ImageView) tools[4]).setImageResource(R.drawable.hander);
			tools[4].setTag("true");
		} else {
			((ImageView) tools[4]).setImageResource(R.drawable.no_hander);
			tools[4].setTag("false");
		}
	}

	/**
	 * 关闭软键盘
	 */
	private void hideCMMSoftInputWindow() {
		if (cmmInput != null) {
			// Clearing focus fires onFocus with false, which stores the draft and empties the
			// field.
			cmmInput.clearFocus();
			ViewUtils.hideSoftInputFromWindow(this, cmmInput);
		}
	}

	private View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(final View v, boolean focus) {
			final View[] tools = (View[]) v.getTag();
			// Gaining focus restores this article's draft with the cursor at its end; losing focus
			// saves the text as a draft and clears the field, so nothing typed is lost between
			// focus changes.
			if (focus) {
				String text = getDraft();
				cmmInput.setText(text);
				if (text != null) {
					cmmInput.setSelection(text.length());
				}

				tools[0].setVisibility(View.VISIBLE);
				tools[1].setVisibility(View.GONE);
				tools[6].setVisibility(View.VISIBLE);
			} else {
				storeDraft();
				cmmInput.setText("");
				cmmInput.setHint("添加一条评论");

				tools[0].setVisibility(View.GONE);
				tools[1].setVisibility(View.VISIBLE);
				tools[6].setVisibility(View.GONE);

			}

		}
	};

	private View.OnClickListener onSubmitCmm = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final String content = cmmInput.getText().toString();
			// The empty check uses the untrimmed text; the request sends the trimmed text.
			if (StringUtils.isEmpty(content)) {
				ToastMaster.shortToast(R.string.enter_keyword_not_null);
			} else {
				// Name and avatar are captured before the request so the local copy of the reply
				// shows them.
				final String userName = getUser().getDisplayName();
				final String userAvatar = getUser().getCurrentChild() != null ? getUser().getCurrentChild()
						.getHeadUrl() : null;
				// Closing the keyboard clears focus, which saves the text as a draft and empties
				// the field; success deletes that draft, while a failure leaves it for the next
				// focus.
				hideCMMSoftInputWindow();
				API.commentArticle(ArticleDetailActivity.this, articleId, content.trim(), getUser().getDisplayName(),
						getUser().getCurrentChild() != null ? getUser().getCurrentChild().getHeadUrl() : null,
						new ResponseListener<SubmitArticleCommentResponse>() {

							@Override
							public void onSuccess(SubmitArticleCommentResponse response) {
								ToastMaster.shortToast("评论成功");
								DraftManager.getDefault().delArtCmmDraft(articleId);

								if (comments == null) {
									comments = new ArrayList<Reply>();
								}
								Reply ac = new Reply();
								ac.content = content;
								ac.createTime = TimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
								ac.cityText = MapManager.getDefault().getCurrentLocation() != null ? MapManager
										.getDefault().getCurrentLocation().getPath() : "";

								Reply.User user = new Reply.User();
								user.nickName = userName;
								user.avatar = userAvatar;
								ac.user = user;
								// The new reply goes to the top and the list is capped at three;
								// with three existing replies the list grows to four and index 3
								// is dropped.
								comments.add(0, ac);
								if (comments.size() > 3) {
									comments.remove(3);
								}
								addOrUpdateCommentView();

								// The comment count is raised locally, creating stats if needed,
								// and the bar is refreshed to show it.
								if (article != null) {
									if (article.getStats() == null) {
										article.setStats(new DBStats());
									}
									article.getStats().setCommentQty(article.getStats().getCommentQty() + 1);
								}
								addOrUpdateCmmInputView();

								// After 50 ms for layout, the view scrolls by the web container's
								// height minus the viewport's; for example, 3000 and 1200 give
								// 1800.
								postDelayed(new Runnable() {

									@Override
									public void run() {
										int off = webContainer.getMeasuredHeight() - mScrollView.getHeight();
										mScrollView.smoothScrollTo(0, off);
									}
								}, 50);
							}

							@Override
							public void onError(HError error) {
								super.onError(error);
							}
						});

			}
		}
	};

	private View.OnClickListener onPraise = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The button stays disabled until either callback re-enables it, so repeated taps do
			// not send overlapping requests.
			v.setEnabled(false);
			final View[] tools = (View[]) cmmInput.getTag();
			boolean parais;
			// The target state comes from isPraised once an article is loaded; otherwise it comes
			// from the icon's tag.
			if (article == null) {
				parais = !"true".equals(tools[4].getTag());
			} else {
				parais = !isPraised;
			}

			API.praiseArticle(ArticleDetailActivity.this, articleId, parais,
					new ResponseListener<ArticleCommentListResponse>() {

						@Override
						public void onSuccess(ArticleCommentListResponse response) {
							v.setEnabled(true);
							if (cmmInput != null) {
								isPraised = parais;
								// The shown count is read back as the base, and empty or
								// non-numeric text counts as 0; for example, "5" becomes 4 on
								// unpraise, and 1 becomes 0, which clears and hides the count.
								String praiseNumStr = ((TextView) tools[3]).getText().toString();
								long praiseNum = 0;
								if (!StringUtils.isEmpty(praiseNumStr)) {
									try {
										praiseNum = Long.valueOf(praiseNumStr);
									} catch (NumberFormatException e) {
									}
								}
								if (parais) {
									praiseNum++;
									((ImageView) tools[4]).setImageResource(R.drawable.hander);
									tools[4].setTag("true");
								} else {
									praiseNum--;
									((ImageView) tools[4]).setImageResource(R.drawable.no_hander);
									tools[4].setTag("false");
								}

								if (praiseNum > 0) {
									((TextView) tools[3]).setText(String.valueOf(praiseNum));
									tools[3].setVisibility(View.VISIBLE);
								} else {
									((TextView) tools[3]).setText("");
									tools[3].setVisibility(View.GONE);
								}

							}
						}

						@Override
						public void onError(HError error) {
							super.onError(error);
							v.setEnabled(true);
						}
					});
		}
	};

	private void storeDraft() {
		// Drafts are kept in DraftManager, keyed by article id.
		DraftManager.getDefault().addArtCmmDraft(articleId, cmmInput.getText().toString());
	}

	private String getDraft() {
		return DraftManager.getDefault().getArtCmmDraft(articleId);
	}

	private View.OnTouchListener onCloseSoteInput = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideCMMSoftInputWindow();
			// Returning false lets the touched view still handle the touch, so row clicks keep
			// working.
			return false;
		}
	};

	private Runnable mDelayJumpRunnable = new Runnable() {

		@Override
		public void run() {
			// Opens the comment list only if the activity is not finishing.
			if (!isFinishing()) {
				ArticleCommentsActivity.launch(ArticleDetailActivity.this, (int) articleId);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 12001 triggers API.shareArticle for this article,
		// with no listener.
		if (requestCode == 12001 && resultCode == RESULT_OK) {
			API.shareArticle(ArticleDetailActivity.this, articleId, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean goBack = true;
		// Back steps through the web history first; when there is none, a deep-linked page goes to
		// the main screen, and otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getData() != null) {
			gotoMain();
		} else {
			goBack = super.onKeyDown(keyCode, event);
		}
		return goBack;
	}

	private void gotoSplash() {
		// Finishing removes this activity from the stack after the next screen starts.
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	private void gotoMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	public static void launch(Context context, long id, String title) {
		launch(context, id, null, title, false);
	}

	public static void launch(Context context, long id, String url, String title, boolean isActivity) {
		launch(context, id, null, title, isActivity, false);
	}

	public static void launch(Context context, long id, String url, String title, boolean isActivity, boolean newTask) {
		// Carries the title, ARTICLE_ID, URL and is_activity extras; the NEW_TASK flag is set only
		// when asked for.
		Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra("html_Title", title);
		intent.putExtra(ARTICLE_ID, id);
		intent.putExtra("html_Url", url);
		intent.putExtra("is_activity", isActivity);
		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launch(Context context, final Article art, String title) {
		launch(context, art, title, false);
	}

	public static void launch(Context context, final Article art, String title, boolean delayJump) {
		launch(context, art, title, delayJump, false);
	}

	public static void launchInNewTask(Context context, final Article art, String title) {
		launch(context, art, title, false, true);
	}

	public static void launch(Context context, final Article art, String title, boolean delayJump, boolean newTask) {
		// A null article starts nothing; the share data extras are filled from the article, and
		// DELAY_JUMP is put only when true, so its absence reads as false.
		if (art != null) {
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("html_Url", art.getDetailUrl());
			intent.putExtra("html_Title", title);
			intent.putExtra("html_topic", art.getTitle());
			intent.putExtra("html_Intro", art.getSummary());
			intent.putExtra("html_Share_Image", art.getImgUrl());
			intent.putExtra(ARTICLE, art);
			if (newTask) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (delayJump) {
				intent.putExtra(DELAY_JUMP, delayJump);
			}
			context.startActivity(intent);

		}
	}

	public static void launch(Context context, final DBArticleFavorite art, String title) {
		// A favorite record makes initArticleData mark the article as favorited until the fetch
		// result replaces the state; this variant sets no task flag and no delayed jump.
		if (art != null) {
			Intent intent = new Intent(context, ArticleDetailActivity.class);
			intent.putExtra("html_Url", art.getDetailUrl());
			intent.putExtra("html_Title", title);
			intent.putExtra("html_topic", art.getTitle());
			intent.putExtra("html_Intro", art.getSummary());
			intent.putExtra("html_Share_Image", art.getImgUrl());
			intent.putExtra(ARTICLE_FAVORITE, art);
			context.startActivity(intent);

		}
	}	
}
