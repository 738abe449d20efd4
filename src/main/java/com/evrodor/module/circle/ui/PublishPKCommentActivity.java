/*
 * Writes a comment that backs one view of a two-view topic. initViews reads the topic, the chosen
 * view type and the view text from the intent, draws the vote progress, prefixes the edit box with
 * the view text in brackets and registers with the EventBus; initData then hooks the length
 * listener and restores a per-topic draft. The length listener updates the counter, saves the
 * draft under key 22 with the topic id, and enables submit only for non-empty text. Sending goes
 * through ForumManager.commentWithType, and the screen closes when a StatusMessage with code 4004
 * arrives.
 */
package com.evrodor.module.circle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.EmojiSelectionChangeEditText;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.module.circle.topic.VoteViewBinder;
import com.evrodor.module.circle.weight.PKProgressView;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/circle/activity/view_point/publish_comment")
public class PublishPKCommentActivity extends PublishContentActivity {
    private TextView countText;
    private EmojiSelectionChangeEditText commentEdit;
    private TextView hintText;
    private PKProgressView progressView;
    private TextView view1CountText;
    private TextView view1TextView;
    private TextView view2CountText;
    private TextView view2TextView;
    /**
     * Read from view_type with default 1; 1 gets one prefix color and any other value the other.
     */
    private int viewType;
    private String viewText;
    /**
     * Set from the data extra in initCommentViews; initData, the length listener and submitContent
     * all use its topicId, so it must be set before they run.
     */
    private TopicDetail topic;
    public final int maxLength = 800;
    private boolean draftEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Stands in for the base text watcher that initCommentViews removes.
        this.commentEdit.setOnTextLengthChangeListener(new EmojiSelectionChangeEditText.TextLengthChangeListener() {
            @Override
            public void onTextLengthChanged(int length) {
                PublishPKCommentActivity.this.countText.setText(String.format(PublishPKCommentActivity.this.getResources().getString(R.string.qg), String.valueOf(length), String.valueOf(PublishPKCommentActivity.this.maxLength)));
                if (PublishPKCommentActivity.this.draftEnabled) {
                    DraftManager.saveDraftForId(22, Long.valueOf(PublishPKCommentActivity.this.topic.topicId), PublishPKCommentActivity.this.commentEdit.getRealContent());
                }
                if (length == 0) {
                    PublishPKCommentActivity.this.updateSubmitButton(false);
                } else {
                    PublishPKCommentActivity.this.updateSubmitButton(true);
                }
            }
        });
        // Both branches end in setRealContent, with an empty string when there is no draft or
        // drafts are off.
        if (this.draftEnabled) {
            DBDraft draft = DraftManager.queryDraft(22, Long.valueOf(this.topic.topicId));
            if (draft != null) {
                this.commentEdit.setRealContent(draft.getContent());
            } else {
                this.commentEdit.setRealContent("");
            }
        } else {
            this.commentEdit.setRealContent("");
        }
    }

    @Override
    protected int getMinContentLength() {
        return 1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initCommentViews();
        EventBus.getDefault().register(this);
        trackEvent("forum_PKtheme_reason_v", AccountManager.getInstance().getUser().getUserId(), Long.valueOf(this.topic.topicId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cp;
    }

    @Override
    protected String getUploadTag() {
        return null;
    }

    @Override
    protected void submitContent(String s, List<String> list, View v) {
        Analytics.trackEventWithTwoValues("forum_PKtheme_reason_submit_c", AccountManager.getInstance().getUser().getUserId(), Long.valueOf(this.topic.topicId));
        User user = AccountManager.getInstance().getUser();
        ForumManager.getInstance().commentWithType(this, this.commentEdit.getRealContent(), Long.valueOf(this.topic.topicId), this.viewType, this.viewText, user.getDisplayName(), user.getDisplayAvatar());
        setViewEnabled(v, true);
    }

    private void initCommentViews() {
        setTitle(R.string.r9);
        this.topic = (TopicDetail) getIntent().getSerializableExtra("data");
        this.viewType = getIntent().getIntExtra("view_type", 1);
        this.viewText = getIntent().getStringExtra("view_text");
        this.view1TextView = (TextView) findViewById(R.id.als);
        this.view2TextView = (TextView) findViewById(R.id.akl);
        this.view1CountText = (TextView) findViewById(R.id.alt);
        this.view2CountText = (TextView) findViewById(R.id.akm);
        this.progressView = (PKProgressView) findViewById(R.id.a46);
        this.countText = (TextView) findViewById(R.id.akb);
        this.hintText = (TextView) findViewById(R.id.ajg);
        VoteViewBinder.bindVoteProgress(this.progressView, this.topic.viewType, this.topic.view1Count, this.topic.view2Count, this.topic.view1Text, this.topic.view2Text, this.view1CountText, this.view2CountText, this.view1TextView, this.view2TextView);
        // The counter starts at 0 of 800 before any text is entered.
        this.countText.setText(String.format(getResources().getString(R.string.qg), "0", String.valueOf(800)));
        this.commentEdit = (EmojiSelectionChangeEditText) this.contentEdit;
        // Removes the base watcher, so length changes are handled only through the listener set in
        // initData.
        this.commentEdit.removeTextChangedListener(this.textWatcher);
        if (this.viewType == 1) {
            this.commentEdit.setSpaceColor(getResources().getColor(R.color.dz));
        } else {
            this.commentEdit.setSpaceColor(getResources().getColor(R.color.ee));
        }
        // A view text of abcd, for example, gives the prefix [abcd].
        String spaceText = "[" + this.viewText + "]";
        this.commentEdit.setSpaceText(spaceText);
        this.commentEdit.setTvHint(this.hintText);
        // The filter limit is 800 plus getSpaceTextLength(), so the prefix does not eat into the
        // 800 characters the counter reports.
        this.commentEdit.setInputFilter(800, new MaxLengthFilter(this, this.commentEdit.getSpaceTextLength() + 800, String.valueOf(800)));
    }

    /**
     * Registered in initViews and unregistered in onDestroy; only code 4004 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StatusMessage msg) {
        if (msg.getCode() == 4004) {
            finish();
        }
    }

    @Override
    public void superOnBackPressed() {
        if (this.draftEnabled && this.commentEdit.getRealContent().length() > 0) {
            IconTextDialog saveDlg = new IconTextDialog.ConfirmDialogBuilder(this).setText("发表评论，可以和更多宝妈交流").setTitle("退出编辑？").setConfirmText("继续编辑").setCancelText("保存并退出").setCallback(new DialogListener.DialogCallback() {
                @Override
                public boolean onCancel() {
                    if (PublishPKCommentActivity.this.draftEnabled) {
                        DraftManager.saveDraftForId(22, Long.valueOf(PublishPKCommentActivity.this.topic.topicId), PublishPKCommentActivity.this.commentEdit.getRealContent());
                    }
                    PublishPKCommentActivity.this.finish();
                    return super.onCancel();
                }
            }).build();
            saveDlg.show();
            return;
        }
        super.superOnBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
