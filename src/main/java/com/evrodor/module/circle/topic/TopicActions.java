/*
 * Static helpers for the topic detail screen. They open the publish page for either vote side,
 * build share data, animate views and style cards. They also drive the shared emoji keyboard used
 * for commenting. The keyboard's tag is the shared state: a Reply means the user is answering that
 * reply, anything else means a comment on the topic itself. restoreKeyboard, saveDraft and
 * postComment each branch on that tag. restoreKeyboard and saveDraft use the same draft keys, type
 * 5 with the reply id or type 4 with the topic id, so a saved draft comes back when the same
 * target is reopened. saveDraft clears the tag afterwards.
 */
package com.evrodor.module.circle.topic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.forum.TopicRepository;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.TopicDetail;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.route.CircleRouter;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.yeemiao.R;

public class TopicActions {

    /**
     * 评论view1
     */
    public static void openView1(Context context, TopicDetail topicDetail) {
        String view1Text = topicDetail.view1Text;
        // An empty or null label from the server falls back to a default string resource.
        if (TextUtils.isEmpty(view1Text)) {
            view1Text = context.getResources().getString(R.string.pb);
        }
        // The third argument 1 marks the first vote side; openView2 passes 2 for the second.
        CircleRouter.openPublishComment(context, topicDetail, 1, view1Text, false);
    }

    /**
     * 评论view2
     */
    public static void openView2(Context context, TopicDetail topicDetail) {
        String view2Text = topicDetail.view2Text;
        if (TextUtils.isEmpty(view2Text)) {
            view2Text = context.getResources().getString(R.string.lb);
        }
        CircleRouter.openPublishComment(context, topicDetail, 2, view2Text, false);
    }

    public static void shareTopic(Activity activity, TopicDetail mTopic) {
        Analytics.trackEventWithTwoValues("forum_theme_share_c", mTopic.topicId, null);
        String shareImage;
        String shareUrl;
        String shareTitle;
        String shareContent;

        // Type 3 topics share the plain topic URL with the topic name as title and its image. All
        // other types use the share URL, a fixed invitation title and no image.
        if (mTopic.type == 3) {
            shareUrl = TopicRepository.getInstance().buildTopicUrl(mTopic.topicId, mTopic.type);
            shareTitle = mTopic.name;
            shareContent = "快来说说你的看法吧";
            shareImage = mTopic.image;
        } else {
            shareUrl = TopicRepository.getInstance().buildTopicShareUrl(mTopic.topicId, mTopic.type);
            shareTitle = "我发现一个有趣的话题,你也来看看吧";
            shareImage = null;
            shareContent = mTopic.name;
        }
        // The int array lists the share channels offered, in this order.
        ShareActivity.startShare(activity, new int[]{1, 3, 4, 2}, -1L, shareTitle, shareContent, shareUrl, shareImage, "话题详情");
    }

    /**
     * 切换View的显示隐藏 带动画
     *
     * @param view      目标View
     * @param visiblity 是否显示
     */
    public static void toggleViewWithAnimation(Context context, View view, boolean visiblity) {
        if (visiblity) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.t));
        } else {
            view.setVisibility(View.GONE);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.u));
        }
    }

    /**
     * 设置气泡背景
     */
    public static void applyCardBackground(Context context, View view) {
        // The last three arguments are a shadow colour and two offsets given as zero.
        BubbleDrawable.apply(view, context.getResources().getColor(R.color.e0),
                context.getResources().getDimensionPixelSize(R.dimen.e7),
                context.getResources().getDimensionPixelSize(R.dimen.em),
                0x8A67BD09, 0, 0);
    }

    /**
     * 恢复键盘状态
     */
    public static void restoreKeyboard(EmojiKeyBoard keyboard, long topicId) {
        // Reset first so state from an earlier target does not carry over before the hint and text
        // are set.
        keyboard.resetState();
        if (keyboard.getTag() instanceof Reply) {
            //回复帖子
            Reply reply = (Reply) keyboard.getTag();
            keyboard.setHint(String.format("回复%s:", reply.user.nickName));
            // Reply drafts use type 5 keyed by reply id; topic comments use type 4 keyed by topic
            // id, matching saveDraft.
            keyboard.setText(DraftManager.getDraftContent(5, reply.id));
        } else {
            //评论帖子
            keyboard.setHint(R.string.e7);
            keyboard.setText(DraftManager.getDraftContent(4, topicId));
        }
    }

    /**
     * 存草稿
     */
    public static void saveDraft(EmojiKeyBoard keyboard, long topicId, String text) {
        // The text is trimmed before saving, so a draft of only whitespace is stored as an empty
        // string.
        String draft = text.trim();
        if (keyboard.getTag() instanceof Reply) {
            //回复帖子
            Reply reply = (Reply) keyboard.getTag();
            DraftManager.saveDraftForId(5, reply.id, draft);
        } else {
            //评论帖子
            DraftManager.saveDraftForId(4, topicId, draft);
        }
        // Clearing the tag means the next restoreKeyboard falls back to commenting on the topic
        // unless a caller sets a reply again.
        keyboard.setTag(null);
    }

    public static void postComment(Activity activity, EmojiKeyBoard keyboard, long topicId, String text) {
        // The tag chooses between replying to a reply and commenting on the topic. Both paths send
        // the current user's display name and avatar with the text.
        if (keyboard.getTag() instanceof Reply) {
            //回复帖子
            Reply reply = (Reply) keyboard.getTag();
            User user = AccountManager.getInstance().getUser();
            ForumManager.getInstance().sendReply(activity, text, topicId, reply, user.getDisplayName(), user.getDisplayAvatar());
        } else {
            //评论帖子
            User user = AccountManager.getInstance().getUser();
            ForumManager.getInstance().commentOnTopic(activity, text, topicId, user.getDisplayName(), user.getDisplayAvatar());
        }
        // The keyboard is hidden right after the send request is handed to ForumManager.
        keyboard.hideEmojiBoard();
    }

    public static void hideKeyboard(EmojiKeyBoard keyboard) {
        keyboard.hideEmojiBoard();
    }

}
