/*
 * Shows one article as a web page, with footer views appended below it: related articles, one
 * advert, a short comment list and a link to all comments. A bottom bar lets the user comment,
 * praise and favorite the article. initWebView checks login and reads the article id, then
 * loadArticle fetches the details. Its success callback fills the shared article, flags and list,
 * then builds the related footers, the bottom bar, the comments and the advert. Comment deletion
 * and comment praise changes return as EventBus messages, which reload or patch the comment
 * footers. The emoji keyboard's tag decides whether input replies to a comment or comments on the
 * article, and which draft slot is used.
 */
package com.evrodor.module.mother.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.FooterWebView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultArticleDetail;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.event.BusinessMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.route.SplashRouter;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.module.base.ui.ReplyAdapter.OnCommentClickListener;
import com.evrodor.module.base.ui.ReplyAdapter.OnPraiseClickListener;
import com.evrodor.module.base.ui.ReplyAdapter.OnReplyActionListener;
import com.evrodor.module.base.ui.ReplyAdapter.ReplyViewHolder;
import com.evrodor.module.mother.ui.feed.ReplyAdapter;
import com.evrodor.module.mother.ui.widget.ArticleFavoriteView;
import com.evrodor.module.mother.ui.widget.ArticleView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered under this route path so routers can open it. The InflateParams suppression covers
 * the footer layouts, which are inflated with a null parent.
 */
@Route(path = "/mother/activity/detail")
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class ArticleDetailActivity extends WebActivity
        implements View.OnClickListener, EmojiKeyBoard.EmojiKeyBoardListener {

    // Input panel shared by article comments and comment replies. Its view tag holds the Reply
    // being answered, or null for a plain comment on the article.
    private EmojiKeyBoard emojiKeyBoard;
    // Footer group tags. FooterWebView adds and removes footers by tag, and footerListener
    // dispatches scroll and tap callbacks by comparing against these constants.
    private static final String TAG_RELATE_ARTICLE = "tag_relate_article";
    private static final String TAG_ADVERT_SPACE = "tag_advert_space";
    private static final String TAG_RELATE_COMMENT = "tag_relate_comment";
    private static final String TAG_MORE = "tag_more";
    // Set from the intent before loadArticle runs. It is -1 when a URI has no last segment or the
    // id extra falls back to its default, and it stays 0 when neither a URI nor the extra is
    // present. addReadPoint skips -1.
    private long articleId;
    // Filled only by loadArticle's success callback. The bottom bar, comment footers and count
    // methods read its stats, so they run from that callback or later.
    private Article article;
    private TextView commentCountView;
    private ArticleFavoriteView favoriteView;
    private ArticleFavoriteView praiseView;

    // Starts from the repository's local favorite record in readIntentArticleId, is then
    // overwritten by the server value, and later changes only when a favorite request succeeds.
    public boolean isFavorited = false;
    // Taken from the server response, then flipped only inside togglePraise's success callback, so
    // a failed request leaves the old state.
    public boolean isPraised = false;
    // True when the article's comment flag equals 1. When false, the send and comment containers
    // are hidden, comments are not loaded, and comment taps do not open the keyboard.
    private boolean isCommentEnabled;
    private List<Article> relatedArticles;
    // Created once by initCommentAdapter. Here it only creates and binds holders whose views
    // become footers.
    private ReplyAdapter commentAdapter;
    // Holders of the comment footers currently shown, in list order. showComments clears and
    // refills it. The delete and praise handlers find a comment's view by comparing the event's
    // Reply with each itemView tag.
    private final List<RecyclerView.ViewHolder> commentHolders = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.ab;
    }

    @Override
    protected void initWebView(Bundle savedInstanceState) {
        // A logged-out user leaves before any view lookup, footer setup or EventBus registration
        // happens.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        super.initWebView(savedInstanceState);
        setTitle(title);
        getTitleHelper().setPath((CharSequence) getString(R.string.lk));
        initEmojiKeyBoard();

        // Must be found before readIntentArticleId starts the load, because the load callbacks add
        // footers to it.
        footerWebView = findViewById(R.id.aay);

        // The empty layout stays up until the load callback. On failure it switches to an error
        // status with a message.
        emptyView.showEmptyLayout();
        readIntentArticleId();
        // Paired with the unregister in onDestroy, so comment delete and praise messages reach
        // onEventMainThread while the page lives.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Looks the keyboard up only once. It starts hidden and disabled; later, the send container or
    // a comment tap brings it up through resetState.
    private void initEmojiKeyBoard() {

        if (emojiKeyBoard == null) {
            emojiKeyBoard = findViewById(R.id.mm);
            emojiKeyBoard.setHint(R.string.nt);
            emojiKeyBoard.setOnEmojiKeyBoardListener(this);
            emojiKeyBoard.setVisibility(View.GONE);
            emojiKeyBoard.setEnabled(false);
        }
    }

    // A URI takes priority over the "id" extra. Its last path segment must parse as a long;
    // otherwise the splash screen opens and this activity finishes without loading. Example: a
    // path ending in "1024" gives id 1024, while one ending in "abc" goes to the splash screen.
    protected void readIntentArticleId() {
        Uri data = getIntent().getData();
        if (data != null) {
            String entreName = data.getLastPathSegment();
            try {
                articleId = (entreName != null) ? Long.parseLong(entreName) : -1L;
            } catch (Exception e) {
                SplashRouter.openSplash(this);
                finish();
                return;
            }
            // Pages opened from a URI get a fixed path, replacing the one set in initWebView.
            getTitleHelper().setPath("\u5916\u90e8");
        } else {
            if (getIntent().hasExtra("id")) {
                articleId = getIntent().getLongExtra("id", -1L);
            }
        }
        // The click event is sent before the network load, with whatever id was read, including -1
        // or 0.
        trackArticleEvent("momlesson_aticle_click");
        // Seeds the favorite flag from local storage so it has a value before the server response
        // replaces it.
        isFavorited = ArticleRepository.getInstance().isFavorite(articleId);

        loadArticle(articleId);
    }


    // Fetches the article detail. With data, it fills the share fields and loads the detail URL.
    // It then builds the footers and bottom bar in a fixed order: related articles and the bar
    // synchronously, then comments (only when enabled) and the advert through their own callbacks.
    // Null data shows a load error instead.
    protected void loadArticle(long id) {
        ArticleApi.getArticleDetail(this, id, true, true,
                new TypedApiCallback<ResultArticleDetail>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultArticleDetail> response) {
                        ResultArticleDetail resultArticleDetail = response.getData();
                        if (resultArticleDetail != null) {
                            article = resultArticleDetail.article;
                            // Missing stats become an empty DBStats, so the favorite and praise
                            // binders and the count updates can read stats without further checks.
                            if (article.getStats() == null) {
                                article.setStats(new DBStats());
                            }
                            // topic, intro and shareImage are inherited fields used when the page
                            // is shared.
                            topic = article.getTitle();
                            intro = article.getSummary();
                            shareImage = article.getImgUrl();
                            loadUrl(article.getDetailUrl());

                            // These server values replace the local favorite flag seeded in
                            // readIntentArticleId.
                            relatedArticles = resultArticleDetail.relateds;
                            isPraised = resultArticleDetail.isPraised;
                            isFavorited = resultArticleDetail.isFavorited;
                            isCommentEnabled = article.getIsComment() == 1;

                            showRelatedArticles();
                            initBottomBar();
                            if (isCommentEnabled) {
                                loadComments();
                            }

                            // The advert is keyed by this article's id. A failure is ignored,
                            // which just leaves no advert footer.
                            AdvertisementManager.getInstance().loadChildAdvertisements(articleId, new ResultCallback<List<Advertisement>>() {
                                @Override
                                public void onSuccess(int what, List<Advertisement> data, boolean isCache) {
                                    showAdvert(data);
                                }

                                @Override
                                public void onFail(int what, String errorMsg) {
                                }
                            });
                            // Awards the read point only after details arrive, so a failed load
                            // earns nothing.
                            addReadPoint();
                        } else {
                            emptyView.setErrorStatus(getResources().getString(R.string.oi));
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                        // Skips touching the empty view of an activity that is already closing.
                        if (isFinishing()) {
                            return;
                        }
                        emptyView.setErrorStatus(exception.getDetail());
                    }
                });
    }

    // Adds a read point of event type 0 carrying the article id. The -1 id set for a URI with no
    // last segment is skipped.
    private void addReadPoint() {
        if (articleId != -1) {
            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("articleId", articleId);
            PointRepository.getInstance().addPoint(0, objectMap);
        }
    }

    // Reloads the comment footers. Afterwards it redraws the comment count and both reaction views
    // without animation. It runs after the detail load, after each successful comment or reply,
    // and on a deletion event. On error nothing changes, so the previous footers stay.
    private void loadComments() {
        ArticleApi.getArticleComments(this, articleId, null,
                3, new TypedApiCallback<ResultCommentList>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultCommentList> response) {
                        ResultCommentList resultCommentList = response.getData();
                        if (resultCommentList != null) {
                            List<Reply> comments = resultCommentList.comments;
                            showComments(comments);
                        }
                        // Runs even when the data is null, so the local count increment made in
                        // onSubmit still shows.
                        updateCommentCount();
                        showFavoriteState(false);
                        showPraiseState(false);
                    }

                    @Override
                    public void onError(ApiException exception) {

                    }
                });
    }

    // Only the first advertisement is shown. It is stored as the view's tag so footerListener can
    // record its impression and click.
    private void showAdvert(List<Advertisement> data) {
        if (data != null && data.size() > 0) {
            View adView = LayoutInflater.from(this).inflate(R.layout.e2, null);
            RemoteImageView remoteImageView = adView.findViewById(R.id.a_);
            Advertisement advertisement = data.get(0);
            adView.setTag(advertisement);
            remoteImageView.setImageUri(advertisement.getPicture());
            footerWebView.addFooter(adView, 0, TAG_ADVERT_SPACE, footerListener);
        }
    }

    // Old related footers are removed first, so repeated calls do not stack duplicates. The header
    // and every item share TAG_RELATE_ARTICLE. Each item stores its zero-based index under
    // R.id.a4n, and footerListener turns that into a one-based position. Example: the third
    // related article is tagged 2 and reports position 3.
    private void showRelatedArticles() {
        footerWebView.removeFooter(TAG_RELATE_ARTICLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        if (relatedArticles != null && relatedArticles.size() > 0) {
            final View relateHeaderView = inflater.inflate(R.layout.e6, null);
            footerWebView.addFooter(relateHeaderView, TAG_RELATE_ARTICLE, null);

            int relatedSize = relatedArticles.size();
            for (int i = 0; i < relatedSize; i++) {
                Article article = relatedArticles.get(i);
                View relateItemView = inflater.inflate(R.layout.e5, null);
                // Only the first item shows this view; the rest hide it.
                relateItemView.findViewById(R.id.ja).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                ((ArticleView) relateItemView.findViewById(R.id.df)).setArticle(article);
                relateItemView.setTag(article);
                relateItemView.setTag(R.id.a4n, i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                footerWebView.addFooter(relateItemView, params, TAG_RELATE_ARTICLE, footerListener);
            }
        }
    }


    // EventBus delivers these messages on the main thread, so the handlers can touch footer views
    // directly.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusinessMessage messageEvent) {
        switch (messageEvent.code) {
            // a comment was deleted
            case 11001:
                Reply comment = (Reply) messageEvent.getPayload();
                if (comment != null) {
                    for (RecyclerView.ViewHolder holder : commentHolders) {
                        // Matching uses Reply.equals against each holder's item tag. Only a
                        // deletion of a comment currently shown as a footer triggers a reload.
                        if (comment.equals(holder.itemView.getTag())) {
                            loadComments();
                        }
                    }
                }
                break;
            // the praise state of a comment changed
            case 11002:
                Reply reply = (Reply) messageEvent.getPayload();
                if (reply != null) {
                    refreshReply(reply);
                }
                break;
        }
    }


    // Both the comment footers and the "more" footer are removed first. An empty or null list
    // therefore leaves no comment section. The adapter is reset and refilled before holders are
    // rebuilt, so item positions match the new data.
    private void showComments(List<Reply> data) {
        footerWebView.removeFooter(TAG_RELATE_COMMENT);
        footerWebView.removeFooter(TAG_MORE);
        if (data != null && data.size() > 0) {
            initCommentAdapter();
            commentAdapter.resetData();
            commentAdapter.replaceItems(data);
            commentHolders.clear();
            LayoutInflater inflater = LayoutInflater.from(this);
            final View commentHeaderView = inflater.inflate(R.layout.e4, null);
            footerWebView.addFooter(commentHeaderView, TAG_RELATE_COMMENT, null);

            // each comment is bound by the adapter and added as a footer of the web view
            for (int j = 0; j < commentAdapter.getItemCount(); j++) {
                // Holders are created with footerWebView as their parent and bound by position, as
                // a RecyclerView would do, but their item views are added as footers instead.
                RecyclerView.ViewHolder holder = commentAdapter.onCreateViewHolder(footerWebView, commentAdapter.getItemViewType(j));
                commentHolders.add(holder);
                commentAdapter.onBindViewHolder(holder, j);
                footerWebView.addFooter(holder.itemView, TAG_RELATE_COMMENT, footerListener);
            }

            // The "more" link shows the total comment count from stats, formatted by formatWan.
            // onSubmit raises that count locally before reloading.
            if (article.getStats() != null) {
                View moreView = inflater.inflate(R.layout.e3, null);
                footerWebView.addFooter(moreView, TAG_MORE, footerListener);
                TextView loadMoreText = moreView.findViewById(R.id.de);
                loadMoreText.setText(String.format(Locale.CHINESE, "\u67e5\u770b\u5168\u90e8%s\u6761\u8bc4\u8bba",
                        NumberFormatUtils.formatWan(article.getStats().getCommentQty())));
            }

        }
    }

    // All related, advert, comment and "more" views are added to this view under the tag
    // constants. It is assigned in initWebView before any load starts.
    private FooterWebView footerWebView;
    // One listener serves all tagged footers and keeps its state for the activity's lifetime. It
    // dispatches by tag to advert, related-article and "more" handling.
    private final FooterWebView.FooterItemListener footerListener = new FooterWebView.FooterItemListener() {
        // Maps the one-based positions of related items currently visible to their article ids. A
        // position is removed when it scrolls out, so scrolling it back in sends the impression
        // event again.
        private final HashMap<Integer, String> relatedPositions = new HashMap<>();
        // Makes the advert impression be recorded at most once per activity, however often the
        // advert scrolls in.
        private boolean advertShown;

        @Override
        public void onFooterScroll(String tag, View view, boolean isShow) {
            if (TAG_ADVERT_SPACE.equals(tag)) {
                if (isShow && !advertShown) {
                    advertShown = true;
                    Advertisement advertisement = (Advertisement) view.getTag();
                    AdvertisementManager.getInstance().recordShow(advertisement, getTitleHelper());
                }
            } else if (TAG_RELATE_ARTICLE.equals(tag)) {
                Integer positionObj = (Integer) view.getTag(R.id.a4n);
                // Converts the zero-based index stored by showRelatedArticles into the one-based
                // position sent with events.
                int position = positionObj + 1;
                Article related = (Article) view.getTag();
                if (!isShow) {
                    relatedPositions.remove(position);
                } else if (!relatedPositions.containsKey(position) && related != null) {
                    relatedPositions.put(position, related.getId());
                    EventBuilder.create("article_related_s")
                            .withId(articleId)
                            .withType(related.getId())
                            .withPosition(position).send();
                }
            }
        }

        // A tapped advert is recorded and then opens its content link. A related article opens
        // another detail screen with a child path and sends a click event with its position.
        // "More" opens the full comment list, the same as the comment container in the bottom bar.
        @Override
        public void onFooterTap(String tag, View view) {
            if (TAG_ADVERT_SPACE.equals(tag)) {
                Advertisement advertisement = (Advertisement) view.getTag();
                AdvertisementManager.getInstance().recordClick(advertisement, getTitleHelper());
                WebNavigator.open(ArticleDetailActivity.this, advertisement.getContentLink(),
                        getTitleHelper(), false);
            } else if (TAG_RELATE_ARTICLE.equals(tag)) {
                Article article = (Article) view.getTag();
                int position = (Integer) view.getTag(R.id.a4n) + 1;
                if (article != null) {
                    // Related article ids arrive as strings and are parsed to long for the router.
                    MotherRouter.openActivityDetail(ArticleDetailActivity.this, Long.parseLong(article.getId()), title,
                            UrlBuilder.createChild(getTitleHelper(), getString(R.string.ll)));
                    EventBuilder.create("article_related_c")
                            .withId(articleId)
                            .withType(article.getId())
                            .withPosition(position).send();
                }
            } else if (TAG_MORE.equals(tag)) {
                MotherRouter.openCommentList(ArticleDetailActivity.this, articleId,
                        isCommentEnabled);
                trackArticleEventWithId("ml_article_allcomment_c");
            }
        }
    };

    // Builds the adapter and its listeners once; later calls do nothing. A comment tap needs
    // comments enabled, the config switch open and a verified phone before it targets the keyboard
    // at that reply. A comment praise toggles through the repository and is applied via an
    // EventBus message.
    private void initCommentAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new ReplyAdapter(articleId);
            commentAdapter.setCommentListener(new OnCommentClickListener() {

                @Override
                public void onCommentClick(Reply comment) {
                    if (isCommentEnabled) {
                        if (!AppConfig.getInstance().isMomLessonCommentOpen()) {
                            ToastUtils.showToast(R.string.e6);
                            return;
                        }
                        if (!User.checkUserPhone(ArticleDetailActivity.this)) {
                            return;
                        }

                        // The tag is set before resetState, so updateInputHint, called from
                        // onShow, picks the reply hint and the reply's draft.
                        emojiKeyBoard.setTag(comment);
                        emojiKeyBoard.resetState();
                    }
                }
            });
            commentAdapter.setReplyActionListener(new OnReplyActionListener() {
                @Override
                public void onReplyAction(Reply reply) {
                    showReplyMenu(reply);
                }
            });
            commentAdapter.bindFooterViewHolder(new OnPraiseClickListener() {
                @Override
                public void onPraiseClick(Reply reply) {
                    if (!User.checkUserPhone(ArticleDetailActivity.this)) {
                        return;
                    }
                    ArticleRepository.getInstance().togglePraise(ArticleDetailActivity.this, reply, new ResultCallback<Reply>() {
                        @Override
                        public void onSuccess(int what, Reply data, boolean isCache) {
                            // The result is posted rather than applied here, so refreshReply
                            // updates the holder in onEventMainThread on the main thread.
                            EventBus.getDefault().post(new BusinessMessage(11002, data));
                        }

                        @Override
                        public void onFail(int what, String errorMsg) {

                        }
                    });
                }
            });
        }
    }

    // Finds the first holder whose tag equals the reply, copies the praise flag and count into
    // that tagged instance, and redraws its praise view with the animation flag set. Once it is
    // found, the loop stops.
    private void refreshReply(Reply reply) {
        for (RecyclerView.ViewHolder holder : commentHolders) {
            if (reply != null && reply.equals(holder.itemView.getTag())) {
                Reply r = (Reply) holder.itemView.getTag();
                r.isPraise = reply.isPraise;
                r.praiseQty = reply.praiseQty;
                commentAdapter.updatePraiseView((ReplyViewHolder) holder, reply, true);
                break;
            }
        }
    }

    private void showReplyMenu(final Reply reply) {
        List<ActionSheetDialog.Item> items = new ArrayList<>();

        // The delete item appears only when the reply's author id equals the signed-in user's id.
        // Report and cancel are always offered.
        if (reply.user != null && reply.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
            items.add(ActionSheetDialog.Item.create(2, "\u5220\u9664", ContextCompat.getColor(ArticleDetailActivity.this, R.color.e3)));
        }
        items.add(ActionSheetDialog.Item.create(1, "\u4e3e\u62a5"));
        items.add(ActionSheetDialog.Item.create(0, "\u53d6\u6d88", ContextCompat.getColor(ArticleDetailActivity.this, R.color.e6)));
        ActionSheets.showItems(ArticleDetailActivity.this, items, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                // Item id 2 asks for confirmation before deleting. Id 1 opens the report screen
                // with the reply's id and text. Id 0 falls through with no action.
                if (item.id == 2) {
                    IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(ArticleDetailActivity.this)
                            .setTextRes(R.string.ev)
                            .setConfirmText(R.string.es)
                            .setConfirmStyle(R.style.g4)
                            .setCancelText(R.string.dk)
                            .setCallback(new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    deleteReply(reply);
                                    // Returns the default callback's result after starting the
                                    // delete, leaving dialog dismissal to the base behavior.
                                    return super.onConfirm();
                                }
                            }).build();
                    iconTextDialog.show();

                } else if (item.id == 1) {
                    ArticleReportActivity.start(ArticleDetailActivity.this, articleId, reply.id, reply.content);
                }
            }
        }).show();
    }

    // Deletes the comment on the server. A successful response broadcasts message 11001 with the
    // reply, so onEventMainThread reloads the comments. An unsuccessful response shows a toast,
    // and transport errors go to the listener's default handling.
    private void deleteReply(final Reply reply) {
        ArticleApi.deleteComment(this, reply.id, new ApiListener<ApiResponse<Void>>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new BusinessMessage(11001, reply));
                } else {
                    ToastUtils.showToast("\u5220\u9664\u5931\u8d25");
                }
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });
    }

    // Shows the bottom bar. With comments disabled, the send and comment containers are hidden and
    // the praise and favorite views switch to the wide style. Otherwise they use the narrow style,
    // and both containers get click handlers. It ends by drawing the count and the reaction states
    // without animation.
    private void initBottomBar() {
        findViewById(R.id.fr).setVisibility(View.VISIBLE);

        View sendContainerView = findViewById(R.id.lo);
        View commentContainerView = findViewById(R.id.j6);
        commentCountView = findViewById(R.id.j8);

        favoriteView = findViewById(R.id.of);
        praiseView = findViewById(R.id.a4q);

        if (!isCommentEnabled) {
            sendContainerView.setVisibility(View.GONE);
            commentContainerView.setVisibility(View.GONE);
            praiseView.setWideStyle();
            favoriteView.setWideStyle();
        } else {
            praiseView.setNarrowStyle();
            favoriteView.setNarrowStyle();
            sendContainerView.setVisibility(View.VISIBLE);
            commentContainerView.setVisibility(View.VISIBLE);
            commentContainerView.setOnClickListener(this);
            sendContainerView.setOnClickListener(this);
        }
        favoriteView.setOnClickListener(this);
        praiseView.setOnClickListener(this);
        updateCommentCount();
        showFavoriteState(false);
        showPraiseState(false);
    }

    // Uses the same formatWan formatting as the "more" link, so both show the count the same way.
    private void updateCommentCount() {
        if (article.getStats() != null) {
            commentCountView.setText(NumberFormatUtils.formatWan(article.getStats().getCommentQty()));
        }
    }

    // The stats count is cast to int for the binder. The animation flag is true only after the
    // user toggles, not on initial display.
    private void showFavoriteState(boolean anim) {
        ReactionBinder.bindFavorite(favoriteView, isFavorited, (int) article.getStats().getFavoritesQty(), anim);
    }

    private void showPraiseState(boolean anim) {
        ReactionBinder.bindPraise(praiseView, isPraised, (int) article.getStats().getPraiseQty(), anim);
    }


    // Sends a "more" click event, plus a topic event on topic pages, then opens the share sheet
    // with the listed platform codes. It passes isFavorited so the sheet can show the current
    // favorite state.
    @Override
    protected void shareContent(String type, String title, String content, String imageUrl,
                                String url) {
        trackArticleEventWithId("ml_article_more_c");
        if (isTopicPage()) {
            Analytics.trackEventWithValue("ml_feature_share_c", articleId);
        }
        ShareActivity.startShare(this, new int[]{1, 3, 4, 2, 5}, articleId, title, content,
                type, imageUrl, isFavorited, url);
    }

    // For platform codes 1 to 4, a successful share is reported to the server and awards points
    // under code 11. Other platforms and failed shares only run the inherited handling.
    @Override
    protected void onShareResult(int platform, String type, boolean success) {
        super.onShareResult(platform, type, success);
        switch (platform) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (success) {
                    ArticleApi.shareArticle(this, articleId, null);
                    PointRepository.getInstance().addPoints(11);
                }
                break;
        }
    }

    // True when the fixed topic path string equals the title helper. On such pages, sharing,
    // favoriting and praising also send topic-specific events.
    public boolean isTopicPage() {
        return "\u5988\u5988\u8bfe\u5802/\u4e13\u9898/".equals(getTitleHelper());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The comment container opens the full comment list, the same action as the "more" footer.
        if (id == R.id.j6) {
            MotherRouter.openCommentList(this, articleId, isCommentEnabled);
            trackArticleEventWithId("ml_article_allcomment_c");
        } else if (id == R.id.lo) {
            // The send container has the same gates as a comment tap, but it leaves the keyboard's
            // tag unchanged before opening.
            if (!AppConfig.getInstance().isMomLessonCommentOpen()) {
                ToastUtils.showToast(R.string.e6);
                return;
            }
            if (!User.checkUserPhone(this)) {
                return;
            }
            emojiKeyBoard.resetState();

        } else if (id == R.id.of) {
            // Ignores favorite taps until the detail load has filled the article.
            if (article == null) {
                return;
            }
            EventBuilder.create("cloud_click").withArticleId(articleId).withPathItem(getTitleHelper()).send();
            if (isTopicPage()) {
                Analytics.trackEventWithValue("ml_feature_cloud_c", articleId);
            }
            // Requests the opposite of the current flag. On success, the local favorite count
            // moves one step in the direction of the returned value, so the counter follows the
            // server without a refetch. Example: with 10 favorites, a returned true shows 11, and
            // a returned false from 10 shows 9.
            ArticleRepository.getInstance().setFavorite(articleId, !isFavorited, title, intro, article.getImgUrl(), article.getDetailUrl(), new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(int what, Boolean data, boolean isCache) {
                    isFavorited = data;
                    if (isFavorited) {
                        article.getStats().setFavoritesQty(article.getStats().getFavoritesQty() + 1);
                    } else {
                        article.getStats().setFavoritesQty(article.getStats().getFavoritesQty() - 1);
                    }
                    showFavoriteState(true);
                }

                @Override
                public void onFail(int what, String errorMsg) {

                }
            });

        } else if (id == R.id.a4q) {
            togglePraise();
        }
    }

    // Besides the inherited trace, sends three page events carrying the article id. Two of them
    // also carry the title path and the page duration.
    @Override
    protected void reportPageTrace() {
        super.reportPageTrace();
        AnalyticsTracker.logEvent("e0531", String.valueOf(articleId));
        EventBuilder.create("ml_article_v").withId(articleId).withPathItem(getTitleHelper()).withDuration(getPageDuration()).send();
        EventBuilder.create("momlesson_aticle_page").withId(articleId).withPathItem(getTitleHelper()).withDuration(getPageDuration()).send();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard when the page stops, so it is not left open behind other screens.
        if (emojiKeyBoard != null) {
            emojiKeyBoard.hideEmojiBoard();
        }
    }

    @Override
    public void onPhotoSelect() {
    }

    @Override
    public void onShow() {
        // Refreshes the hint and draft text each time the keyboard is shown, since the target may
        // have changed.
        updateInputHint();
    }

    // A reply target shows a hint with the author's nickname and loads the draft of kind 13 keyed
    // by the reply id. Otherwise it shows the article hint and the draft of kind 12 keyed by the
    // article id. Each target therefore keeps its own draft.
    private void updateInputHint() {
        if (emojiKeyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) emojiKeyBoard.getTag();
            emojiKeyBoard.setHint(String.format("\u56de\u590d%s:", reply.user.nickName));
            emojiKeyBoard.setText(DraftManager.getDraftContent(13, reply.id));
        } else {
            emojiKeyBoard.setHint(R.string.e7);
            emojiKeyBoard.setText(DraftManager.getDraftContent(12, articleId));
        }
    }

    // Stores the text in the same slot updateInputHint reads: kind 13 by reply id or kind 12 by
    // article id.
    private void saveDraft(String draftText) {
        if (emojiKeyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) emojiKeyBoard.getTag();
            DraftManager.saveDraftForId(13, reply.id, draftText);
        } else {
            DraftManager.saveDraftForId(12, articleId, draftText);
        }
    }

    // With a Reply tag, it sends a trimmed reply to that comment; otherwise it sends the text as
    // an article comment. On success, each path deletes its draft, awards points under code 12,
    // raises the local comment count and reloads the comments. Example: 9 comments become 10
    // before the reload redraws the count. The keyboard hides right after the request starts,
    // without waiting for the result.
    @Override
    public void onSubmit(String content, String draftContent) {
        if (emojiKeyBoard.getTag() instanceof Reply) {
            final Reply reply = (Reply) emojiKeyBoard.getTag();
            ArticleApi.replyComment(this, articleId, reply.id, content.trim(),
                    AccountManager.getInstance().getUser().getDisplayName(),
                    AccountManager.getInstance().getUser().getDisplayAvatar(),
                    new ActivityApiCallback<ResultId>(this) {
                        @Override
                        public void onSuccess(ApiResponse<ResultId> response) {
                            DraftManager.deleteDraftForId(13, reply.id);
                            
                            PointRepository.getInstance().addPoints(12);
                            ToastUtils.showToast(R.string.nu);

                            // Recreates missing stats so the increment below always has an object
                            // to update.
                            if (article.stats == null) {
                                article.stats = new DBStats();
                            }
                            article.stats.setCommentQty(article.stats.getCommentQty() + 1);
                            loadComments();
                        }
                    });
        } else {
            ArticleApi.commentArticle(this, articleId, content,
                    AccountManager.getInstance().getUser().getDisplayName(),
                    AccountManager.getInstance().getUser().getDisplayAvatar(),
                    new ActivityApiCallback<ResultId>(this) {
                        @Override
                        public void onSuccess(ApiResponse<ResultId> response) {
                            DraftManager.deleteDraftForId(12, articleId);

                            PointRepository.getInstance().addPoints(12);
                            ToastUtils.showToast(R.string.nu);

                            if (article.stats == null) {
                                article.stats = new DBStats();
                            }
                            article.stats.setCommentQty(article.stats.getCommentQty() + 1);
                            loadComments();
                        }

                        @Override
                        public void onError(ApiException exception) {
                            super.onError(exception);
                        }
                    });
        }
        emojiKeyBoard.hideEmojiBoard();
    }

    // The text is saved to the current target's draft before the tag is cleared. Clearing first
    // would send a reply's draft to the article slot.
    @Override
    public void onCancel(String content, String draftContent) {
        saveDraft(content);
        emojiKeyBoard.setTag(null);
        emojiKeyBoard.setHint(R.string.e7);
    }

    // Computes the target state from isPraised and sends the click or cancel event before the
    // request. On success it flips isPraised, awards points under code 13 only when praising, and
    // moves the praise count by one. Example: with 5 praises, praising shows 6 and cancelling then
    // shows 5 again.
    public void togglePraise() {
        final boolean praised = !isPraised;
        if (praised) {
            trackArticleEvent("article_thumb_click");
            if (isTopicPage()) {
                Analytics.trackEventWithValue("ml_feature_thumb_c", articleId);
            }
        } else {
            trackArticleEvent("article_thumb_cancer_click");
            if (isTopicPage()) {
                Analytics.trackEventWithValue("ml_feature_thumb_cancel_c", articleId);
            }
        }
        ArticleApi.praiseArticle(this, articleId, praised, new ActivityApiCallback<Void>(this) {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                isPraised = praised;
                if (praised) {
                    PointRepository.getInstance().addPoints(13);
                    article.getStats().setPraiseQty(article.getStats().getPraiseQty() + 1);
                } else {
                    article.getStats().setPraiseQty(article.getStats().getPraiseQty() - 1);
                }
                showPraiseState(true);

            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the web view's history before anything else. A page opened from a URI
        // then exits through handleExit() on back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getData() != null) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public long getArticleId() {
        return articleId;
    }

    // Sends the event with the article id through withArticleId, plus the title path.
    private void trackArticleEvent(String id) {
        EventBuilder.create(id).withArticleId(articleId).withPathItem(getTitleHelper()).send();
    }

    // Same as trackArticleEvent except the id goes through withId, which the comment-list and
    // share events use.
    private void trackArticleEventWithId(String id) {
        EventBuilder.create(id).withId(articleId).withPathItem(getTitleHelper()).send();
    }

}
