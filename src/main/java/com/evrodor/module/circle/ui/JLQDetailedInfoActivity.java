/*
 * Shows one forum post, found by the id extra, together with its paged replies and an input bar
 * for commenting. The post comes from ForumManager's cache or from ForumApi.getSubject. bindData
 * then stores it, reveals the input bar, builds the comment list with the post as header, and adds
 * a more button. Submitted text goes to ForumManager either as a reply to the reply held in the
 * input bar's tag or as a comment on the post, and DraftManager keeps drafts per target. EventBus
 * registration lasts from onCreate to onDestroy, which also clears ForumManager.
 */
package com.evrodor.module.circle.ui;

import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.JLQDataDetailedResponse;
import com.evrodor.module.base.api.response.PraiseResponse;
import com.evrodor.module.base.api.response.ReplyListResponse;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.BaseCommentAdapter;
import com.evrodor.module.base.ui.ReplyDetailActivity;
import com.evrodor.module.base.ui.ReplyListAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also reachable by its route path; implementing both adapter listeners lets the list report reply
 * picks and input events back to this screen.
 */
@Route(path = "/circle/activity/detail")
public class JLQDetailedInfoActivity extends ReplyDetailActivity implements ReplyListAdapter.OnReplyListener, ReplyListAdapter.OnCommentListener {

    /**
     * Intent key for the post id; initViews finishes the screen when this extra is absent.
     */
    public static final String EXTRA_ID = "id";
    private ReplyListAdapter commentAdapter;
    /**
     * More button for the action bar, made only on the first bindData, so repeated binds don't add
     * a second button.
     */
    private ActionBarHost.ButtonConfig moreAction;


    /**
     * Post id from the intent; it keys the reply-list requests, the comments on the post and the
     * post drafts.
     */
    private long jlqId;
    /**
     * Post shown in the header; only bindData sets it, and the report menu, praise update and
     * submit all read it.
     */
    private JLQData jlqData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEventMainThread gets StatusMessage events
        // only while the screen exists.
        EventBus.getDefault().register(this);
        Analytics.onEvent("e017");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.jlq_detailed);
        // The empty view shows from the start; the first reply-list response or error hides it.
        replyList.getEmptyView().show();

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_ID)) {
            jlqId = intent.getLongExtra(EXTRA_ID, -1);
            JLQData jlqData = ForumManager.getInstance().getJlqData(jlqId);
            // The input bar stays hidden until bindData has a post to comment on.
            keyBoard.setVisibility(View.GONE);
            if (jlqData == null) {
                // A cache miss loads from the server; a hit binds at once with no request.
                loadDetail(jlqId);
            } else {
                bindData(jlqData);
            }
        } else {
            finish();
        }

    }

    private void showMoreMenu() {
        // Index 0 is the report item; index 1 does nothing.
        String[] shareMenu = new String[]{"举报", "取消"};
        ActionSheets.showItems(JLQDetailedInfoActivity.this, shareMenu, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int index) {
                switch (index) {
                    case 0:
                        // Uses the field that bindData set; the menu button exists only after that
                        // call.
                        JLQReportActivity.startReport(JLQDetailedInfoActivity.this, jlqData.id, jlqData.content);
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    private void loadDetail(final long id) {
        this.replyList.getEmptyView().show();
        ForumApi.getSubject(this, id, new ApiListener<JLQDataDetailedResponse>() {
            @Override
            public void onSuccess(JLQDataDetailedResponse response) {
                // A missing post shows the server's message in the empty view, while null data
                // shows the plain empty layout.
                if (response.isPostNotExist()) {
                    replyList.getEmptyView().setEmptyStatus(response.errorMsg);
                } else if (response.getData() != null) {
                    // Caches the post in ForumManager, which onDestroy clears.
                    ForumManager.getInstance().saveJlqData(response.getData());
                    bindData(response.getData());
                    // Praise status is fetched only after bindData, so the callback writes to the
                    // post just bound; a flag of 1 marks it praised.
                    AnalysisApi.getPraiseStatus(JLQDetailedInfoActivity.this, id, new ApiListener<PraiseResponse>() {
                        @Override
                        public void onSuccess(PraiseResponse data) {
                            jlqData.isPraise = data.getData().flag == 1;
                        }
                    });
                } else {
                    replyList.getEmptyView().showEmptyLayout();
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                // On failure the default handling runs first, then the empty layout is shown in
                // place of the post.
                replyList.getEmptyView().showEmptyLayout();
            }
        });
    }

    private void bindData(JLQData jlqData) {
        this.jlqData = jlqData;
        keyBoard.setVisibility(View.VISIBLE);
        // Each call builds a new adapter and restarts paging from the first page.
        setupCommentList();
        if (moreAction == null) {
            moreAction = new ActionBarHost.ButtonConfig(R.drawable.icon_community_more, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu();
                }
            });
            addButton(moreAction);
        }
    }

    @Override
    public void onBackPressed() {
        // An open reply input closes first rather than the screen.
        if (keyBoard.isShowing()) {
            keyBoard.hideEmojiBoard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen closes the input bar too.
        keyBoard.hideEmojiBoard();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the shared ForumManager cache, dropping the post that loadDetail saved.
        ForumManager.getInstance().clear();
    }

    private void setupCommentList() {
        // Ten replies per page, with the post as header data; the refresh at the end starts the
        // first load.
        commentAdapter = new CommentAdapter(this, replyList, null);
        commentAdapter.setPageSize(10);
        commentAdapter.setHeaderData(jlqData);
        commentAdapter.setBackgroundColor(getResources().getColor(R.color.app_bg));
        commentAdapter.setPagerListener(new PagerListener() {
            @Override
            public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
                // Only pages beyond the first pass the selected reply id.
                Long replyId = null;
                // page 1 is the first page, so no reply id is passed
                if (page != 1) {
                    Reply reply = commentAdapter.getSelectedReply();
                    if (reply != null) {
                        replyId = reply.id;
                    }
                }
                // Sends true as the first-page flag for page 1.
                AnalysisApi.getReplyList(JLQDetailedInfoActivity.this, jlqId, page, replyId, page == 1, new ApiListener<ReplyListResponse>() {
                    @Override
                    public void onSuccess(ReplyListResponse data) {
                        replyList.getEmptyView().hide();
                        if (data.getData() != null) {
                            // The tops from each response are handed to the adapter before that
                            // page's list is loaded.
                            commentAdapter.setTops(data.getData().tops);
                            commentAdapter.loadData(loadType, data.getData().list);
                        } else {
                            // Null page still goes to the adapter so it can end loading.
                            commentAdapter.loadData(loadType, (List) null);
                        }
                    }

                    @Override
                    public void onError(ApiException error) {
                        replyList.getEmptyView().hide();
                        // Hands the failure to the adapter, which ends this load so it can be retried.
                        commentAdapter.onLoadError(loadType, error.getDetail());
                    }
                });
            }
        });
        commentAdapter.setOnCommentListener(this);
        commentAdapter.setOnReplyListener(this);
        commentAdapter.refresh();
    }

    @Override
    public void onInputDismiss() {
        keyBoard.hideEmojiBoard();
    }

    @Override
    public void onReplySelected(Reply reply) {
        // The selected reply is stored in the input bar's tag; onSubmit, saveDraft and refreshHint
        // all check that tag to pick the target.
        keyBoard.setTag(reply);
        keyBoard.resetState();
        refreshHint();
    }

    @Subscribe
    public void onEventMainThread(StatusMessage busEvent) {
        // Events that arrive before bindData are ignored, because no list exists yet.
        if (commentAdapter == null) {
            return;
        }
        switch (busEvent.code) {
            // Praise changed elsewhere; the list shows it again from jlqData.
            case 4002:
                commentAdapter.notifyDataSetChanged();
                break;
            // Both codes carry a Reply payload, which is inserted at the top of the list.
            case 4003:
            case 4004:
                Reply reply = (Reply) busEvent.getPayload();
                commentAdapter.insertReply(0, reply);
                commentAdapter.notifyDataSetChanged();
                replyList.scrollToPosition(-1);
                commentAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSubmit(String comment, String photoPath) {

        // A Reply in the tag sends a reply to that reply under the post's topic; otherwise the
        // text is a comment on the post itself.
        if (keyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) keyBoard.getTag();
            User user = AccountManager.getInstance().getUser();
            ForumManager.getInstance().replyToReply(this, comment, jlqData.topicId, reply, user.getDisplayName(), user.getDisplayAvatar());
        } else {
            User user = AccountManager.getInstance().getUser();
            ForumManager.getInstance().commentOnSubject(this, comment, jlqData.topicId, jlqId, user.getDisplayName(), user.getDisplayAvatar());
        }
        keyBoard.hideEmojiBoard();
    }

    @Override
    public void onShow() {
        refreshHint();
    }

    @Override
    public void onCancel(String text, String photoPath) {
        // The draft is saved before the tag is cleared, so a reply draft is stored under that
        // reply rather than under the post.
        saveDraft(text);
        keyBoard.setTag(null);
        // The input goes back to commenting on the post.
        keyBoard.setHint(R.string.comment_hint);
    }

    private void refreshHint() {
        // For a reply target, the hint names the replied user and the text restores that reply's
        // draft; otherwise the default hint and the post's draft are used.
        if (keyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) keyBoard.getTag();
            String hint = DraftManager.getDraftContent(3, reply.id);
            keyBoard.setHint(String.format("回复%s:", reply.user.nickName));
            keyBoard.setText(hint);
        } else {
            String draft = DraftManager.getDraftContent(2, jlqId);
            keyBoard.setHint(R.string.comment_hint);
            keyBoard.setText(draft);
        }
    }

    /**
     * Trims before storing, so text of only spaces is saved as an empty draft; the pairs 3 with
     * the reply id and 2 with jlqId must match the lookups in refreshHint.
     */
    private void saveDraft(String hint) {
        String draft = hint.trim();
        if (keyBoard.getTag() instanceof Reply) {
            Reply reply = (Reply) keyBoard.getTag();
            DraftManager.saveDraftForId(3, reply.id, draft);
        } else {
            DraftManager.saveDraftForId(2, jlqId, draft);
        }
    }



    /**
     * Binds the post itself as the list header; everything else about the rows comes from
     * BaseCommentAdapter.
     */
    private static class CommentAdapter extends BaseCommentAdapter<JLQData> {

        private CommentAdapter(Activity activity, PtrLazyListView listView, EmptyView emptyView) {
            super(activity, listView, emptyView);
        }

        @Override
        public void bindViewHolder(ViewHolder holder, JLQData data) {
            holder.cityView.setText(data.cityText);
            holder.itemView.setOnClickListener(this);
            // Clears the icons on the comment and praise counters, so they show text only.
            holder.commentView.setCompoundDrawables(null, null, null, null);
            holder.praiseView.setCompoundDrawables(null, null, null, null);
            // Converts the stored time from year-first with seconds to month-day hour:minute.
            holder.timeView.setText(DateUtils2.convertDateFormat(data.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
            if (data.user != null) {
                holder.avatarView.loadUrl(data.user.avatar, R.drawable.u_icon);

                // VIP users get an image span appended after the nickname.
                if (data.user.isVip) {
                    holder.nameView.setText(StringUtils.appendImageSpan(data.user.nickName, context.getResources().getDrawable(R.drawable.vip)));
                } else {
                    holder.nameView.setText(data.user.nickName);
                }

            }
            holder.contentView.setMText(data.content);
            // The image grid is shown only when there is at least one image.
            if (data.imgs != null && data.imgs.length > 0) {
                holder.imagesView.setVisibility(View.VISIBLE);
                holder.imagesView.setDateSource(data.imgs);
            } else {
                holder.imagesView.setVisibility(View.GONE);
            }
            if (data.isHot) {
                holder.hotView.setVisibility(View.VISIBLE);
            } else {
                holder.hotView.setVisibility(View.GONE);
            }
            // Missing stats show both counts as 0.
            holder.commentView.setText(context.getResources().getString(R.string.comment_count, data.stats == null ? 0 : data.stats.commentQty));
            holder.praiseView.setText(context.getResources().getString(R.string.praise_count, data.stats == null ? 0 : data.stats.praiseQty));
        }
    }

    /**
     * Opens the post from a fragment, which gets the screen's result under requestCode.
     */
    public static void start(androidx.fragment.app.Fragment fragment, long id, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), JLQDetailedInfoActivity.class);
        intent.putExtra(EXTRA_ID, id);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, long id) {
        Intent intent = new Intent(context, JLQDetailedInfoActivity.class);
        // NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }
}
