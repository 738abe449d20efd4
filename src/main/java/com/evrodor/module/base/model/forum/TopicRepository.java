/*
 * Fetches forum topics, topic details, PK content and comments through ForumApi and passes each
 * result to a ResultCallback. The typed wrappers report with the code 1000000. Hot topics for the
 * find page also go through a greenDAO cache. loadHotTopics first answers from rows stored under a
 * tag. HotTopicCallback then wipes those rows, stores the fresh list with its order and tag, and
 * answers only a caller the cache did not already serve. Deleting a reply reports success on the
 * default EventBus instead of through a callback.
 */
package com.evrodor.module.base.model.forum;

import android.app.Activity;

import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.model.db.dao.DBTopicDao;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.PKCommentData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.TopicDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 论坛帖子相关
 */
public class TopicRepository {
    private static final String HOME_HOT_TOPIC_KEY = "home_hot_topic";
    /**
     * Tag written to and filtered on for the find-page hot topic rows. loadHotTopics reads with
     * it, and HotTopicCallback deletes and rewrites with it, so all of them must use the same
     * value.
     */
    private static final String FIND_HOT_TOPIC_KEY = "find_hot_topic";

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final TopicRepository INSTANCE = new TopicRepository();
    }

    private TopicRepository() {

    }

    public static TopicRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取话题信息
     */
    public void loadForumTopics(final Long categoryId, final ResultCallback<List<ResultForumTopic>> callback) {
        // This wrapper, and those in loadTopics and loadTopicDetail, forwards the data with code
        // 1000000 and false as the cache flag, or the exception detail on error. It drops the
        // result when callback is null.
        ForumApi.getSubjectTopics(categoryId, new TypedApiCallback<List<ResultForumTopic>>() {

            @Override
            public void onSuccess(ApiResponse<List<ResultForumTopic>> result) {
                handleResponse((ApiResponse) result);
            }

            public void handleResponse(ApiResponse<List<ResultForumTopic>> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 获取话题信息列表
     */
    public void loadTopics(int pageNo, int pageSize, final ResultCallback<List<DBTopic>> callback) {
        ForumApi.getSmallTopics(pageNo, pageSize, new TypedApiCallback<List<DBTopic>>() {

            @Override
            public void onSuccess(ApiResponse<List<DBTopic>> result) {
                handleResponse((ApiResponse) result);
            }

            public void handleResponse(ApiResponse<List<DBTopic>> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 获取话题详情
     */
    public void loadTopicDetail(Long topicId, final ResultCallback<TopicDetail> callback) {
        ForumApi.getTopicDetail(topicId, new TypedApiCallback<TopicDetail>() {

            @Override
            public void onSuccess(ApiResponse<TopicDetail> result) {
                handleResponse((ApiResponse) result);
            }

            public void handleResponse(ApiResponse<TopicDetail> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 获取PK的内容
     */
    public void loadCurrentTopicDetail(final ResultCallback<TopicDetail> callback) {
        // Nothing is overridden, so delivery to callback is whatever ApiCallback itself does with
        // the response. The same holds for the three methods below.
        ForumApi.getSinglePkTopic(new ApiCallback<TopicDetail>(callback) {

        });
    }

    /**
     * 获取PK的评论信息
     */
    public void loadPkComments(long topicId, int pageNo, int pageSize, int order, ResultCallback<PKCommentData> callback) {
        ForumApi.getPkTopicComments(topicId, pageNo, pageSize, order, new ApiCallback<PKCommentData>(callback) {

        });
    }

    /**
     * 获取话题的评论信息
     */
    public void loadReplies(long topicId, int pageNo, int pageSize, ResultCallback<List<Reply>> callback) {
        ForumApi.getTalkTopicComments(topicId, pageNo, pageSize, new ApiCallback<List<Reply>>(callback) {

        });
    }


    /**
     * 获取精灵圈
     */
    public void loadJlqData(final Long topicId, final int categoryId, final int pageSize, final ResultCallback<List<JLQData>> callback) {
        ForumApi.getTopicComments(topicId, categoryId, pageSize, new ApiCallback<List<JLQData>>(callback) {

        });
    }

    /**
     * 删除回复
     */
    public void deleteReply(Activity activity, Long topicId, final Reply reply) {
        // Only success is handled here, and reply.id is read before the request is sent, so reply
        // must be non-null.
        ForumApi.deleteTopicComment(activity, topicId, reply.id, new ActivityApiCallback<Void>(activity) {

            @Override
            public void onSuccess(ApiResponse<Void> result) {
                handleResponse((ApiResponse) result);
            }

            public void handleResponse(ApiResponse<Void> response) {
                // Success has no callback; instead code 4005 with the deleted reply is posted on
                // the default EventBus.
                EventBus.getDefault().post(new StatusMessage(4005, reply));
            }
        });
    }

    public String buildTopicShareUrl(long topicId, int topicType) {
        // The fixed locale keeps %d output independent of device settings. For example, topicId 15
        // and topicType 2 fill the two positional slots as 15 and 2.
        return String.format(Locale.CHINESE, "https://dm.app.example/app-page/topicShare.html?topicId=%1$d&topicType=%2$d", topicId, topicType);
    }

    public String buildTopicUrl(long topicId, int topicType) {
        return String.format(Locale.CHINESE, "https://dm.app.example/app-forum/index.html?topicId=%1$d&topicType=%2$d", topicId, topicType);
    }

    /**
     * Answers at most once. It answers from the cache with the flag true when the cache holds
     * rows, otherwise later with the network result. The network request is sent in both cases so
     * the cache is refreshed.
     */
    public void loadHotTopics(ResultCallback<List<DBTopic>> callback) {

        List<DBTopic> cachedTopics = queryCachedTopics(FIND_HOT_TOPIC_KEY);

        if (cachedTopics != null && cachedTopics.size() > 0 && callback != null) {
            //有缓存时先返回缓存，服务端数据只用于刷新缓存
            callback.onSuccess(1000000, cachedTopics, true);
            // Clearing the local reference makes HotTopicCallback skip delivery, so a caller
            // already served from cache is not called again when the refresh lands.
            callback = null;
        }
        ForumApi.getFindTopics(new HotTopicCallback(callback, FIND_HOT_TOPIC_KEY));
    }

    /**
     * Rows for the tag come back ordered by the Sort index HotTopicCallback assigned. On a
     * database error the empty list is returned, so callers never get null.
     */
    private List<DBTopic> queryCachedTopics(String tag) {
        List<DBTopic> result = new ArrayList<>();
        try {
            result = DBFactory.sharedSessions().getDBTopicDao().queryBuilder().where(DBTopicDao.Properties.Tag.eq((Object) tag)).orderAsc(DBTopicDao.Properties.Sort).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds callback and tag for one request and nulls callback after its first delivery, so each
     * instance answers at most once, through success or error.
     */
    private static class HotTopicCallback extends TypedApiCallback<List<DBTopic>> {

        ResultCallback<List<DBTopic>> callback;

        String tag;

        HotTopicCallback(ResultCallback<List<DBTopic>> callback, String tag) {
            this.callback = callback;
            this.tag = tag;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBTopic>> result) {
            handleResponse((ApiResponse) result);
        }

        public void handleResponse(ApiResponse<List<DBTopic>> response) {

            //先清空该类型的缓存
            try {
                // Old rows for the tag are removed even when the new list is empty or null, so an
                // empty server answer leaves no cached hot topics. A failed delete is only logged
                // and the insert still runs.
                DBFactory.sharedSessions().getDBTopicDao().queryBuilder().where(DBTopicDao.Properties.Tag.eq((Object) tag)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<DBTopic> topicList = response != null ? response.getData() : null;
            if (topicList != null && topicList.size() > 0) {
                // List position becomes the stored sort key: three topics get Sort 0, 1 and 2, the
                // order queryCachedTopics returns them in.
                for (int i = 0; i < topicList.size(); i++) {
                    topicList.get(i).setSort(i);
                    topicList.get(i).setTag(tag);
                }
                try {
                    DBFactory.sharedSessions().getDBTopicDao().insertOrReplaceInTx(topicList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                // Unlike the other loaders this reports code 0, and topicList is null when the
                // response or its data is null.
                callback.onSuccess(0, topicList, false);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException exception) {
            if (callback != null) {
                callback.onFail(0, exception.getDetail());
                callback = null;
            }
        }
    }
}
