/*
 * Handles the praise button on a reply. It logs a like or unlike event, depending on the reply's
 * current isPraise state, then asks ForumManager to toggle the praise once the user passes the
 * phone check.
 */
package com.evrodor.module.circle.reply;

import android.app.Activity;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.ui.ReplyAdapter;

public class ReplyPraiseListener implements ReplyAdapter.OnPraiseClickListener {
    private Activity activity;
    private long topicId;

    public ReplyPraiseListener(Activity activity, long topicId) {
        this.activity = activity;
        this.topicId = topicId;
    }

    @Override
    public void onPraiseClick(final Reply reply) {
        // isPraise is read before the toggle, so true means this tap cancels an existing like.
        if (reply.isPraise) {
            Analytics.trackEventWithTwoValues("forum_themec_thumb_cancer_c", reply.id, topicId);
        } else {
            Analytics.trackEventWithTwoValues("forum_themec_thumb_c", reply.id, topicId);
        }
        if (!User.checkUserPhone(activity)) {
            return;
        }

        // The current praise state is never flipped here; ForumManager receives the whole reply
        // and decides the new state.
        ForumManager.getInstance().togglePraiseReplyTo(activity, topicId, reply);
    }

}
