/*
 * Shows one topic's detail screen and picks its list from the type of the loaded topic. Forum
 * topics page JLQData items through a TopicPraiseAdapter, while circle and PK topics page replies
 * through a TopicDetailAdapter or a TopicReplyAdapter. onCreate registers with EventBus and reads
 * the topic id, and loadTopic then fetches the TopicDetail that the scroll, click, dialog and
 * event handlers read afterwards. EventBus status messages patch the items of whichever adapter
 * was built. The floating comment button opens the publish screen, the emoji keyboard or the PK
 * side choice, depending on the type.
 */
package com.evrodor.module.circle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.TopicChoiceDialog;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.event.ListMessage;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.forum.TopicRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.PKCommentData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.circle.adapter.TopicDetailAdapter;
import com.evrodor.module.circle.adapter.TopicPraiseAdapter;
import com.evrodor.module.circle.adapter.TopicReplyAdapter;
import com.evrodor.module.circle.reply.ReplyClickListener;
import com.evrodor.module.circle.reply.ReplyMoreListener;
import com.evrodor.module.circle.reply.ReplyPraiseListener;
import com.evrodor.module.circle.topic.TopicActions;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through the ARouter path above. The activity acts as its own click handler for the
 * comment button, as the emoji keyboard's listener and as the reason listener of the PK adapter.
 */
@Route(path = "/circle/activity/topic/detail")
public class JLQTopicDetailActivity extends ActionBarActivity implements View.OnClickListener, EmojiKeyBoard.EmojiKeyBoardListener, TopicDetailAdapter.ReasonListener {

    /**
     * One-second wait before a PK topic's list tries its automatic scroll.
     */
    private static final int DELAY_MS = 1 * 1000;
    /**
     * Values compared with TopicDetail.type. Any other value builds no list adapter, but the share
     * button is still added.
     */
    public static final int TYPE_FORUM = 1;
    public static final int TYPE_CIRCLE = 2;
    public static final int TYPE_PK = 3;
    /**
     * Read from the intent extra "id", with 0 when the extra is missing.
     */
    protected long topicId;
    protected TopicDetail topicDetail;
    /**
     * Each successful load builds only one of the two adapters: detailAdapter for forum topics, or
     * commentAdapter for circle and PK topics. The event handlers test which one is non-null.
     */
    protected TopicPraiseAdapter detailAdapter;
    protected TopicDetailAdapter commentAdapter;
    protected LazyListView listView;
    private View backToTopView;
    protected TextView commentButton;
    private EmojiKeyBoard emojiKeyBoard;
    private EmptyView emptyView;
    /**
     * Last requested visibility of the two floating views, kept so that an animation runs only
     * when the state actually flips.
     */
    private boolean backToTopVisible;
    private boolean commentVisible;
    /**
     * Set when the user picks a PK side in the dialog. The next 4009 status message opens the
     * matching view and clears the flag.
     */
    private boolean pendingOpenCircle;
    protected ActionBarHost.ButtonConfig shareItem;
    private TopicChoiceDialog actionDialog;
    /**
     * Passed to loadPkComments. When it is non-zero, each loaded reply's viewText is blanked,
     * refreshList runs and the PK view event is not tracked.
     */
    protected int pkMode;
    /**
     * Total comment count reported by the latest PK comment page.
     */
    protected int commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }

    /**
     * Wires the views and listeners, then starts the first load. The topic id has to be read
     * before loadTopic, because the request uses it.
     */
    private void initViews() {
        setTitle(R.string.r_);
        commentButton = (TextView) findViewById(R.id.aa3);
        commentButton.setOnClickListener(this);
        backToTopView = findViewById(R.id.an6);
        listView = (LazyListView) findViewById(R.id.w_);
        emojiKeyBoard = (EmojiKeyBoard) findViewById(R.id.mm);
        emptyView = (EmptyView) findViewById(R.id.mt);
        TopicActions.applyCardBackground(this, commentButton);
        emojiKeyBoard.setOnEmojiKeyBoardListener(this);
        // The keyboard may open only when User.checkUserPhone passes for this activity.
        emojiKeyBoard.setShowKeyBoardListener(new EmojiKeyBoard.ShowKeyboardCallback() {
            @Override
            public boolean canShow() {
                return User.checkUserPhone(JLQTopicDetailActivity.this);
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll closes the emoji panel.
                emojiKeyBoard.hideEmojiBoard();
                LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // The back-to-top button shows once the first visible row is position 2 or later;
                // position 1 keeps it hidden.
                setBackToTopVisible(firstVisibleItemPosition > 1);
                // PK topics show the comment button on the opposite scroll direction
                if (dy < -10 || dy == 0) {
                    if (topicDetail.type == TYPE_PK) {
                        setCommentVisible(false);
                    } else {
                        setCommentVisible(true);
                    }
                } else if (dy > 10) {
                    // A downward scroll of more than 10 px inverts the upward case. Values of dy
                    // from -10 to 10 other than 0, such as 5, match neither branch and leave the
                    // button unchanged.
                    if (topicDetail.type == TYPE_PK) {
                        setCommentVisible(true);
                    } else {
                        setCommentVisible(false);
                    }
                }
            }
        });
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first row without animation.
                listView.scrollToPosition(0);
            }
        });
        topicId = getIntent().getLongExtra("id", 0L);
        loadTopic();
    }

    /**
     * When the topic forbids comments, the button is hidden outright and the cached flag is left
     * as it was, so a later toggle cannot reveal it. Otherwise the animated toggle runs only on a
     * real change.
     */
    protected void setCommentVisible(boolean visible) {
        if (!topicDetail.canComment) {
            commentButton.setVisibility(View.GONE);
            return;
        }
        if (commentVisible != visible) {
            commentVisible = visible;
            TopicActions.toggleViewWithAnimation(this, commentButton, commentVisible);
        }
    }

    private void setBackToTopVisible(boolean visible) {
        if (backToTopVisible != visible) {
            backToTopVisible = visible;
            TopicActions.toggleViewWithAnimation(this, backToTopView, backToTopVisible);
        }
    }

    /**
     * Dispatches on the message code and runs on the main thread, so adapters are touched
     * directly. Codes without a case below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusMessage status) {
        switch (status.getCode()) {
            case 4001:
                if (detailAdapter != null) {
                    // Only forum topics build detailAdapter, so this has no effect on circle or PK
                    // screens.
                    detailAdapter.refresh();
                }
                break;
            case 4002:
                if (detailAdapter != null && status.getPayload() instanceof JLQData) {
                    JLQData newData = (JLQData) status.getPayload();
                    List<JLQData> dataList = detailAdapter.getItems();
                    for (JLQData data : dataList) {
                        // Items are matched by id and merged through updateOf. The first match
                        // ends the search.
                        if (data.id == newData.id) {
                            data.updateOf(newData);
                            detailAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 4003:
            case 4004:
                if (detailAdapter != null) {
                    List<JLQData> dataList = detailAdapter.getItems();
                    // The reply's subjectId is matched against item ids, and the reply is attached
                    // to the first item with that id.
                    Reply newReply = (Reply) status.getPayload();
                    if (newReply != null) {
                        search:
                        for (JLQData data : dataList) {
                            if (data.id == newReply.subjectId) {
                                data.addReply(newReply);
                                break search;
                            }
                        }
                    }
                    // Redraws the whole list, even when no item matched or the payload was null.
                    detailAdapter.notifyDataSetChanged();
                } else if (commentAdapter != null) {
                    // On a PK topic only code 4004 sets commentFlag; code 4003 adds the comment
                    // without changing the flag.
                    if (topicDetail.type == TYPE_PK && status.getCode() == 4004) {
                        topicDetail.commentFlag = true;
                    }
                    // Circle and PK screens insert the reply straight into the comment list.
                    commentAdapter.addComment((Reply) status.getPayload());
                }
                break;
            case 4005:
                if (detailAdapter != null) {
                    List<JLQData> dataList = detailAdapter.getItems();
                    Reply newReply = (Reply) status.getPayload();
                    if (newReply != null) {
                        // Removal follows the add branch: match by subjectId and act on the first
                        // match only.
                        for (JLQData data : dataList) {
                            if (data.id == newReply.subjectId) {
                                data.removeReply(newReply);
                                break;
                            }
                        }
                    }
                } else if (commentAdapter != null) {
                    commentAdapter.removeComment((Reply) status.getPayload());
                }
                break;
            case 4006:
                if (commentAdapter != null) {
                    Reply reply = (Reply) status.getPayload();
                    // Finds the comment row by reply id and rebinds only that row with a praise
                    // payload, which lets the adapter do a partial bind.
                    for (int i = 0; i < commentAdapter.getItems().size(); i++) {
                        Reply r = (Reply) commentAdapter.getItems().get(i);
                        if (reply.id == r.id) {
                            commentAdapter.notifyItemChanged(i, "replay_praise");
                            break;
                        }
                    }
                }
                break;
            case 4007:
                if (detailAdapter != null && status.getPayload() instanceof Long) {
                    // The payload is a boxed Long holding the id to remove. Only the first item
                    // with that id is removed, after which the loop stops.
                    long deleteTopId = (long) status.getPayload();
                    List<JLQData> dataList = detailAdapter.getItems();
                    for (JLQData data : dataList) {
                        if (data.id == deleteTopId) {
                            detailAdapter.removeItem(dataList.indexOf(data));
                            break;
                        }
                    }
                }
                break;
            case 4008:
                if (detailAdapter != null && status.getPayload() instanceof JLQData) {
                    JLQData praiseData = (JLQData) status.getPayload();
                    // Uses the same id match as 4002, but notifies only the matched position with
                    // a praise payload.
                    for (int i = 0; i < detailAdapter.getItemCount(); i++) {
                        JLQData data = detailAdapter.getItem(i);
                        if (data.id == praiseData.id) {
                            data.updateOf(praiseData);
                            detailAdapter.notifyItemChanged(i, "pay_loads_praise");
                            break;
                        }
                    }
                }
                break;
            // Carries the server's record of the chosen PK side and the counts. The result is
            // applied only when commentAdapter exists, as it does only for circle and PK topics.
            case 4009:
                if (commentAdapter != null && status.getPayload() instanceof ResultForumTopic) {
                    ResultForumTopic result = (ResultForumTopic) status.getPayload();
                    // Copies the side and both side counts into the shared topicDetail, which the
                    // adapters read when they rebind.
                    topicDetail.viewType = result.viewType;
                    topicDetail.view1Count = result.view1Count;
                    topicDetail.view2Count = result.view2Count;
                    // An empty comment list redraws only position 0; otherwise the full list is
                    // rebound.
                    if (commentAdapter.isEmpty()) {
                        commentAdapter.notifyItemChanged(0);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                // Runs even without commentAdapter. After a dialog pick, viewType 1 opens the
                // first side's view and any other value opens the second.
                if (pendingOpenCircle) {
                    if (topicDetail.viewType == 1) {
                        TopicActions.openView1(this, topicDetail);
                    } else {
                        TopicActions.openView2(this, topicDetail);
                    }
                    pendingOpenCircle = false;
                }
                break;
            case 4010:
                // The payload is unboxed to an int position and passed, with the topic, to the
                // view-point screen.
                int position = (int) status.getPayload();
                CircleRouter.openViewPoint(this, topicDetail, topicId, position, false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(ListMessage listMessage) {
        // Forwards follow changes to the forum adapter only.
        if (detailAdapter != null) {
            detailAdapter.onUserFollowChanged(listMessage);
        }
    }

    /**
     * Shows the empty view while the request runs, then builds the type-specific list on success.
     * A null result or a failure shows an error whose retry calls loadTopic again.
     */
    private void loadTopic() {
        emptyView.show();
        TopicRepository.getInstance().loadTopicDetail(topicId, new ResultCallback<TopicDetail>() {
            @Override
            public void onSuccess(int resultCode, TopicDetail result, boolean isCache) {
                if (result != null) {
                    emptyView.hide();
                    // Stored before the init calls, because they hand it to the adapters.
                    topicDetail = result;
                    if (topicDetail.type == TYPE_FORUM) {
                        initForumTopic();
                        trackEvent("forum_themet_detail_v", topicId, null);
                        commentButton.setVisibility(View.VISIBLE);
                    } else if (topicDetail.type == TYPE_CIRCLE) {
                        initCircleTopic();
                        trackEvent("forum_themec_detail_v", topicId, null);
                        commentButton.setVisibility(View.VISIBLE);
                    } else if (topicDetail.type == TYPE_PK) {
                        initPkTopic();
                        // The PK view event is tracked only when pkMode is 0.
                        if (pkMode == 0) {
                            trackEvent("forum_PKtheme_v", AccountManager.getInstance().getUser().getUserId(), topicId);
                        }
                        // PK screens start with the comment button hidden, and the delayed task
                        // below decides when it appears.
                        commentButton.setVisibility(View.GONE);
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If the list can still scroll down, it scrolls by the measured
                                // height of the PK adapter's content view, and scroll direction
                                // then drives the button. If it cannot scroll, no scroll events
                                // will come, so the button is shown directly. The cast holds
                                // because PK topics always build a TopicReplyAdapter.
                                if (listView.canScrollVertically(1)) {
                                    View contentView = ((TopicReplyAdapter) commentAdapter).getContentView();
                                    if (contentView != null) {
                                        listView.scrollBy(0, contentView.getMeasuredHeight());
                                    }
                                } else {
                                    commentButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, DELAY_MS);

                    }
                    // shareItem is created once and reused. The share action reads topicDetail
                    // only when it is clicked.
                    setupShareItem();
                } else {
                    emptyView.showErrorStatus("话题加载失败，请重试~", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadTopic();
                        }
                    });
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                emptyView.showErrorStatus(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTopic();
                    }
                });
            }
        });

    }

    /**
     * Needs commentAdapter to exist already. Attaches the pager and the reply listeners. The pager
     * checks topicDetail.type on every page to choose between PK comments and ordinary replies.
     */
    private void setupLoaders() {
        commentAdapter.setPagerListener(new PagerListener() {
            @Override
            public void onPagerLoad(final LoadType type, int page, int pageSize) {
                if (topicDetail.type == TYPE_PK) {
                    TopicRepository.getInstance().loadPkComments(topicId, page, pageSize, pkMode, new ResultCallback<PKCommentData>() {
                        @Override
                        public void onSuccess(int resultCode, PKCommentData result, boolean isCache) {
                            // Overwritten with each page's total.
                            commentCount = result.commentCount;
                            List<Reply> replies = result.commentsData;
                            // With a non-zero pkMode, every reply's viewText is blanked before
                            // display and the refreshList hook runs.
                            if (pkMode != 0) {
                                for (Reply reply : replies) {
                                    reply.viewText = "";
                                }
                                refreshList();
                            }
                            // The LoadType that triggered the request is handed back, so the
                            // adapter places this page for that request.
                            commentAdapter.loadData(type, replies);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            commentAdapter.onLoadError(type, errorMsg);
                        }
                    });
                } else {
                    TopicRepository.getInstance().loadReplies(topicId, page, pageSize, new ResultCallback<List<Reply>>() {
                        @Override
                        public void onSuccess(int resultCode, List<Reply> result, boolean isCache) {
                            commentAdapter.loadData(type, result);
                        }

                        @Override
                        public void onFail(int errorCode, String errorMsg) {
                            commentAdapter.onLoadError(type, errorMsg);
                        }
                    });
                }
            }
        });
        // The reply tap, footer praise and more-action listeners all get the topic id, and the tap
        // listener also gets the emoji keyboard.
        commentAdapter.setCommentListener(new ReplyClickListener(this, topicId, emojiKeyBoard));
        commentAdapter.bindFooterViewHolder(new ReplyPraiseListener(this, topicId));
        commentAdapter.setReplyActionListener(new ReplyMoreListener(this, topicId));
    }

    private void initCircleTopic() {
        // Circle topics use a TopicDetailAdapter. refresh comes after setupLoaders, so the pager
        // is attached first.
        commentAdapter = new TopicDetailAdapter(this, topicId, topicDetail);
        listView.setAdapter(commentAdapter);
        setupLoaders();
        commentAdapter.refresh();
    }

    private void initPkTopic() {
        commentButton.setText(R.string.jy);
        // Must run first: it creates the TopicReplyAdapter that setAdapter and setupLoaders use.
        dismissLoading();
        listView.setAdapter(commentAdapter);
        setupLoaders();
        commentAdapter.refresh();
    }

    /**
     * Builds the PK adapter and makes this activity its reason listener, so taps reach
     * onReasonClick.
     */
    protected void dismissLoading() {
        commentAdapter = new TopicReplyAdapter(this, topicId, topicDetail);
        commentAdapter.setReasonListener(this);
    }

    /**
     * Forum topics page JLQData items through detailAdapter, which is also given the current user
     * id.
     */
    private void initForumTopic() {
        detailAdapter = new TopicPraiseAdapter(this, topicId, topicDetail);
        listView.setAdapter(detailAdapter);
        detailAdapter.setCurrentUserId(AccountManager.getInstance().getUser().getUserId());
        detailAdapter.setPagerListener(new PagerListener() {
            @Override
            public void onPagerLoad(final LoadType type, int page, int pageSize) {
                TopicRepository.getInstance().loadJlqData(topicId, page, pageSize, new ResultCallback<List<JLQData>>() {
                    @Override
                    public void onSuccess(int resultCode, List<JLQData> result, boolean isCache) {
                        detailAdapter.loadData(type, result);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        detailAdapter.onLoadError(type, errorMsg);
                    }
                });
            }
        });
        detailAdapter.refresh();
    }

    /**
     * Empty hook, called after a PK page loads with a non-zero pkMode.
     */
    protected void refreshList() {

    }

    protected void setupShareItem() {
        if (shareItem == null) {
            shareItem = new ActionBarHost.ButtonConfig(R.drawable.lz, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicActions.shareTopic(JLQTopicDetailActivity.this, topicDetail);
                }
            });
        }
        addButton(shareItem);
    }

    /**
     * Built lazily on the first comment tap of a PK topic with viewType 0. Each button logs the
     * pick with position 1 or 2, and shows a toast instead when the topic forbids comments.
     * Otherwise it sets pendingOpenCircle and records the side number and that side's text, along
     * with both counts, the join number and both texts. The 4009 branch of onEventMainThread then
     * opens the view.
     */
    private void initPkDialog() {
        actionDialog = new TopicChoiceDialog(this, R.style.b);
        actionDialog.setListener(new TopicChoiceDialog.ChoiceListener() {
            @Override
            public void onFirstClick() {
                EventBuilder.create("forum_PKtheme_view_c")
                        .withId(AccountManager.getInstance().getUser().getUserId()).withType(topicDetail.topicId)
                        .withPosition(1)
                        .send();
                if (!topicDetail.canComment) {
                    ToastUtils.showToast(R.string.dj);
                    return;
                }
                pendingOpenCircle = true;
                ForumManager.getInstance().recordTopicViewData(JLQTopicDetailActivity.this, topicId, 1, topicDetail.view1Text, topicDetail.view1Count, topicDetail.view2Count, topicDetail.joinNumber, topicDetail.view1Text, topicDetail.view2Text);
            }

            @Override
            public void onSecondClick() {
                EventBuilder.create("forum_PKtheme_view_c")
                        .withId(AccountManager.getInstance().getUser().getUserId()).withType(topicDetail.topicId)
                        .withPosition(2)
                        .send();
                if (!topicDetail.canComment) {
                    ToastUtils.showToast(R.string.dj);
                    return;
                }
                pendingOpenCircle = true;
                ForumManager.getInstance().recordTopicViewData(JLQTopicDetailActivity.this, topicId, 2, topicDetail.view2Text, topicDetail.view1Count, topicDetail.view2Count, topicDetail.joinNumber, topicDetail.view1Text, topicDetail.view2Text);
            }
        });
        // The texts are set once, from the topic as it was when the dialog was built.
        actionDialog.setTexts(topicDetail.name, topicDetail.view1Text, topicDetail.view2Text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aa3) {
            AnalyticsTracker.onEvent("e0432");
            Analytics.trackEventWithValue("forum_theme_add_c", topicId);
            if (topicDetail != null) {
                if (topicDetail.type == TYPE_FORUM) {
                    if (!AppConfig.getInstance().isForumSubjectOpen()) {
                        ToastUtils.showToast(R.string.e6);
                        return;
                    }
                    // Forum topics open the publish screen with the topic's category id and label.
                    PublishCircleActivity.start(this, topicId, topicDetail.categoryId, topicDetail.label);
                } else if (topicDetail.type == TYPE_CIRCLE) {
                    if (!AppConfig.getInstance().isForumCommentOpen()) {
                        ToastUtils.showToast(R.string.e6);
                        return;
                    }
                    if (!User.checkUserPhone(this)) {
                        return;
                    }
                    // Circle topics comment inline: after the phone check, restoreKeyboard is
                    // called with this topic id, the same key that onCancel uses to save drafts.
                    TopicActions.restoreKeyboard(emojiKeyBoard, topicId);
                } else if (topicDetail.type == TYPE_PK) {
                    if (!AppConfig.getInstance().isForumCommentOpen()) {
                        ToastUtils.showToast(R.string.e6);
                        return;
                    }
                    // viewType 0 shows the side dialog, 1 or 2 opens that side's view, and any
                    // other value does nothing.
                    if (topicDetail.viewType == 0) {
                        if (actionDialog == null) {
                            initPkDialog();
                        }
                        actionDialog.show();
                    } else if (topicDetail.viewType == 1) {
                        TopicActions.openView1(this, topicDetail);
                    } else if (topicDetail.viewType == 2) {
                        TopicActions.openView2(this, topicDetail);
                    }
                }
            }
        }
    }

    @Override
    public void onReasonClick() {
        if (!AppConfig.getInstance().isForumCommentOpen()) {
            ToastUtils.showToast(R.string.e6);
            return;
        }
        if (topicDetail.viewType == 1) {
            TopicActions.openView1(JLQTopicDetailActivity.this, topicDetail);
        } else if (topicDetail.viewType == 2) {
            TopicActions.openView2(JLQTopicDetailActivity.this, topicDetail);
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen leaves view.
        TopicActions.hideKeyboard(emojiKeyBoard);
    }

    @Override

    public void onSubmit(String text, String tag) {
        // Posts the submitted text as a comment on this topic.
        TopicActions.postComment(this, emojiKeyBoard, topicId, text);
    }

    @Override
    public void onCancel(String text, String tag) {
        // Keeps the unsent text as a draft under this topic id.
        TopicActions.saveDraft(emojiKeyBoard, topicId, text);
    }

    @Override
    public void onPhotoSelect() {

    }

    @Override
    public void onShow() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.onEvent("e0431");
        // Each pause sends a detail-view event carrying the page duration.
        EventBuilder.create("forum_theme_detail_v").withId(topicId).withDuration(getPageDuration()).send();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
