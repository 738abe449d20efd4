/*
 * Starts four independent home-screen loads: advertisements, tools, a hot article and the current
 * topic detail. Each load has its own callback that fans its outcome out to the registered
 * HomeDataListeners. On failure a callback passes the request id and message; on success it hands
 * over the result as received, null included. None of the loads is filtered or throttled, and a
 * listener only hears about loads that answer after it was added.
 */
package com.evrodor.module.home.feed;

import com.evrodor.module.base.api.response.result.HotArticle;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.article.ArticleRepository;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.module.base.model.forum.TopicRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.tool.ToolCache;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.TopicDetail;

import java.util.ArrayList;
import java.util.List;

public class HomeDataLoader {

    public interface HomeDataListener {
        void onHotArticleLoaded(HotArticle article);

        void onHotArticleFailed(int code, String errMsg);

        void onAdsLoaded(List<Advertisement> ads);

        void onAdsFailed(int code, String errMsg);

        void onTopicDetailLoaded(TopicDetail detail);

        void onTopicDetailFailed(int code, String errMsg);

        void onDbToolsLoaded(List<DBTool> DBTools);

        void onDbToolsFailed(int code, String errMsg);
    }

    /**
     * addListener keeps nulls and duplicates out of this list, yet every loop still skips null
     * entries.
     */
    private List<HomeDataListener> listeners = new ArrayList<>();

    /**
     * One instance is shared by every loadAds call, while the other three loads build a new
     * callback on each call.
     */
    private ResultCallback<List<Advertisement>> adsCallback = new ResultCallback<List<Advertisement>>() {

        @Override
        public void onSuccess(int requestId, List<Advertisement> result, boolean fromCache) {
            this.onAdsResult(requestId, result, fromCache);
        }

        @Override
        public void onFail(int requestId, String errMsg) {
            for (HomeDataListener listener : listeners) {
                if (listener != null) {
                    // The listener's code argument receives the request id, not a separate error
                    // code. All four failure paths here do the same.
                    listener.onAdsFailed(requestId, errMsg);
                }
            }
        }

        // This is called only from onSuccess. fromCache is ignored here and in the other three
        // loads, so listeners can't tell cached data from fresh.
        public void onAdsResult(int requestId, List<Advertisement> result, boolean fromCache) {
            for (HomeDataListener listener : listeners) {
                if (listener != null) {
                    // The list goes out as received, even when null or empty, whereas FeedLoader
                    // skips empty ad lists.
                    listener.onAdsLoaded(result);
                }
            }
        }
    };


    /**
     * Requests with id 53 and false as the second argument. Nothing guards repeat calls, so each
     * call starts another request.
     */
    public void loadAds() {
        AdvertisementManager.getInstance().loadAdvertisements(adsCallback, false, 53);
    }

    /**
     * The 1 is passed to ToolCache unchanged, and the tools list it returns is forwarded unchanged
     * to each listener.
     */
    public void loadDbTools() {
        ToolCache.getInstance().loadTools(1, new ResultCallback<List<DBTool>>() {

            @Override
            public void onSuccess(int requestId, List<DBTool> result, boolean fromCache) {
                this.onDbToolsResult(requestId, result, fromCache);
            }

            @Override
            public void onFail(int requestId, String errMsg) {
                for (HomeDataListener listener : listeners) {
                    if (listener != null) {
                        listener.onDbToolsFailed(requestId, errMsg);
                    }
                }
            }

            public void onDbToolsResult(int requestId, List<DBTool> DBTools, boolean fromCache) {
                for (HomeDataListener listener : listeners) {
                    if (listener != null) {
                        listener.onDbToolsLoaded(DBTools);
                    }
                }
            }
        });
    }

    /**
     * Each call passes a new callback, so overlapping calls each reach the listeners when they
     * answer.
     */
    public void loadHotArticle() {
        ArticleRepository.getInstance().loadHotArticle(new ResultCallback<HotArticle>() {

            @Override
            public void onSuccess(int requestId, HotArticle result, boolean fromCache) {
                this.onHotArticleResult(requestId, result, fromCache);
            }

            @Override
            public void onFail(int requestId, String errMsg) {
                for (HomeDataListener listener : listeners) {
                    if (listener != null) {
                        listener.onHotArticleFailed(requestId, errMsg);
                    }
                }
            }

            public void onHotArticleResult(int requestId, HotArticle article, boolean fromCache) {
                for (HomeDataListener listener : listeners) {
                    if (listener != null) {
                        listener.onHotArticleLoaded(article);
                    }
                }
            }
        });
    }

    /**
     * As with loadHotArticle, each call builds its own callback, and the detail is forwarded even
     * if null.
     */
    public void loadTopicDetail() {
        TopicRepository.getInstance().loadCurrentTopicDetail(new ResultCallback<TopicDetail>() {

            @Override
            public void onSuccess(int requestId, TopicDetail result, boolean fromCache) {
                this.onTopicDetailResult(requestId, result, fromCache);
            }

            @Override
            public void onFail(int requestId, String errMsg) {
                for (HomeDataListener listener : listeners) {
                    if (listener != null) {
                        listener.onTopicDetailFailed(requestId, errMsg);
                    }
                }
            }

            public void onTopicDetailResult(int requestId, TopicDetail result, boolean fromCache) {
                for (HomeDataListener listener : listeners) {
                    if (listener != null) {
                        listener.onTopicDetailLoaded(result);
                    }
                }
            }
        });
    }

    /**
     * contains compares with equals, so a listener equal to one already held is not added again.
     */
    public void addListener(HomeDataListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }


    /**
     * Removing null, or a listener that is not in the list, does nothing.
     */
    public void removeListener(HomeDataListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

}
