/*
 * A singleton wrapping the forum and topic API calls. Most load methods forward the network result
 * straight to the caller's callback, without caching. The two hot-topic lists are cached in the
 * local topic table, keyed by a tag. Their load methods deliver the stored rows first, then always
 * refresh from the network. TopicResponseListener replaces the rows for that tag and passes the
 * fresh list on only when no cached rows were delivered. deleteReply reports success through an
 * EventBus status message.
 */
package com.evrodor.module.base.model.service;

import android.app.Activity;

import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultForumTopic;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBTopic;
import com.evrodor.module.base.model.db.dao.DBTopicDao;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.vo.JLQData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.TopicDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class TopicService {

    /**
     * Tag values in the topic table that keep the find-page list and the home-page list apart in
     * the same table.
     */
    private static final String FIND_HOT_TOPIC_TAG = "find_hot_topic";
    private static final String HOME_HOT_TOPIC_TAG = "home_hot_topic";

    private TopicService() {
    }

    /**
     * The holder class is loaded only on first access, which gives lazy and thread-safe creation
     * without locking.
     */
    public static TopicService getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Like the four load methods after it, this one forwards the data or error detail to the
     * callback and allows a null callback.
     */
    public void loadForumTopics(Long regionId, final PendingRequest.Callback<List<ResultForumTopic>> pendingCallback) {
        AdvertisementApi.getForumTopics(regionId, new TypedApiCallback<List<ResultForumTopic>>() {
            @Override
            public void onSuccess(ApiResponse<List<ResultForumTopic>> response) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    public void loadHotTopics(int currentPage,int pageSize,final PendingRequest.Callback<List<DBTopic>> pendingCallback) {
        AdvertisementApi.getHotTopics(currentPage,pageSize,new TypedApiCallback<List<DBTopic>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBTopic>> response) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    public void loadTopicDetail(Long topicId,final PendingRequest.Callback<TopicDetail> pendingCallback) {
        ForumApi.getTopicDetail(topicId, new TypedApiCallback<TopicDetail>() {
            @Override
            public void onSuccess(ApiResponse<TopicDetail> response) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    public void loadReplies(long topicId,int currentPage,int pageSize,final PendingRequest.Callback<List<Reply>> pendingCallback) {
        ForumApi.getTalkTopicComments(topicId, currentPage,pageSize,new TypedApiCallback<List<Reply>>() {
            @Override
            public void onSuccess(ApiResponse<List<Reply>> response) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    public void loadJlqData(Long regionId,int currentPage,int pageSize,final PendingRequest.Callback<List<JLQData>> pendingCallback) {
        AdvertisementApi.getJlqData(regionId, currentPage,pageSize, new TypedApiCallback<List<JLQData>>() {
            @Override
            public void onSuccess(ApiResponse<List<JLQData>> response) {
                if (pendingCallback != null) {
                    pendingCallback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException error) {
                if (pendingCallback != null) {
                    pendingCallback.onFail(1000000, error.getDetail());
                }
            }
        });
    }

    /**
     * Tied to the activity through ActivityApiCallback. On success it posts a StatusMessage
     * carrying the deleted reply, so EventBus subscribers can remove it.
     */
    public void deleteReply(Activity activity, Long topicId, final Reply reply) {
        ForumApi.deleteTopicComment(activity, topicId, reply.id, new ActivityApiCallback<Void>(activity) {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                EventBus.getDefault().post(new StatusMessage(4005, reply));
            }
        });
    }

    /**
     * Formats the topic id and type into the share page address; the locale argument only affects
     * how the numbers are formatted.
     */
    public static String buildShareUrl(long bizId, int topicType) {
        return String.format(Locale.CHINESE, "https://share.example/app-page/topicShare.html?topicId=%1$d&topicType=%2$d", bizId, topicType);
    }

    /**
     * When cached rows exist, they are delivered with the cache flag set and the callback is
     * dropped. The network refresh then only rewrites the table. With an empty cache, the listener
     * delivers the fresh list instead.
     */
    public void loadFindHotTopics(PendingRequest.Callback<List<DBTopic>> pendingCallback) {
        List<DBTopic> topics = queryTopicsByTag(FIND_HOT_TOPIC_TAG);
        if (topics != null && topics.size() > 0) {
            if (pendingCallback != null) {
                pendingCallback.onSuccess(1000000, topics, true);
            }
            pendingCallback = null;
        }
        // The request is always sent, so the stored rows are replaced even after a cache hit.
        ForumApi.getFindTopics(new TopicResponseListener(pendingCallback, FIND_HOT_TOPIC_TAG));
    }

    public void loadHomeHotTopics(PendingRequest.Callback<List<DBTopic>> pendingCallback) {
        List<DBTopic> topics = queryTopicsByTag(HOME_HOT_TOPIC_TAG);
        if (topics != null && topics.size() > 0) {
            if (pendingCallback != null) {
                pendingCallback.onSuccess(1000000, topics, true);
            }
            pendingCallback = null;
        }
        AdvertisementApi.getHomeHotTopics(new TopicResponseListener(pendingCallback, HOME_HOT_TOPIC_TAG));
    }

    /**
     * Returns the rows for the tag ordered by their Sort value, which the listener sets to each
     * row's position in the server list. On a database exception it logs the error and returns an
     * empty list.
     */
    private List<DBTopic> queryTopicsByTag(String tag) {
        List<DBTopic> topics = new ArrayList<>();
        try {
            topics = DBFactory.sharedSessions().getDBTopicDao().queryBuilder().where(DBTopicDao.Properties.Tag.eq((Object) tag)).orderAsc(DBTopicDao.Properties.Sort).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return topics;
    }

    private static class SingletonHolder {
        private static final TopicService instance = new TopicService();
    }

    /**
     * Replaces the cached rows for its tag with the response, then notifies the callback at most
     * once; a null callback means the caller was already served from the cache.
     */
    private static class TopicResponseListener extends TypedApiCallback<List<DBTopic>> {
        PendingRequest.Callback<List<DBTopic>> callback;
        String tag;

        TopicResponseListener(PendingRequest.Callback<List<DBTopic>> pendingCallback, String tag) {
            this.callback = pendingCallback;
            this.tag = tag;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBTopic>> response) {
            try {
                // The old rows for this tag are deleted before anything is inserted. An empty or
                // missing response therefore leaves the cache empty for this tag.
                DBFactory.sharedSessions().getDBTopicDao().queryBuilder().where(DBTopicDao.Properties.Tag.eq((Object) tag)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //数据写入数据库
            List<DBTopic> dbTopics = null;
            if (response != null) {
                dbTopics = response.getData();
            }
            if (dbTopics != null && dbTopics.size() > 0) {
                for (int i = 0; i < dbTopics.size(); i++) {
                    // The position is stored as the sort key; for example, the third topic gets 2,
                    // so queryTopicsByTag returns the server's order.
                    dbTopics.get(i).setSort(i);
                    dbTopics.get(i).setTag(tag);
                }
                try {
                    DBFactory.sharedSessions().getDBTopicDao().insertOrReplaceInTx(dbTopics);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                // The fresh list goes out with the cache flag false and may be null when the
                // response had no data.
                callback.onSuccess(0, dbTopics, false);
                callback = null;
            }
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(0, error.getDetail());
                callback = null;
            }
        }
    }

}
