/*
 * Builds a Reply for the signed-in user from the given id and text, appends it to an in-memory
 * QuesData and raises that question's reply count. The two add methods differ only in whether the
 * reply also records the user it answers. A separate map caches questions by id.
 */
package com.evrodor.module.base.model.askdoctor;

import androidx.collection.LongSparseArray;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.ApiConfig;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.vo.QuesData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.Stats;

import java.util.ArrayList;

public class ReplyHelper {

    private static ReplyHelper instance;

    public static ReplyHelper getInstance() {
        if (instance == null) {
            instance = new ReplyHelper();
        }
        return instance;
    }

    private LongSparseArray<QuesData> questionCache = new LongSparseArray<>();

    public Reply addReply(QuesData data, long replyId, String content) {
        // Returns null without changing data when no user is signed in or data is null, so callers
        // must check the result.
        if (null == AccountManager.getInstance().getUser() || data == null) {
            return null;
        }
        Reply reply = new Reply();
        reply.id = replyId;
        reply.content = content;
        // cityText stays unset when no current area is configured.
        DBArea dbArea = ApiConfig.getCurrentArea();
        if (dbArea != null) {
            reply.cityText = dbArea.getPath();
        }
        reply.createTime = DateUtils2.getCurrentDateTime();
        Reply.User user = new Reply.User();
        user.id = AccountManager.getInstance().getUser().getUserId();
        user.name = AccountManager.getInstance().getUser().getDisplayName();
        user.avatar = AccountManager.getInstance().getUser().getDisplayAvatar();
        reply.user = user;
        // A missing replies list or Stats is created on demand, so the first reply on a bare
        // QuesData yields a one-element list and a replyQty of 1.
        if (data.replies == null) {
            data.replies = new ArrayList<>();
        }
        data.replies.add(reply);
        if (data.stats == null) {
            data.stats = new Stats();
        }
        data.stats.replyQty++;
        return reply;
    }

    public Reply addReplyToReply(QuesData data, Reply feedReply, long replyId, String content) {
        if (null == AccountManager.getInstance().getUser() || data == null || feedReply == null) {
            return null;
        }
        Reply reply = new Reply();
        reply.id = replyId;
        reply.content = content;
        DBArea dbArea = ApiConfig.getCurrentArea();
        if (dbArea != null) {
            reply.cityText = dbArea.getPath();
        }
        reply.createTime = DateUtils2.getCurrentDateTime();
        Reply.User user = new Reply.User();
        user.id = AccountManager.getInstance().getUser().getUserId();
        user.name = AccountManager.getInstance().getUser().getDisplayName();
        user.avatar = AccountManager.getInstance().getUser().getDisplayAvatar();
        reply.user = user;
        // The new reply carries the answered reply's author as feedUser; otherwise it matches
        // addReply, including the count update on the parent question.
        reply.feedUser = feedReply.user;
        if (data.replies == null) {
            data.replies = new ArrayList<>();
        }
        data.replies.add(reply);
        if (data.stats == null) {
            data.stats = new Stats();
        }
        data.stats.replyQty++;
        return reply;
    }

    public void cacheQuestion(QuesData question) {
        if (question == null) return;
        // Entries are keyed by the question's id, so caching a question whose id is already
        // present replaces the earlier entry.
        questionCache.put(question.id, question);
    }

    public void clearCache() {
        questionCache.clear();
    }

}
