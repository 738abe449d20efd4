/*
 * Sends the text typed on the shared reply screen as a forum comment reply, choosing the request
 * by the message's type. Only two message types lead to a request. For any other type, nothing is
 * sent and the screen stays open.
 */
package com.evrodor.module.circle.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.MessageReplyActivity;
import com.evrodor.yeemiao.R;

@Route(path = "/circle/activity/message/reply")
public class JLQMessageReplyActivity extends MessageReplyActivity {

    @Override
    public void sendReply(Msg msg, String s) {
        switch (msg.messageType) {
            case 16386:
            case 16387:
                // The reply extra supplies the subject and the comment being answered. The current
                // user's display name and avatar are sent along so the reply can be shown with its
                // author.
                final Msg.ReplyExtra extra = msg.getExtra(Msg.ReplyExtra.class);
                ForumApi.replyComment(this, s, null, extra.subjectId, extra.replyId, AccountManager.getInstance().getUser().getDisplayName(),
                        AccountManager.getInstance().getUser().getDisplayAvatar(), new ActivityApiCallback<Long>(this) {
                            @Override
                            public void onSuccess(ApiResponse<Long> response) {
                                // The screen closes only on success. A failed request leaves it
                                // open with the typed text, with the callback base class deciding
                                // any error feedback.
                                finish();
                                ToastUtils.showToast(R.string.ns);
                            }


                        });
                break;
        }
    }

}
