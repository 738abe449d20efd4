/*
 * Copies a LessonComment into a Reply view object. The comment's author fills reply.user. A
 * separate feedUser is filled only when the comment is addressed to someone other than its own
 * author or its parent's author. For either user, the VIP flag and badge drawable come from the
 * auth code through the two static helpers.
 */
package com.evrodor.module.base.model.lesson;

import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.yeemiao.R;

public class CommentReplyMapper {
    private static CommentReplyMapper INSTANCE;

    public static CommentReplyMapper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommentReplyMapper();
        }
        return INSTANCE;
    }

    /**
     * A non-null reply is updated in place and returned, so it must already hold a user object. A
     * null one is replaced by a new Reply with a new user.
     */
    public static Reply buildReply(LessonComment mComment, LessonComment parentComment, Reply reply) {
        if (reply == null) {
            reply = new Reply();
            reply.user = new Reply.User();
        }
        reply.id = mComment.id;
        reply.content = mComment.content;
        reply.user.name = mComment.userName;
        reply.user.nickName = mComment.userName;
        reply.user.isVip = isVipAuthCode(mComment.userAuthCode);
        reply.user.vipResId = getVipResId(mComment.userAuthCode);
        reply.user.avatar = mComment.userAvatar;
        reply.user.id = mComment.userId;
        reply.loadingMoreFeedComment = mComment.loadingMoreFeedComment;

        // Example: a parent by user 5 and this comment with feedUserId 5 give feedUser null. A
        // feedUserId of 9 instead fills feedUser from the feed fields.
        if (mComment.feedUserId == null ||
                mComment.feedUserId.equals(mComment.userId) ||
                (parentComment != null && parentComment.userId != null && parentComment.userId.equals(mComment.feedUserId))) {
            reply.feedUser = null;
        } else {
            if (reply.feedUser == null) {
                reply.feedUser = new Reply.User();
            }
            reply.feedUser.name = mComment.feedUserName;
            reply.feedUser.nickName = mComment.feedUserName;
            reply.feedUser.isVip = isVipAuthCode(mComment.feedUserAuthCode);
            reply.feedUser.vipResId = getVipResId(mComment.feedUserAuthCode);
            reply.feedUser.avatar = mComment.feedUserAvatar;
            reply.feedUser.id = mComment.feedUserId;
        }
        reply.createTime = mComment.createTime;
        return reply;
    }

    public static boolean isVipAuthCode(int authCode) {
        return authCode == 10 || authCode == 11;
    }

    /**
     * Code 11 maps to sh and every other code maps to sg, so vipResId is set even when isVip is
     * false.
     */
    public static int getVipResId(int authCode) {
        if (authCode == 11) {
            return R.drawable.sh;
        } else {
            return R.drawable.sg;
        }
    }
}
