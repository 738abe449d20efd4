/*
 * Sends a reply to a recipe comment from a message screen. Only messages of type 8448 are handled;
 * their reply extra supplies the subject and reply ids, and a loading state is shown during the
 * request. On success a toast is shown and the screen closes; other message types do nothing.
 */
package com.evrodor.module.recipe.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.recipe.RecipeModel;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.ui.MessageReplyActivity;
import com.evrodor.module.recipe.callback.CommentApiCallback;
import com.evrodor.yeemiao.R;

@Route(path = "/recipe/activity/message/reply")
public class RecipeMessageReplyActivity extends MessageReplyActivity {

    @Override
    public void sendReply(Msg message, String content) {
        switch (message.messageType) {
            case 8448: {
                final Msg.ReplyExtra extra = message.getExtra(Msg.ReplyExtra.class);
                showLoading();
                RecipeModel.getInstance().replyComment(extra.subjectId, extra.replyId, content, new CommentApiCallback(this) {
                    @Override
                    public void onSuccess(int code, ResultId data, boolean isCache) {
                        hideLoading();
                        ToastUtils.showToast(R.string.ns);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // The base callback handles the error first. The loading state is then
                        // hidden and the screen stays open.
                        super.onFail(code, msg);
                        hideLoading();

                    }
                });
            }
            break;
        }

    }


}
