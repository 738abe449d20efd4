package com.evrodor.module.base.api;

import android.app.Activity;

import com.evrodor.module.base.api.response.OrderResponse;

/**
 * 订单接口
 */
public class OrderApi {

    public static void getOrderDetail(Activity activity, String orderNo, ApiListener<OrderResponse> listener, boolean showDialog) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/order/detailedInfo");
        post.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, post, listener, showDialog);
    }
}
