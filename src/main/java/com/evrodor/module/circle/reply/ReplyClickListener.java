/*
 * Handles a tap on an entry in the reply list. It logs an analytics event, then opens or closes
 * the emoji keyboard so the user can answer that reply. Replying is gated by the app-wide comment
 * switch and by a phone check on the user. The keyboard's tag holds the reply being answered and
 * is shared with TopicActions, which reads it to choose the hint and the draft.
 */
package com.evrodor.module.circle.reply;

import android.app.Activity;

import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.circle.topic.TopicActions;
import com.evrodor.yeemiao.R;

public class ReplyClickListener implements ReplyAdapter.OnCommentClickListener {
    private Activity activity;
    private long topicId;
    private EmojiKeyBoard keyboard;

    public ReplyClickListener(Activity activity, long topicId, EmojiKeyBoard keyboard) {
        this.activity = activity;
        this.topicId = topicId;
        this.keyboard = keyboard;
    }

    @Override
    public void onCommentClick(final Reply reply) {
        // A null feedTopCommentId marks a top-level comment; otherwise the tap is on a nested
        // reply, so a different event name is logged.
        if (reply.feedTopCommentId == null) {
            Analytics.trackEventWithTwoValues("forum_themec_comment_c", reply.id, topicId);
        } else {
            Analytics.trackEventWithTwoValues("forum_themec_commentreply_c", reply.id, topicId);
        }
        //发评论
        if (!AppConfig.getInstance().isForumCommentOpen()) {
            ToastUtils.showToast(R.string.e6);
            return;
        }
        // The event is already logged, so taps that fail the comment switch or the phone check
        // still count in analytics.
        if (!User.checkUserPhone(activity)) {
            return;
        }
        // Reference comparison: a second tap on the same reply while the keyboard is open closes
        // it instead of reopening it.
        if (keyboard.isShowing() && keyboard.getTag() != null
                && keyboard.getTag() == reply) {
            keyboard.hideEmojiBoard();
            return;
        }
        // The tag must be set before restoreKeyboard, because that method reads it to pick the
        // reply hint and the reply draft.
        keyboard.setTag(reply);
        TopicActions.restoreKeyboard(keyboard, topicId);
    }
}
