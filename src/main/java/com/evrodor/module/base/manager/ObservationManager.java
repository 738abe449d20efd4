/*
 * Loads a single observation record through VaccineApi and shares one network request among all
 * callers that ask for the same id while it is running. loadObservation registers the caller in a
 * per-id ManagerCallbacks entry, and only the first caller starts the request. The static listener
 * looks the entry up again through the singleton and passes the result or error to every
 * registered callback. No observation data is cached.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.model.vo.Observation;

import java.util.concurrent.ConcurrentHashMap;

public class ObservationManager {
    private static ObservationManager instance;
    /**
     * Request bookkeeping per observation id. An entry is created on the first load of an id and
     * kept afterwards, so the listener's lookup by id finds it.
     */
    private final ConcurrentHashMap<Long, ManagerCallbacks<Observation>> observationCallbacks = new ConcurrentHashMap<>();

    public static synchronized ObservationManager getInstance() {
        if (instance == null) {
            instance = new ObservationManager();
        }
        return instance;
    }

    public void loadObservation(Long observationId, String observationCode, ManagerCallbacks.LoadCallback<Observation> callback) {
        // A null id, or an id of -1, answers the callback with the empty result at once, with no
        // request and no map entry. observationCode is only passed through to the API.
        if (observationId == null || observationId == -1) {
            ManagerCallbacks.callEmpty(callback);
            return;
        }

        ManagerCallbacks<Observation> callbacks = observationCallbacks.get(observationId);
        if (callbacks == null) {
            callbacks = new ManagerCallbacks<>();
            observationCallbacks.put(observationId, callbacks);
        }
        callbacks.addCallback(callback);
        // A second caller for the same id while a request runs is only queued, and it receives
        // that request's result.
        if (callbacks.isLoading()) {
            return;
        }
        callbacks.startLoading();

        VaccineApi.getObservation(null, observationId, observationCode, new ObservationResponseListener(observationId));
    }

    private static class ObservationResponseListener extends TypedApiCallback<Observation> {

        private Long observationId;

        ObservationResponseListener(Long observationId) {
            this.observationId = observationId;
        }

        @Override
        public void onSuccess(ApiResponse<Observation> response) {
            handleResponse(response);
        }

        public void handleResponse(ApiResponse<Observation> response) {
            Observation observation = response.getData();
            // Null data is still delivered as a success. Errors reach all queued callbacks with
            // code 1000000 and the error's detail text.
            getInstance().observationCallbacks.get(observationId).notifySuccess(observation, false);
        }

        @Override
        public void onError(ApiException error) {
            handleFailure(error);
        }

        public void handleFailure(ApiException error) {
            getInstance().observationCallbacks.get(observationId).notifyError(1000000, error.getDetail());
        }
    }
}
