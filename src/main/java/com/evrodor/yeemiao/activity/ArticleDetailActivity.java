/*
 * Shows one article screen on top of the web page base class. The article is resolved from one of
 * three kinds of intent extra, then loaded from the detail API. The response decides between a
 * plain web layout and a richer layout that adds related articles, up to a few comments and a
 * comment/praise input bar below the page. Favorite, praise and comment state live in activity
 * fields. The button handlers, network callbacks and the posted runnables all read and update
 * these fields, then redraw the affected views. An optional one-shot "delay jump" opens the full
 * comment list shortly after the first resume.
 */
package com.evrodor.yeemiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.ArticleCommentListResponse;
import com.evrodor.yeemiao.model.api.response.ArticleDetailResponse;
import com.evrodor.yeemiao.model.api.response.SubmitArticleCommentResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.yeemiao.manager.AreaManager;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.vo.Article;
import com.evrodor.yeemiao.vo.ArticleComment;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ActionButton;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows and headers are inflated with a null parent, which InflateParams flags. Touch listeners
 * that only hide the keyboard and return false are what ClickableViewAccessibility flags.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class ArticleDetailActivity extends WebActivity {

    // Extra key for a serialized Article. It is consulted only when ARTICLE_ID is absent.
    public static final String ARTICLE = "Article";
    // Extra key for a bare long id. It takes priority over both serialized extras in
    // initArticleData.
    public static final String ARTICLE_ID = "Article_ID";
    // Used both as an intent extra and as a saved-state key. On recreation the saved value wins
    // over the intent.
    public static final String DELAY_JUMP = "Delay_Jump";
    // Extra key for a serialized DBArticleFavorite. Opening from it marks the article as already
    // favorited.
    public static final String ARTICLE_FAVORITE = "Article_Favorite";

    // Created during field initialization on the thread that builds the activity, so posted
    // runnables run on that thread's looper and may touch views.
    Handler handler = new Handler();

    // Parent of the web view in the article layout. Its measured height drives the scroll after a
    // comment is posted.
    ViewGroup webContainer;
    ScrollView mScrollView;

    // Stays 0 when no known extra is present, and the detail request is then made with 0.
    long articleId;
    String articleImgUrl;
    String articleUrl;
    // Set only from a successful detail response. Many paths treat null as "no article data" and
    // fall back to the web-only view or the tag-based praise state.
    Article article;
    List<Article> relateds;
    // At most three newest entries are kept after a local submit, provided the list held no more
    // than three beforehand.
    List<ArticleComment> comments;

    EditText cmmInput;

    EmptyView mEmptyView;
    private boolean delayJump;

    protected ActionButton mFavoriteBtn;

    // Seeded from the launching extra, then replaced by the server's value once the detail
    // response arrives.
    public boolean isFavorited = false;
    // The server's praise flag. Toggled locally only after a praise request succeeds.
    public boolean isPraised = false;

    private ViewGroup relatedsContainer;
    private ViewGroup commentsContainer;
    // Header views are kept in fields so the keyboard-closing touch listener can be attached to
    // them.
    private View relLabel;
    private View cmmLabel;


    // Initial content layout handed to the base class. showWebOnly or showArticleUI later replace
    // the content view once the detail response arrives.
    @Override
    protected int getWebContentLayout() {
        return R.layout.activity_article_detail;
    }

    // Kept so showWebOnly and showArticleUI, which run from the network callback, can pass the
    // same bundle to the base initUI.
    private Bundle savedInstanceState;
    AreaManager pManager = null;

    // The manager is fetched after super.onCreate. It is read only when a comment is submitted, to
    // map the current child's region to an area.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        pManager = AreaManager.getInstance();
    }

    // Consumes the delay-jump flag on the first resume only. Clearing it first means later
    // resumes, and the state saved afterward, no longer reopen the comment list. Removing pending
    // callbacks avoids stacking two launches.
    @Override
    protected void onResume() {
        super.onResume();
        if (delayJump) {
            delayJump = false;
            handler.removeCallbacks(mDelayJumpRunnable);
            handler.postDelayed(mDelayJumpRunnable, 250L);
        }
    }

    // Persists the flag so a recreated activity that has not yet resumed still performs the jump,
    // while one that already jumped saves false.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DELAY_JUMP, delayJump);
    }

    // Does not call the base initUI here. The base UI is built later in showWebOnly or
    // showArticleUI, after the layout choice is known. The empty view's refresh button reruns the
    // whole extra-parsing and loading sequence.
    @Override
    protected void initUI(final Bundle savedInstanceState) {
        setTitle(mTitle);
        mEmptyView = (EmptyView) findViewById(R.id.a_empty_view);
        mEmptyView.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initArticleData(savedInstanceState);
            }
        });
        initArticleData(savedInstanceState);
    }

    // Replaces the content view, so the base UI must be rebuilt and the favorite button re-added
    // to the new action bar. No comment input bar is wired in this mode.
    final void showWebOnly() {
        setContentView(R.layout.web_layout);
        super.initUI(savedInstanceState);
        addFavoriteBtn();
    }

    // Replaces the content view with the scrolling article layout and looks up the containers that
    // the bottom-view builders fill. Touching the web view closes the comment keyboard.
    final void showArticleUI() {
        setContentView(R.layout.web_article_layout);
        super.initUI(savedInstanceState);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        webContainer = (ViewGroup) findViewById(R.id.webview_container);
        relatedsContainer = (ViewGroup) findViewById(R.id.relateds_container);
        commentsContainer = (ViewGroup) findViewById(R.id.comments_container);
        // Returns false from the listener, so the web view still receives the touch for scrolling
        // and links.
        mWebView.setOnTouchListener(onCloseSoteInput);
        // The new layout has its own input box, so it is looked up and wired again.
        cmmInput = null;
        addFavoriteBtn();
        addOrUpdateCmmInputView();
    }

    // Resolves the id with precedence ARTICLE_ID, then ARTICLE, then ARTICLE_FAVORITE. A
    // serialized extra that is present but null ends the activity before any request. The id-only
    // path leaves the image URL, detail URL and favorite flag unset until the response fills what
    // it can.
    protected void initArticleData(Bundle savedInstanceState) {
        if (getIntent().hasExtra(ArticleDetailActivity.ARTICLE_ID)) {
            articleId = getIntent().getLongExtra(ArticleDetailActivity.ARTICLE_ID, -1);
        } else {
            if (getIntent().hasExtra(ArticleDetailActivity.ARTICLE)) {
                Article a = (Article) getIntent().getSerializableExtra(ArticleDetailActivity.ARTICLE);
                if (a == null) {
                    finish();
                    return;
                }
                articleId = a.getId();
                articleImgUrl = a.getImgUrl();
                articleUrl = a.getDetailUrl();
                isFavorited = a.isFavorite();
            } else if (getIntent().hasExtra(ArticleDetailActivity.ARTICLE_FAVORITE)) {
                DBArticleFavorite a = (DBArticleFavorite) getIntent().getSerializableExtra(ArticleDetailActivity.ARTICLE_FAVORITE);
                if (a == null) {
                    finish();
                    return;
                }
                articleId = a.getArticleId();
                articleImgUrl = a.getImgUrl();
                articleUrl = a.getDetailUrl();
                isFavorited = true;
            }

        }
        // A saved bundle means recreation. Its flag (possibly already consumed) overrides the
        // intent's original request.
        if (savedInstanceState != null) {
            delayJump = savedInstanceState.getBoolean(DELAY_JUMP);
        } else {
            if (getIntent().hasExtra(DELAY_JUMP)) {
                delayJump = getIntent().getBooleanExtra(DELAY_JUMP, false);
            }
        }
        loadArticleDetail(articleId);
    }

    // Each tap asks for the opposite of the current isFavorited. The field and icon change only
    // when the favorite listener reports the result. This means a failed toggle leaves the icon as
    // it was.
    protected void addFavoriteBtn() {
        mFavoriteBtn = addRightButton(new ActionBarHost.ActionBarButton(R.drawable.favorite_default, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article.favorite(ArticleDetailActivity.this, articleId,
                        !isFavorited, mTitle, webShareIntroduce, articleImgUrl,
                        articleUrl, new Article.FavoriteListener() {
                            @Override
                            public void onResult(boolean favorite) {
                                isFavorited = favorite;
                                updateFavoriteView();
                            }
                        });
            }
        }));
        // Paints the initial icon from whatever isFavorited holds at this moment, which is the
        // server value when called from the response path.
        updateFavoriteView();
    }

    // Two boolean flags are sent with the id. Their meaning is defined by ApiRequests.
    protected void loadArticleDetail(long articleId) {
        ApiRequests.getArticleDetail(this, articleId, true, true,
                new ApiCallback<ArticleDetailResponse>() {

                    @Override
                    public void onSuccess(
                            ArticleDetailResponse response) {
                        // A non-null result overwrites the article, the share fields, the related
                        // list, the comment list and both flags in one pass. The layout chosen
                        // afterwards then reads consistent state.
                        ArticleDetailResponse.Result result = response
                                .getData();
                        if (result != null) {
                            article = result.article;
                            if (article != null) {
                                articleImgUrl = article.getImgUrl();
                                webTopic = article.getTitle();
                                webShareIntroduce = article.getSummary();
                                webShareImage = article.getImgUrl();
                            }
                            relateds = result.relateds;
                            comments = result.comments;
                            isFavorited = result.isFavorited;
                            isPraised = result.isPraised;

                            // The category name replaces the launching title only when it is
                            // non-empty.
                            if (!StringUtils.isEmpty(result.categoryName)) {
                                setTitle(result.categoryName);
                            }
                            // A missing article, or one with comments disabled, gets the plain web
                            // layout. Otherwise the article layout is shown, and its bottom views
                            // are built 200 ms later by mDelayRunnable.
                            if (article == null || !article.getIsComment()) {
                                showWebOnly();
                            } else {
                                showArticleUI();
                                handler.removeCallbacks(mDelayRunnable);
                                handler.postDelayed(mDelayRunnable, 200L);
                            }
                        } else {
                            // With no result, the empty view appears only when no web URL was
                            // supplied. A launch carrying a URL still shows its page.
                            if (TextUtils.isEmpty(webUrl)) {
                                mEmptyView.showEmpty();
                            }
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        // Any request error shows the empty view, whose refresh button restarts
                        // from initArticleData.
                        mEmptyView.showEmpty();
                    }
                });
    }

    // A web retry also refetches the article data and clears the related and comment rows. They
    // are rebuilt only if the new response takes the article-layout path.
    @Override
    protected void onWebPageRetry() {
        super.onWebPageRetry();
        loadArticleDetail(articleId);
        removeWebBottomView();
    }

    @Override
    protected void onWebPageFinish(boolean success) {
        super.onWebPageFinish(success);
    }

    // Posted after showArticleUI so the bottom views are filled once the new layout has been set
    // up. The callback is removed before each post, so only the latest one runs.
    Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            addWebBottomView();
        }
    };

    // Skips work if the activity is closing by the time the delayed post runs. Needs a loaded
    // article, so a null article leaves the bottom area empty.
    final void addWebBottomView() {
        if (isFinishing()) {
            return;
        }
        if (article != null) {
            addOrUpdateRelatedView();
            addOrUpdateCommentView();
            addOrUpdateCmmInputView();
        }
    }

    // Safe to call before the button exists. It becomes a no-op until addFavoriteBtn has run.
    final void updateFavoriteView() {
        if (mFavoriteBtn != null) {
            if (isFavorited) {
                mFavoriteBtn.setImageResource(R.drawable.favorite_hover);
            } else {
                mFavoriteBtn.setImageResource(R.drawable.favorite_default);
            }
        }
    }

    // Rebuilds the section from scratch each call, so repeated calls never duplicate rows. An
    // empty or null list leaves the container empty with no header.
    private void addOrUpdateRelatedView() {
        if (relatedsContainer == null) {
            return;
        }

        relatedsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        if (relateds != null && relateds.size() > 0) {
            relLabel = inflater.inflate(R.layout.article_relation_title,
                    null);
            relatedsContainer.addView(relLabel);
            relLabel.setOnTouchListener(onCloseSoteInput);
            // Dividers go only between rows. For three related articles the container ends up
            // holding a header, three rows and two 1-px dividers, six children in all.
            for (int i = 0, size = relateds.size(); i < size; i++) {
                Article r = relateds.get(i);
                View c = inflater.inflate(R.layout.article_relation_art, null);
                // The Article is stored as the row's tag, and onArticle reads it back to open that
                // article.
                c.setTag(r);
                c.setOnTouchListener(onCloseSoteInput);
                c.setOnClickListener(onArticle);
                TextView artName = (TextView) c.findViewById(R.id.art_name);
                artName.setText(r.getTitle());
                relatedsContainer.addView(c);
                if (i != relateds.size() - 1) {
                    c = inflater.inflate(R.layout.article_divder, null);
                    relatedsContainer.addView(c, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
        }
    }

    // Same rebuild-from-scratch pattern as the related section, applied to the comment list.
    // Tapping any comment row opens the full comment list rather than acting on that comment.
    final void addOrUpdateCommentView() {
        if (commentsContainer == null) {
            return;
        }
        commentsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        if (comments != null && comments.size() > 0) {
            cmmLabel = inflater.inflate(R.layout.article_cmm_title, null);
            commentsContainer.addView(cmmLabel);
            cmmLabel.setOnTouchListener(onCloseSoteInput);
            for (int i = 0; i < comments.size(); i++) {
                ArticleComment r = comments.get(i);
                View c = inflater.inflate(R.layout.article_cmm, null);
                c.setTag(r);
                c.setOnTouchListener(onCloseSoteInput);
                c.setOnClickListener(onComment);
                // A comment with no user leaves the avatar, name and VIP badge as the inflated
                // layout defines them.
                if (r.user != null) {
                    RemoteImageView babyIcon = (RemoteImageView) c
                            .findViewById(R.id.baby_icon);
                    babyIcon.setPostProcessor(new ImagePostProcessor());
                    TextView name = (TextView) c.findViewById(R.id.name);
                    View vipIcon = c.findViewById(R.id.iv_vip);
                    babyIcon.setImageUri(r.user.avatar);
                    name.setText(r.user.nickName);
                    vipIcon.setVisibility(r.user.isVip ? View.VISIBLE
                            : View.GONE);
                }

                TextView comment = (TextView) c.findViewById(R.id.comment);
                // Link movement lets spans produced by toFaceText respond to taps. The text is
                // capped at two lines with a trailing ellipsis.
                comment.setMovementMethod(LinkMovementMethod.getInstance());
                comment.setMaxLines(2);
                comment.setEllipsize(TextUtils.TruncateAt.END);
                // A reply is prefixed with the replied-to user's nickname in the "@… name:
                // content" form before the face conversion.
                if (r.feedUser != null) {
                    comment.setText(StringUtils.toFaceText(this,
                            String.format("@回复 %1$s: %2$s", r.feedUser.nickName, r.content)));
                } else {
                    comment.setText(StringUtils.toFaceText(this, r.content));
                }

                // Shows the city (blank when absent) followed by the creation time, reformatted
                // from a full timestamp down to month-day and hour:minute.
                TextView tv = (TextView) c.findViewById(R.id.addr);
                tv.setText(String.format("%s %s",
                        r.cityText == null ? "" : r.cityText,
                        DateUtils.convert(r.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm")));

                // The row layout's divider and tool button are hidden in this compact list.
                // Dividers are instead added between rows by the loop.
                View v = c.findViewById(R.id.divider);
                v.setVisibility(View.GONE);
                v = c.findViewById(R.id.toolBtn);
                v.setVisibility(View.GONE);
                commentsContainer.addView(c);
                if (i != comments.size() - 1) {
                    c = inflater.inflate(R.layout.article_divder, null);
                    commentsContainer.addView(c, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }
        }
    }


    // The first call after a layout change looks up the input bar's seven views once and stores
    // the array as the input's tag. Every call then refreshes the bar's visibility, counts and
    // praise icon from the current fields. Throws if the current layout has no comment input
    // layout, which is why it runs only in the article layout.
    final void addOrUpdateCmmInputView() {
        // 评论输入框
        if (cmmInput == null) {
            View cmmLayout = findViewById(R.id.make_comment_layout);
            cmmInput = (EditText) cmmLayout.findViewById(R.id.cmm_input);
            // Index map used by every handler: 0 send button, 1 the view shown while collapsed, 2
            // comment count, 3 praise count, 4 praise icon, 5 comment icon, 6 characters-left
            // counter.
            final View[] views = new View[7];
            views[0] = cmmLayout.findViewById(R.id.send_btn);
            views[1] = cmmLayout.findViewById(R.id.cmm_han);
            views[2] = cmmLayout.findViewById(R.id.cmm_num);
            views[3] = cmmLayout.findViewById(R.id.han_num);
            views[4] = cmmLayout.findViewById(R.id.han_num_icon);
            views[5] = cmmLayout.findViewById(R.id.cmm_num_icon);
            views[6] = cmmLayout.findViewById(R.id.num);
            cmmInput.setOnFocusChangeListener(onFocus);

            // Collapsed state: send button and characters-left counter hidden, the collapsed-state
            // view shown. onFocus switches between this and the expanded state.
            views[0].setVisibility(View.GONE);
            views[1].setVisibility(View.VISIBLE);
            views[2].setVisibility(View.GONE);
            views[6].setVisibility(View.GONE);
            // Storing the array on the input lets onFocus, which only receives the EditText, and
            // onPraise reach the sibling views.
            cmmInput.setTag(views);

            views[0].setOnClickListener(onSubmitCmm);
            views[4].setOnClickListener(onPraise);
            views[5].setOnClickListener(onComment);

            cmmInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                // Shows 300 minus the current length. After 12 typed characters the counter reads
                // 288.
                @Override
                public void afterTextChanged(Editable s) {
                    ((TextView) views[6]).setText(String
                            .valueOf(300 - s.toString().length()));
                }
            });
        }

        // The whole bar follows the article's comment switch, independently of which layout was
        // chosen.
        View[] views = (View[]) cmmInput.getTag();
        if (article != null && article.getIsComment()) {
            findViewById(R.id.make_comment_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.make_comment_layout).setVisibility(View.GONE);
        }

        // Counts are shown only when positive. A missing stats object hides both counts.
        if (article != null && article.getStats() != null) {
            if (article.getStats().getCommentQty() > 0) {
                ((TextView) views[2]).setText(String.valueOf(article.getStats()
                        .getCommentQty()));
                ((TextView) views[2]).setVisibility(View.VISIBLE);
            } else {
                ((TextView) views[2]).setVisibility(View.GONE);
            }
            if (article.getStats().getPraiseQty() > 0) {
                ((TextView) views[3]).setText(String.valueOf(article.getStats()
                        .getPraiseQty()));
                ((TextView) views[3]).setVisibility(View.VISIBLE);
            } else {
                ((TextView) views[3]).setVisibility(View.GONE);
            }
        } else {
            ((TextView) views[2]).setVisibility(View.GONE);
            ((TextView) views[3]).setVisibility(View.GONE);
        }
        // The icon's string tag mirrors the praise state. onPraise falls back to this tag when no
        // article is loaded.
        if (isPraised) {
            ((ImageView) views[4]).setImageResource(R.drawable.hander);
            ((ImageView) views[4]).setTag("true");
        } else {
            ((ImageView) views[4]).setImageResource(R.drawable.no_hander);
            ((ImageView) views[4]).setTag("false");
        }
    }

    // Null checks cover the web-only layout, where the containers are never looked up.
    private void removeWebBottomView() {
        if (relatedsContainer != null) {
            relatedsContainer.removeAllViews();
        }
        if (commentsContainer != null) {
            commentsContainer.removeAllViews();
        }
    }

    // Shared by the comment rows and the comment icon in the input bar. The long id is narrowed to
    // int for the launch.
    private View.OnClickListener onComment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArticleCommentsActivity.launch(ArticleDetailActivity.this,
                    (int) articleId);
        }
    };

    // Opens a new detail screen for the tapped related row, reusing this screen's title.
    private View.OnClickListener onArticle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Article article = (Article) v.getTag();
            launch(ArticleDetailActivity.this, article, mTitle);
        }
    };

    // Rejects empty input with a toast. Otherwise it clears the box and closes the keyboard before
    // the request, so the typed text survives only in the captured content string.
    private View.OnClickListener onSubmitCmm = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String content = cmmInput.getText().toString();
            if (StringUtils.isEmpty(content)) {
                ToastUtils.show(R.string.enter_keyword_not_null);
            } else {
                cmmInput.setText("");
                hideCMMSoftInputWindow();
                // The region id and city path come from the current child's area. Both stay null
                // if there is no current child or the manager finds no area.
                DBArea area = null;
                if(mUser.getCurrentChild() != null){
                    area = pManager.getArea(mUser.getCurrentChild().getRegionId());
                }
                final Long regionId = area == null ? null : area.getId();
                final String cityText = area == null ? null:area.getPath();
                final String nickname = mUser.getDisplayName();
                final String avatar = mUser.getCurrentChild() == null?null:mUser.getCurrentChild().getHeadUrl();
                ApiRequests.submitArticleComment(ArticleDetailActivity.this, articleId,
                        content, regionId,cityText,
                        nickname,avatar,
                        new ApiCallback<SubmitArticleCommentResponse>() {

                            // The new comment is built locally from the submitted values instead
                            // of being reloaded, so it appears immediately with the current time.
                            @Override
                            public void onSuccess(
                                    SubmitArticleCommentResponse response) {
                                ToastUtils.show("评论成功");
                                if (comments == null) {
                                    comments = new ArrayList<ArticleComment>();
                                }
                                ArticleComment comment = new ArticleComment();
                                comment.content = content;
                                comment.createTime = DateUtils.format(new Date(),"yyyy-MM-dd HH:mm:ss");
                                comment.cityText = cityText;
                                comment.user = new ArticleComment.User();
                                comment.user.nickName = nickname;
                                comment.user.avatar = avatar;
                                // Newest first. For example, three shown comments become four, and
                                // removing index 3 drops the oldest, so three remain.
                                comments.add(0, comment);
                                if (comments.size() > 3) {
                                    comments.remove(3);
                                }
                                addOrUpdateCommentView();
                                // Bumps the local comment count, creating an empty stats object
                                // first if needed, so the refreshed input bar shows the new total.
                                if (article != null) {
                                    if (article.getStats() == null) {
                                        article.setStats(new DBStats());
                                    }
                                    article.getStats().setCommentQty(
                                            article.getStats().getCommentQty() + 1);
                                }
                                addOrUpdateCmmInputView();
                                // Posted with a short delay so the rebuilt comment rows can be
                                // laid out before measuring. It scrolls so the web container's
                                // bottom meets the viewport's bottom. A 3000 px container in an
                                // 800 px scroll view scrolls to 2200.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        int offset = webContainer
                                                .getMeasuredHeight()
                                                - mScrollView.getHeight();
                                        mScrollView.smoothScrollTo(0,
                                                offset);
                                    }
                                }, 50L);
                            }

                            @Override
                            public void onError(ApiError error) {
                                super.onError(error);
                            }
                        });
            }
        }
    };

    // The icon is disabled until the request finishes, which blocks duplicate toggles. Both the
    // success and error paths re-enable it.
    private View.OnClickListener onPraise = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            v.setEnabled(false);
            final View[] views = (View[]) cmmInput.getTag();

            final boolean praise;
            // With a loaded article the field decides the new state. Without one, the icon's
            // "true"/"false" tag does.
            if (article == null) {
                praise = !"true".equals(views[4].getTag());
            } else {
                praise = !isPraised;
            }

            ApiRequests.praiseArticle(ArticleDetailActivity.this, articleId,
                    praise, new ApiCallback<ArticleCommentListResponse>() {

                        @Override
                        public void onSuccess(
                                ArticleCommentListResponse response) {
                            v.setEnabled(true);
                            // Bails out if the input bar was never wired, because the views array
                            // would then be unusable.
                            if (cmmInput == null) {
                                return;
                            }
                            isPraised = praise;
                            // The new praise count is derived from the displayed text rather than
                            // the article stats. Empty or unparsable text counts as 0, so "5" plus
                            // a praise gives 6, and "1" minus one gives 0, which hides the count.
                            String hanStr = ((TextView) views[3]).getText()
                                    .toString();
                            long hanNum = 0;
                            if (!StringUtils.isEmpty(hanStr)) {
                                try {
                                    hanNum = Long.valueOf(hanStr);
                                } catch (NumberFormatException e) {
                                }
                            }
                            if (praise) {
                                hanNum++;
                                ((ImageView) views[4]).setImageResource(R.drawable.hander);
                                ((ImageView) views[4]).setTag("true");
                            } else {
                                hanNum--;
                                ((ImageView) views[4]).setImageResource(R.drawable.no_hander);
                                ((ImageView) views[4]).setTag("false");
                            }
                            if (hanNum > 0) {
                                ((TextView) views[3]).setText(String
                                        .valueOf(hanNum));
                                ((TextView) views[3])
                                        .setVisibility(View.VISIBLE);
                            } else {
                                ((TextView) views[3]).setText("");
                                ((TextView) views[3]).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            // On failure the praise state and icon are left unchanged.
                            super.onError(error);
                            v.setEnabled(true);

                        }
                    });
        }
    };

    // Returns false so the touched view still handles its own scrolling and clicks after the
    // keyboard closes.
    private View.OnTouchListener onCloseSoteInput = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideCMMSoftInputWindow();
            return false;
        }
    };

    // Attached only to the comment input, so the view's tag is always the views array. Focus
    // expands the bar into send mode, and losing focus collapses it.
    private View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View[] views = (View[]) v.getTag();
            if (hasFocus) {
                views[0].setVisibility(View.VISIBLE);
                views[1].setVisibility(View.GONE);
                views[6].setVisibility(View.VISIBLE);
            } else {
                views[0].setVisibility(View.GONE);
                views[1].setVisibility(View.VISIBLE);
                views[6].setVisibility(View.GONE);
            }
        }
    };

    // Clearing focus first triggers onFocus, which collapses the bar. The keyboard is then hidden
    // using the input's window token. This is a no-op before the input is wired.
    final void hideCMMSoftInputWindow() {
        if (cmmInput != null) {
            cmmInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(cmmInput.getWindowToken(), 0);
        }
    }

    // Run from onResume after 250 ms. It is skipped if the activity has started finishing in the
    // meantime.
    private Runnable mDelayJumpRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()) {
                ArticleCommentsActivity.launch(ArticleDetailActivity.this, (int) articleId);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK triggers a stats refresh. No callback is passed,
        // so nothing on this screen is redrawn from the result.
        if (requestCode == 10000
                && resultCode == RESULT_OK) {
            ApiRequests.refreshArticleStats(this, articleId, null);
        }
    }

    // Id-only launch with no URL or serialized article. Page content and the favorite state depend
    // entirely on the detail response.
    public static void launch(final Context context, long articleId,
                              String title) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("html_Title", title);
        intent.putExtra(ARTICLE_ID, articleId);
        context.startActivity(intent);
    }

    // Like the id-only launch, but also passes a page URL, so the page can show even when the
    // detail result is empty, plus an "is_activity" flag.
    public static void launch(final Context context, long articleId,
                              String url, String title, boolean isAcitvity) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("html_Title", title);
        intent.putExtra(ARTICLE_ID, articleId);
        intent.putExtra("html_Url", url);
        intent.putExtra("is_activity", isAcitvity);
        context.startActivity(intent);
    }

    // Shorthand for the Article launch without the delayed jump to comments.
    public static void launch(final Context context, final Article article,
                              String title) {
        launch(context, article, title, false);
    }

    // Does nothing for a null article. The serialized Article supplies the id, image, URL and
    // initial favorite flag, and the share topic, intro and image extras are filled from it.
    public static void launch(final Context context, final Article article,
                              String title, boolean delayJump) {
        if (article != null) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("html_Url", article.getDetailUrl());
            intent.putExtra("html_Title", title);
            intent.putExtra("html_topic", article.getTitle());
            intent.putExtra("html_Intro", article.getSummary());
            intent.putExtra("html_Share_Image",
                    article.getImgUrl());
            intent.putExtra(ArticleDetailActivity.DELAY_JUMP, delayJump);
            intent.putExtra(ArticleDetailActivity.ARTICLE, article);
            context.startActivity(intent);
        }
    }

    // Same extras as the Article launch minus the delay-jump flag. FLAG_ACTIVITY_NEW_TASK lets it
    // start from a context that is not an activity.
    public static void launchInNewTask(final Context context, final Article article,
                                       String title) {
        if (article != null) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("html_Url", article.getDetailUrl());
            intent.putExtra("html_Title", title);
            intent.putExtra("html_topic", article.getTitle());
            intent.putExtra("html_Intro", article.getSummary());
            intent.putExtra("html_Share_Image",
                    article.getImgUrl());
            intent.putExtra(ArticleDetailActivity.ARTICLE, article);
            context.startActivity(intent);
        }
    }

    // Launch from a saved favorite. Its extra makes initArticleData start with isFavorited set to
    // true.
    public static void launch(final Context context,
                              final DBArticleFavorite article, String title) {
        if (article != null) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("html_Url", article.getDetailUrl());
            intent.putExtra("html_Title", title);
            intent.putExtra("html_topic", article.getTitle());
            intent.putExtra("html_Intro", article.getSummary());
            intent.putExtra("html_Share_Image",
                    article.getImgUrl());
            intent.putExtra(ArticleDetailActivity.ARTICLE_FAVORITE, article);
            context.startActivity(intent);
        }
    }

}
