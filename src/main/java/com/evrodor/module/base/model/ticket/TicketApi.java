/*
 * Builds JSON POST requests to the data host for a child's ticket, the card icon and the queue
 * status, and passes them to ApiClient.enqueueWithDialog with null as the first argument and false
 * as the last. The methods are package-private, so callers are limited to this package, such as
 * ChildCardCache.
 */
package com.evrodor.module.base.model.ticket;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.vo.ChildCardIconVo;
import com.evrodor.module.base.model.vo.TicketVo;

/**
 * 加载接种卡片信息
 */
public class TicketApi {

    /**
     * 加载接种码
     */
    static void fetchTicket(String childCode, Long childId, Long hospitalId, TypedApiCallback<TicketVo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://data.example/", "vcc/saas/ticket");
        request.addParam("childCode", (Object) childCode);
        // childId and hospitalId are Long objects and are added as given, including when they are
        // null.
        request.addParam("childId", childId);
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 加载接种证图标
     */
    static void fetchChildCardIcon(Long hospitalId, TypedApiCallback<ChildCardIconVo> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://data.example/", "common/getChildCardIcon");
        // The hospitalId is added even when null, while ChildCardCache stores that case under the
        // key -1.
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 判断排队是否开放
     */
    static void isQueueOpen(Long hospitalId, TypedApiCallback<Boolean> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://data.example/", "vcc/saas/isOpenQueue");
        // The Boolean result reaches ChildCardCache.getQueueOpen through the callback.
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }
}
