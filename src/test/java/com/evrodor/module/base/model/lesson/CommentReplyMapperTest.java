/*
 * Checks that CommentReplyMapper.buildReply sets the VIP state of the commenter and of the
 * replied-to user, each from their own auth code.
 */
package com.evrodor.module.base.model.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.yeemiao.R;

import org.junit.Test;

/** A lesson comment's reply as the comment's own page shows it. */
public class CommentReplyMapperTest {

    @Test
    public void repliedToUserKeepsTheirOwnVipBadge() {
        LessonComment comment = new LessonComment();
        comment.userId = 1L;
        comment.userName = "Mum";
        comment.userAuthCode = 0;
        comment.feedUserId = 2L;
        comment.feedUserName = "Dr Lin";
        // 0 for the commenter and 11 for the other side, so only the replied-to user should get a
        // badge.
        comment.feedUserAuthCode = 11;

        Reply reply = CommentReplyMapper.buildReply(comment, null, null);

        assertFalse("the commenter is no VIP", reply.user.isVip);
        assertTrue("the replied-to user is a VIP", reply.feedUser.isVip);
        // On the comment page, auth code 11 maps to the sh drawable.
        assertEquals(R.drawable.sh, reply.feedUser.vipResId);
    }
}
