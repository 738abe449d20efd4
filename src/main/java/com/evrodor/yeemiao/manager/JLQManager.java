/*
 * Keeps in-memory state for a feed of subjects. It loads pages through API into a cache keyed by
 * subject id, and sends praise and unpraise requests while allowing only one request in flight per
 * subject. It applies local edits such as praise counts and new replies to the cached objects,
 * then announces each change over EventBus. The cache holds the same objects passed to the
 * adapter, so changes made here show up in the list. Most methods are synchronized on the
 * singleton.
 */
package com.evrodor.yeemiao.manager;

import android.app.Activity;

import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.event.ReplyEvent;
import com.evrodor.yeemiao.event.SubjectEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.JLQDataListResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.ui.adapter.JLQListAdapter;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.JLQContentData;
import com.evrodor.yeemiao.vo.Reply;
import com.evrodor.yeemiao.vo.Stats;
import com.evrodor.yeemiao.vo.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 家里圈模块统一管理类
 * <p>
 * 管理家里圈模块状态<br>
 * 点赞状态，评论状态管理<br>
 * 由管理类提供具体数据的封装{@link JLQContentData JLQContentData}
 * </p>
 */

public class JLQManager {

    //单例引用
    private static JLQManager defaultManager;

    /**
     * Ids of subjects with a praise or unpraise in flight; an id is added before the request and
     * removed in every callback.
     */
    private LinkedList<Long> praiseArray = new LinkedList();

    /**
     * Keyed by subject id; when a page repeats an id, the first object cached is kept.
     */
    private Map<Long, JLQContentData> cacheArray = new HashMap<>();


    private int startPage = 1;

    public static JLQManager getDefault() {
        if (defaultManager == null) {
            defaultManager = new JLQManager();
        }
        return defaultManager;
    }

    /**
     * Page 1 clears the cache so a refresh starts fresh. There are more pages when a full page
     * comes back: with pageSize 20, 20 items means more and 13 means last page.
     */
    public void load(Activity activity, final int type, int page, final int pageSize,final JLQListAdapter adapter) {
        if (page == 1) {
            cacheArray.clear();
        }

        API.getJLQListData(activity, page, pageSize, new ResponseListener<JLQDataListResponse>() {
            @Override
            public void onSuccess(JLQDataListResponse response) {
                boolean hasMorePage;
                if (response.getData() != null) {
                    hasMorePage = response.getData().size() == pageSize;
                } else {
                    hasMorePage = false;
                }
                // Must run before fillData: addCache removes already cached subjects from the
                // response list, so the adapter receives only new ones.
                addCache(response.getData());
                adapter.fillData(type, response.getData(), hasMorePage);
            }

            @Override
            public void onError(HError error) {
                adapter.onLoadError(type);
            }
        });
    }

    public synchronized void praise(Activity context,JLQContentData data) {
        praise(context,data.id);
    }
    /**
     * Needs a logged-in user, since user is dereferenced without a check. A subject already in
     * praiseArray is skipped silently.
     */
    public synchronized void praise(Activity context,final long subjectId) {

        User user = YeemiaoApp.getInstance().getUser_2();
        if (praiseArray.indexOf(subjectId) == -1) {
            addToPraiseArray(subjectId);
            API.praiseSubject(context, subjectId, user.getDisplayName(), (user.getCurrentChild() != null ? user.getCurrentChild().getHeadUrl() : null), new ResponseListener<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    removeToPraiseArray(subjectId);
                    // Counts change only after the server confirms; cancel and error release the
                    // guard without touching cached data.
                    modifyCacheDataPraise(subjectId, true);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    removeToPraiseArray(subjectId);
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    removeToPraiseArray(subjectId);
                }
            });
        }
    }

    public synchronized void unpraise(Activity context,JLQContentData data) {
        unpraise(context,data.id);
    }

    /**
     * Uses the same in-flight list as praise, so a praise and an unpraise for one subject can
     * never overlap.
     */
    public synchronized void unpraise(Activity context,final long subjectId) {
        if (praiseArray.indexOf(subjectId) == -1) {
            addToPraiseArray(subjectId);
            API.unpraiseSubject(context, subjectId, new ResponseListener<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    removeToPraiseArray(subjectId);
                    modifyCacheDataPraise(subjectId, false);
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    removeToPraiseArray(subjectId);
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    removeToPraiseArray(subjectId);
                }
            });
        }
    }

    private synchronized void addToPraiseArray(long subjectId) {
        praiseArray.add(subjectId);
    }

    /**
     * The long autoboxes to Long, so LinkedList.remove(Object) is chosen rather than remove(int
     * index).
     */
    private synchronized void removeToPraiseArray(long subjectId) {
        praiseArray.remove(subjectId);
    }

    private synchronized void modifyCacheDataPraise(long subjectId, boolean isPraise) {
        modifyCacheDataPraise(getSubjectById(subjectId),isPraise);
    }
    /**
     * Sets the flag and moves praiseQty by one, never below 0: unpraising a count of 0 leaves 0.
     * SubjectEvent(2) is posted after each change to a cached subject.
     */
    private synchronized void modifyCacheDataPraise(JLQContentData data,boolean isPraise) {
        if (data != null) {
            data.isPraise = isPraise;
            if (data.stats == null) {
                data.stats = new Stats();
            }
            if (data.isPraise) {
                data.stats.praiseQty++;
            } else {
                if (data.stats.praiseQty > 0)
                    data.stats.praiseQty--;
            }
            EventBus.getDefault().post(new SubjectEvent(2));
        }
    }

    /**
     * Builds a reply authored by the current user, with city path and avatar when available, then
     * adds it to the cached subject and posts ReplyEvent(2). The overload below posts
     * ReplyEvent(1).
     */
    public synchronized void addReply(long subjectId, long id, String content) {
        // Without a logged-in user nothing is built and no event is posted.
        if(YeemiaoApp.getInstance().getUser_2() == null){
            return;
        }
        Reply reply = new Reply();
        reply.id = id;
        reply.subjectId = subjectId;
        reply.content = content;
        if(MapManager.getDefault().getCurrentLocation() != null){
            reply.cityText = MapManager.getDefault().getCurrentLocation().getPath();
        }
        reply.createTime = TimeUtils.getNowString();
        Reply.User user = new Reply.User();
        user.id = YeemiaoApp.getInstance().getUser_2().getUserId();
        user.nickName = YeemiaoApp.getInstance().getUser_2().getDisplayName();
        Child child = YeemiaoApp.getInstance().getUser_2().getCurrentChild();
        if (child != null)
            user.avatar = child.getHeadUrl();
        reply.user = user;
        // The cache is updated only if the subject is cached, but the event is posted either way.
        addReply(subjectId,reply);
        EventBus.getDefault().post(new ReplyEvent(2, reply));
    }
    public synchronized void addReply(Reply feedReply, long id, String content) {
        if(YeemiaoApp.getInstance().getUser_2() == null || feedReply == null){
            return;
        }
        Reply reply = new Reply();
        reply.id = id;
        reply.subjectId = feedReply.subjectId;
        reply.content = content;
        if(MapManager.getDefault().getCurrentLocation() != null){
            reply.cityText = MapManager.getDefault().getCurrentLocation().getPath();
        }
        reply.createTime = TimeUtils.getNowString();
        Reply.User user = new Reply.User();
        user.id = YeemiaoApp.getInstance().getUser_2().getUserId();
        user.nickName = YeemiaoApp.getInstance().getUser_2().getDisplayName();
        Child child = YeemiaoApp.getInstance().getUser_2().getCurrentChild();
        if (child != null)
            user.avatar = child.getHeadUrl();
        reply.user = user;
        // feedUser records the author of the reply being answered.
        reply.feedUser = feedReply.user;
        addReply(feedReply.subjectId,reply);
        EventBus.getDefault().post(new ReplyEvent(1, reply));
    }

    public synchronized void addReply(long subjectId, Reply reply) {
        addReply(getSubjectById(subjectId),reply);
    }
    /**
     * Overwrites the reply's subjectId with data.id, increments commentQty and puts the reply
     * first. A null or empty comment list is replaced by a new list holding only this reply.
     */
    public synchronized void addReply(JLQContentData data, Reply reply) {
        if (data != null && reply != null) {
            reply.subjectId = data.id;
            if (data.stats == null) {
                data.stats = new Stats();
            }
            data.stats.commentQty++;
            List<Reply> comments = data.comments;
            if (comments != null && comments.size() > 0) {
                comments.add(0, reply);
            } else {
                comments = new ArrayList<>();
                comments.add(reply);
            }
            data.comments = comments;
        }
    }

    /**
     * Returns null for ids not loaded since the last clear.
     */
    public synchronized JLQContentData getSubjectById(long id){
        return cacheArray.get(id);
    }
    /*
    * 添加数据到缓存
    * @param list 列表指针
    * */
    public synchronized void addCache(List<JLQContentData> list) {
        // Removes duplicates from the caller's list in place, so the list must support iterator
        // removal. Example: a page with ids 5 and 6 where 5 is cached leaves the list as [6].
        if (list != null) {
            Iterator<JLQContentData> iterator = list.iterator();
            while (iterator.hasNext()){
                JLQContentData data = iterator.next();
                if(cacheArray.get(data.id) == null){
                    cacheArray.put(data.id, data);
                }else{
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Unlike the list overload, this replaces any cached subject with the same id.
     */
    public synchronized void addCache(JLQContentData data) {
        if(data != null){
            cacheArray.put(data.id, data);
        }
    }

    /**
     * Later praise or reply edits to subjects that were cached are ignored until those subjects
     * are loaded again.
     */
    public void clear(){
        cacheArray.clear();
    }
}
