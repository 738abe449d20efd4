/*
 * Loads home feed advertisements and education recommendations and passes each result to the
 * registered FeedListeners. refresh starts an advertisement load only when enough time has passed
 * since the last start and no load is running, tracked by lastLoadTime and loadState. adsCallback
 * then wraps each returned ad in an AdvertItem inside a RangeKey before notifying listeners.
 * loadRecommend is not throttled and reports straight to the listeners.
 */
package com.evrodor.module.home.feed;

import android.app.Activity;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.bbs.BbsApi;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.RecommendContent;
import com.evrodor.module.health.ui.advert.AdvertItem;

import java.util.ArrayList;
import java.util.List;

public class FeedLoader {
    public interface FeedListener {
        void onAdsLoaded(List<RangeKey> advertisements);

        void onAdsFailed(String message);

        void onRecommendLoaded(RecommendContent recommend);

        void onRecommendFailed(String message);
    }

    /**
     * addListener keeps nulls and duplicates out of this list, yet every loop here still skips
     * null entries.
     */
    private List<FeedListener> listeners = new ArrayList<>();

    /**
     * This is true only until the first refresh that starts a load, so loadAdvertisements gets
     * true that once and false after.
     */
    private boolean needsLoad = true;
    /**
     * It starts at 0, so the first refresh passes the time check.
     */
    private long lastLoadTime = 0;
    // 0 while a request is running, 1 otherwise
    private int loadState = 1;

    /**
     * Neither the time check nor loadState applies here, so each call sends a new request. A
     * successful response with null data reaches no listener.
     */
    public void loadRecommend(Activity activity, Integer[] genders, int limit) {
        BbsApi.listEducationRecommend(activity, genders, limit, new TypedApiCallback<RecommendContent>() {

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                for (FeedListener listener : listeners) {
                    if (listener != null) {
                        listener.onRecommendFailed(exception.getDetail());
                    }
                }
            }

            @Override
            public void onSuccess(ApiResponse<RecommendContent> response) {
                RecommendContent recommend = response.getData();
                if (recommend != null) {
                    for (FeedListener listener : listeners) {
                        if (listener != null) {
                            listener.onRecommendLoaded(recommend);
                        }
                    }
                }
            }
        });
    }

    public void addListener(FeedListener listener) {
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(FeedListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /**
     * A refresh at 0 s starts a load and one at 200 s returns early. One at 301 s starts another
     * only if the first has answered; otherwise loadState blocks it and lastLoadTime stays
     * unchanged.
     */
    public void refresh() {
        // at most once every 5 minutes
        if (System.currentTimeMillis() - lastLoadTime < 300000L) {
            return;
        }
        if (loadState != 0) {
            loadState = 0;
            // The time is stored when the request starts, not when it succeeds, so a failed load
            // also blocks the next one for the full five minutes.
            lastLoadTime = System.currentTimeMillis();
            // advertisements
            AdvertisementManager.getInstance().loadAdvertisements(adsCallback, needsLoad, 55);
            needsLoad = false;
        }
    }

    private ResultCallback<List<Advertisement>> adsCallback = new ResultCallback<List<Advertisement>>() {

        @Override
        public void onSuccess(int requestId, List<Advertisement> result, boolean fromCache) {
            this.onAdsResult(requestId, result, fromCache);
        }

        @Override
        public void onFail(int requestId, String errMsg) {
            // Resetting loadState here lets a later refresh run again once the time window has
            // passed.
            loadState = 1;
            for (FeedListener listener : listeners) {
                if (listener != null) {
                    listener.onAdsFailed(errMsg);
                }
            }
        }

        public void onAdsResult(int requestId, List<Advertisement> result, boolean fromCache) {
            loadState = 1;
            // Only results for request id 55, the id refresh passes, become items. loadState has
            // already been reset for any id.
            if (requestId == 55) {
                int size = result == null ? 0 : result.size();
                List<RangeKey> objs = new ArrayList<>(size);
                // A null or empty list notifies no listener.
                if (size > 0) {
                    int adType = 0;
                    for (int i = 0; i < size; i++) {
                        Advertisement ad = result.get(i);
                        AdvertItem view = new AdvertItem();
                        // adType numbers the ads by position from 0, so three ads get 0, 1 and 2.
                        // Each RangeKey is built with 0, 0 and the item.
                        view.adType = adType++;
                        view.advertisement = ad;
                        objs.add(new RangeKey(0, 0, view));
                    }
                    for (FeedListener listener : listeners) {
                        if (listener != null) {
                            listener.onAdsLoaded(objs);
                        }
                    }
                }
            }
        }
    };
}
