/*
 * Lets several listeners share one advert load from the shared AdvertisementManager. loadAdverts
 * starts the request, and the single loadCallback passes its success or failure to every
 * registered listener. cacheAdverts hands a list to the manager's excludeAdvertisements. A
 * listener only hears results that arrive while it is registered.
 */
package com.evrodor.module.grow.manager;

import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.vo.Advertisement;

import java.util.ArrayList;
import java.util.List;

public class AdvertManager {

    private List<AdvertListener> listeners = new ArrayList<>();

    public void loadAdverts() {
        // The result goes to loadCallback, not back to the caller; false and 40 are passed through
        // unchanged.
        AdvertisementManager.getInstance().loadAdvertisements(loadCallback, false, 40);
    }

    public void cacheAdverts(List<Advertisement> data) {
        AdvertisementManager.getInstance().excludeAdvertisements(data);
    }

    /**
     * One callback object is reused for every load, so each result reaches whoever is in listeners
     * when it arrives.
     */
    private ResultCallback<List<Advertisement>> loadCallback = new ResultCallback<List<Advertisement>>() {

        @Override
        public void onSuccess(int page, List<Advertisement> data, boolean isNeedCache) {
            for (AdvertListener listener : listeners) {
                if (listener != null) {
                    listener.onAdvertLoad(data);
                }
            }
        }

        @Override
        public void onFail(int resultCode, String message) {
            for (AdvertListener listener : listeners) {
                if (listener != null) {
                    listener.onAdvertFail(resultCode, message);
                }
            }
        }
    };

    public void addListener(AdvertListener listener) {
        // Null and already-registered listeners are ignored, so each listener is told of a result
        // at most once.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(AdvertListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface AdvertListener {

        void onAdvertLoad(List<Advertisement> advertisements);

        void onAdvertFail(int resultCode, String message);
    }
}
