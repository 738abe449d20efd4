/*
 * Groups requests for the vaccination-card icon and the queue-open status by hospital. Each caller
 * adds its callback to a per-hospital CallbackDispatcher, and a network request starts only if
 * that dispatcher is not already loading. The response is then passed to the dispatcher, which
 * delivers it to the waiting callbacks. A null hospital id shares the key -1. getTicket skips this
 * grouping and forwards each call straight to TicketApi.
 */
package com.evrodor.module.base.model.ticket;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.ChildCardIconVo;
import com.evrodor.module.base.model.vo.TicketVo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理接种卡片信息
 */
public class ChildCardCache {
    /**
     * Keyed by hospital id. No entry is removed here, so later calls with the same id reuse the
     * existing dispatcher.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<ChildCardIconVo>> iconCallbacks = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, CallbackDispatcher<Boolean>> queueCallbacks = new ConcurrentHashMap<>();

    public static synchronized ChildCardCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 加载接种证图标
     */
    public void getChildCardIcon(final Long hospitalId, ResultCallback<ChildCardIconVo> callback) {
        // Map keys cannot be null, so null maps to -1, but the request still sends the original
        // hospitalId, which may be null.
        Long id = hospitalId == null ? -1L : hospitalId;

        CallbackDispatcher<ChildCardIconVo> dispatcher = iconCallbacks.get(id);

        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            iconCallbacks.put(id, dispatcher);
        }

        // The callback is registered before the loading check, so a caller that arrives during an
        // active request waits for that request's result.
        dispatcher.addCallback(callback);

        // Only a caller that finds the dispatcher idle marks it loading and sends the request.
        if (!dispatcher.isLoading()) {
            dispatcher.startLoading();
            TicketApi.fetchChildCardIcon(hospitalId, new TypedApiCallback<ChildCardIconVo>() {
                @Override
                public void onSuccess(ApiResponse<ChildCardIconVo> apiResponse) {
                    handleResponse(apiResponse);
                }

                public void handleResponse(ApiResponse<ChildCardIconVo> apiResponse) {
                    // Looks the dispatcher up again by the captured id at response time, and
                    // delivers nothing if no dispatcher is mapped.
                    CallbackDispatcher<ChildCardIconVo> dispatcher = iconCallbacks.get(id);
                    if (dispatcher != null) {
                        dispatcher.dispatchSuccess(apiResponse.getData(), false);
                    }
                }

                @Override
                public void onError(ApiException apiException) {
                    CallbackDispatcher<ChildCardIconVo> dispatcher = iconCallbacks.get(id);
                    if (dispatcher != null) {
                        dispatcher.dispatchFail(apiException.getDetail());
                    }
                }
            });
        }
    }

    /**
     * 获取接种码
     */
    public void getTicket(String childCode, Long childId, Long hospitalId, ResultCallback<TicketVo> callback) {
        // Each call sends its own request; ApiCallback adapts the typed response to the given
        // ResultCallback.
        TicketApi.fetchTicket(childCode, childId, hospitalId, new ApiCallback<TicketVo>(callback) {

        });
    }

    /**
     * 获取是否开启排队
     */
    public void getQueueOpen(Long hospitalId, ResultCallback<Boolean> callback) {
        // Same grouping as getChildCardIcon, with its own map, so icon and queue requests for one
        // hospital do not block each other.
        Long id = hospitalId == null ? -1L : hospitalId;
        CallbackDispatcher<Boolean> dispatcher = queueCallbacks.get(id);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<>();
            queueCallbacks.put(id, dispatcher);
        }
        dispatcher.addCallback(callback);
        if (!dispatcher.isLoading()) {
            dispatcher.startLoading();
            // The request sends the original hospitalId, while the dispatcher is stored under the
            // -1 key when that id is null.
            TicketApi.isQueueOpen(hospitalId, new TypedApiCallback<Boolean>() {
                @Override
                public void onSuccess(ApiResponse<Boolean> apiResponse) {
                    handleResponse(apiResponse);
                }

                public void handleResponse(ApiResponse<Boolean> apiResponse) {
                    CallbackDispatcher<Boolean> dispatcher = queueCallbacks.get(id);
                    if (dispatcher != null) {
                        dispatcher.dispatchSuccess(apiResponse.getData(), false);
                    }
                }

                @Override
                public void onError(ApiException apiException) {
                    CallbackDispatcher<Boolean> dispatcher = queueCallbacks.get(id);
                    if (dispatcher != null) {
                        dispatcher.dispatchFail(apiException.getDetail());
                    }
                }
            });
        }
    }

    private static class InstanceHolder {
        private static final ChildCardCache INSTANCE = new ChildCardCache();
    }
}
