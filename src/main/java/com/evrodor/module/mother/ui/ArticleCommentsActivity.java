/*
 * Shows an article's comments as a paged list with a comment box (keyBoard), whose tag marks the
 * target: null means a new comment on the article, and a Reply means an answer to that comment.
 * The adapter asks for pages through onPagerLoad, which passes the id of the last loaded comment
 * as a cursor. A delete or a praise toggle is not applied to the adapter directly; it is posted as
 * a BusinessMessage and applied in onEventMainThread. For that reason the activity registers with
 * EventBus in initViews and unregisters in onDestroy. Drafts are saved for the current target on
 * cancel and reloaded whenever the target changes.
 */
package com.evrodor.module.mother.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCommentList;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.event.BusinessMessage;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.model.vo.Comment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.ui.ReplyDetailActivity;
import com.evrodor.module.mother.ui.feed.ArticleReplyAdapter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文章评论详情
 */
@Route(path = "/mother/activity/comment_list")
public class ArticleCommentsActivity extends ReplyDetailActivity implements PagerListener {

    /**
     * Article whose comments are shown; it stays -1 until initViews reads the "id" extra, and it
     * is passed to the adapter and to every API call.
     */
    private long articleId;

    private ArticleReplyAdapter commentAdapter;

    /**
     * Taken from the "data" extra; when false the input bar is hidden and tapping a comment does
     * nothing, so the screen is read-only.
     */
    private boolean hasOriginData;


    public ArticleCommentsActivity() {
        super();
        articleId = -1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.bu);
        // Must be read before setupAdapter runs below, because the adapter is constructed with
        // articleId and refreshes at once.
        this.articleId = getIntent().getLongExtra("id", -1);
        this.hasOriginData = getIntent().getBooleanExtra("data", false);
        boolean showOriginArticleBtn = getIntent().getBooleanExtra("showOriginArticleBtn", false);
        // With the input bar shown, the list gets a bottom margin so the bar does not cover the
        // last rows; without it the margin is reset to 0, and requestLayout applies the change.
        if (hasOriginData) {
            keyBoard.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) replyList.getLayoutParams()).bottomMargin = (int) getResources().getDimension(R.dimen.fr);
            replyList.requestLayout();
        } else {
            keyBoard.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) replyList.getLayoutParams()).bottomMargin = 0;
            replyList.requestLayout();
        }
        if (showOriginArticleBtn) {
            addButton(new ActionBarHost.ButtonConfig("查看原文", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MotherRouter.openActivityDetail(ArticleCommentsActivity.this, articleId, getTitleHelper());
                }
            }));
        }
        setupAdapter();
        // Needed for onEventMainThread to receive the delete and praise messages this screen posts
        // itself.
        EventBus.getDefault().register(this);
        keyBoard.setCommentConfig(AppConfig.getInstance().isMomLessonCommentOpen());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so the adapter can be changed directly; codes other than the two
     * handled here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BusinessMessage message) {
        switch (message.code) {
            // a reply was deleted
            case 11001:
                Reply reply = (Reply) message.getPayload();
                if (reply != null) {
                    commentAdapter.removeComment(reply);
                }
                break;
            // the praise state of a reply changed
            case 11002:
                Reply replyStatus = (Reply) message.getPayload();
                if (replyStatus != null) {
                    // Linear scan that skips non-Reply rows and stops at the first row whose id
                    // matches; the payload on notifyItemChanged marks this as a partial change
                    // instead of a full rebind.
                    for (int i = 0; i < commentAdapter.getItems().size(); i++) {
                        if (commentAdapter.getItem(i) instanceof Reply) {
                            Reply position = (Reply) commentAdapter.getItem(i);
                            if (position.id.equals(replyStatus.id)) {
                                position.isPraise = replyStatus.isPraise;
                                position.praiseQty = replyStatus.praiseQty;
                                commentAdapter.notifyItemChanged(i, "replay_praise");
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void setupAdapter() {
        // The null check makes setup run once, so the adapter and its listeners are never
        // replaced.
        if (commentAdapter == null) {
            commentAdapter = new ArticleReplyAdapter(articleId);
            replyList.setAdapter(this.commentAdapter);
            commentAdapter.setPagerListener(ArticleCommentsActivity.this);
            commentAdapter.refresh();
            commentAdapter.setCommentListener(new ReplyAdapter.OnCommentClickListener() {
                @Override
                public void onCommentClick(final Reply reply) {
                    // Checks run in order: the comment switch (toast and stop), then the user's
                    // phone check, then targeting. Tapping the same Reply object that is already
                    // targeted while the board is showing hides the board; this is a reference
                    // comparison, not an id match. Any other tap retargets the input and reloads
                    // its hint and draft.
                    if (hasOriginData) {
                        if (!AppConfig.getInstance().isMomLessonCommentOpen()) {
                            ToastUtils.showToast(R.string.e6);
                            return;
                        }
                        if (!User.checkUserPhone(ArticleCommentsActivity.this)) {
                            return;
                        }
                        if (keyBoard.isShowing() && keyBoard.getTag() != null && keyBoard.getTag() == reply) {
                            keyBoard.hideEmojiBoard();
                            return;
                        } else {
                            keyBoard.setTag(reply);
                            keyBoard.resetState();
                            updateCommentHint();
                        }
                    }
                }
            });
            commentAdapter.setReplyActionListener(new ReplyAdapter.OnReplyActionListener() {
                @Override
                public void onReplyAction(Reply reply) {
                    showReplyMenu(reply);
                }
            });
            commentAdapter.bindFooterViewHolder(new ReplyAdapter.OnPraiseClickListener() {
                @Override
                public void onPraiseClick(final Reply reply) {
                    if (!User.checkUserPhone(ArticleCommentsActivity.this)) {
                        return;
                    }
                    // The success callback posts the same reply object under 11002, and
                    // onEventMainThread copies its isPraise and praiseQty onto the list row with a
                    // matching id; failures are silently ignored.
                    ArticleRepository.getInstance().togglePraise(ArticleCommentsActivity.this, reply, new ResultCallback<Reply>() {
                        @Override
                        public void onSuccess(int type, Reply result, boolean success) {
                            EventBus.getDefault().post(new BusinessMessage(11002, reply));
                        }

                        @Override
                        public void onFail(int code, String reason) {
                        }
                    });
                }
            });
        }
    }

    /**
     * The delete entry appears only when the reply's author id equals the logged-in user's id, so
     * a reply with no user never offers it; report and cancel are always present, and cancel needs
     * no branch below.
     */
    private void showReplyMenu(final Reply reply) {
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        // item ids: 2 = delete, 1 = report, 0 = cancel
        if (reply.user != null && reply.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
            items.add(ActionSheetDialog.Item.create(2, "删除", getResources().getColor(R.color.e3)));
        }
        items.add(ActionSheetDialog.Item.create(1, "举报"));
        items.add(ActionSheetDialog.Item.create(0, "取消", getResources().getColor(R.color.e6)));
        ActionSheets.showItems(this, items, new ActionSheetDialog.OnItemClickListener() {

            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int index) {
                if (item.id == 1) {
                    ArticleReportActivity.start(ArticleCommentsActivity.this, articleId, reply.id, reply.content);
                } else if (item.id == 2) {
                    // Deletion waits for the user to confirm; onConfirm then returns whatever the
                    // base callback returns.
                    IconTextDialog dialog2 = new IconTextDialog.ConfirmDialogBuilder(ArticleCommentsActivity.this).setTextRes(R.string.es).setTitle(R.string.ev).setConfirmStyle(R.style.g4).setConfirmText(R.string.dk).setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            deleteReply(reply);
                            return super.onConfirm();
                        }
                    }).build();
                    dialog2.show();
                }
            }
        }).show();
    }

    /**
     * A successful response posts 11001 so onEventMainThread removes the reply from the list; an
     * unsuccessful one only shows a toast, and transport errors fall to the listener's default
     * handling.
     */
    private void deleteReply(final Reply reply) {
        ArticleApi.deleteComment(this, reply.id, new ApiListener<ApiResponse<Void>>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new BusinessMessage(11001, reply));
                } else {
                    ToastUtils.showToast("删除失败");
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
            }
        });
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pagerCount) {

        // Page 1 is a refresh and sends a null cursor; later pages send the last loaded comment's
        // id. For example, if the last shown comment has id 500, the request carries 500 and
        // pagerCount. The page number itself is never sent, and an empty adapter leaves the cursor
        // null even for later pages.
        boolean refresh = (page == 1);
        Long commentId = null;
        if (!refresh) {
            Comment lastData = commentAdapter.getLastComment();
            if (lastData != null) {
                commentId = lastData.id;
            }
        }

        ArticleApi.getArticleComments(this, articleId, commentId, pagerCount, new TypedApiCallback<ResultCommentList>() {
            @Override
            public void onSuccess(ApiResponse<ResultCommentList> response) {

                List<Reply> resultReplies = response.getData().comments;
                // loadType is passed back so the adapter can handle this page in the same way it
                // was requested.
                commentAdapter.loadData(loadType, resultReplies);
            }

            @Override
            public void onError(ApiException error) {

                commentAdapter.onLoadError(loadType, error.getDetail());
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        keyBoard.hideEmojiBoard();
    }

    @Override
    public void onShow() {

    }

    /**
     * The keyboard tag picks the call: with a Reply it answers that comment using trimmed text;
     * otherwise it comments on the article with the text as typed. Either success deletes the
     * matching draft, scrolls to the top, adds points, shows a toast and refreshes the list. The
     * board is hidden as soon as the request is sent, not on the response, and the tag is not
     * cleared here.
     */
    @Override
    public void onSubmit(String text, String extra) {
        EventBuilder.create("article_comment_click").withArticleId(articleId).withPath("评论列表").send();
        if (keyBoard.getTag() instanceof Reply) {
            final Reply reply = (Reply) keyBoard.getTag();

            // draft type 13: reply to a comment
            ArticleApi.replyComment(this, articleId, reply.id, text.trim(), AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(), new ActivityApiCallback<ResultId>(this) {
                @Override
                public void onSuccess(ApiResponse<ResultId> response) {
                    DraftManager.deleteDraftForId(13, reply.id);
                    replyList.getLazyListView().scrollToPosition(0);
                    PointRepository.getInstance().addPoints(new int[]{12});
                    ToastUtils.showToast(R.string.nu);
                    commentAdapter.refresh();
                }
            });
        } else {
            // draft type 12: comment on the article
            ArticleApi.commentArticle(this, articleId, text, AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(), new ActivityApiCallback<ResultId>(ArticleCommentsActivity.this) {
                @Override
                public void onSuccess(ApiResponse<ResultId> response) {
                    DraftManager.deleteDraftForId(12, articleId);
                    replyList.getLazyListView().scrollToPosition(0);
                    PointRepository.getInstance().addPoints(new int[]{12});
                    ToastUtils.showToast(R.string.nu);
                    commentAdapter.refresh();
                }

                @Override
                public void onError(com.evrodor.module.base.api.ApiException error) {
                    super.onError(error);
                }
            });
        }

        keyBoard.hideEmojiBoard();
    }

    /**
     * The draft must be saved before the tag is cleared; the other order would store a reply draft
     * as the article draft.
     */
    @Override
    public void onCancel(String text, String extra) {
        saveDraft(text);
        keyBoard.setTag(null);
        keyBoard.setHint(R.string.e7);
    }

    /**
     * Sets the hint to the replied user's nickname, or to an empty name if the reply has no user,
     * and loads the draft saved for that target so unfinished text comes back.
     */
    private void updateCommentHint() {
        if (keyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) keyBoard.getTag();
            keyBoard.setHint(String.format("回复%s:", reply.user != null ? reply.user.nickName : ""));
            keyBoard.setText(DraftManager.getDraftContent(13, reply.id));
        } else {
            keyBoard.setHint(R.string.e7);
            keyBoard.setText(DraftManager.getDraftContent(12, articleId));
        }
    }

    private void saveDraft(String text) {
        if (keyBoard.getTag() instanceof Reply) {
            DraftManager.saveDraftForId(13, ((Reply) keyBoard.getTag()).id, text);
        } else {
            DraftManager.saveDraftForId(12, articleId, text);
        }
    }
}
