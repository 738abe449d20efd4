/*
 * Builds each request as a JsonPostRequest from a base address and a path, adds the call's
 * arguments as named parameters, and hands it to ApiClient.enqueueWithDialog with the caller's
 * activity and listener. The typed reply is delivered to that listener. No state is kept: every
 * method is static and independent of the others. PayApplyResponse carries the new order's id,
 * which queryPayOrder and cancelPJPayOrder take; getPJPayOrder and createPJPayCharge name an order
 * by its number instead. The forum calls go to a base address of their own.
 */
package com.evrodor.module.base.api;

import android.app.Activity;

import com.evrodor.module.base.api.response.CertificateResponse;
import com.evrodor.module.base.api.response.CreateOrderResponse;
import com.evrodor.module.base.api.response.PJPayOrderListResponse;
import com.evrodor.module.base.api.response.PJPayOrderResponse;
import com.evrodor.module.base.api.response.PayApplyResponse;
import com.evrodor.module.base.api.response.PayVoucherResponse;
import com.evrodor.module.base.api.response.PaymentChargeResponse;
import com.evrodor.module.base.api.response.PaymentMethodResponse;
import com.evrodor.module.base.api.response.PraiseResponse;
import com.evrodor.module.base.api.response.ReplyListResponse;
import com.evrodor.module.base.api.response.UploadResponse;

/**
 * The requests of the older payment screens (vaccine pre-order, PJ pay orders), the vaccination
 * certificate and a post's praise state and replies that no other *Api class holds.
 */
public class AnalysisApi {

    // ---------------- vaccination certificate ----------------

    public static void getCertificate(Activity activity, long childId, ApiListener<CertificateResponse> listener) {
        // The child is named by its numeric id here, while the pre-order and charge calls name it
        // by its vaccination number (fchildno). The final flag is false, as for the other reads in
        // this class.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "child/certificate/detail");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }

    /**
     * Same parameter as getCertificate but on the create path. The final flag is true, as it is
     * for every call here that creates, applies or cancels.
     */
    public static void createCertificate(Activity activity, long childId, ApiListener<UploadResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "child/certificate/create");
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, post, listener, true);
    }

    // ---------------- vaccine pre-order (first version) ----------------

    /**
     * 下单: the first version of VaccineOrderApi.createOrder, naming the child by its vaccination
     * number.
     */
    public static void createOrder(Activity activity, String hospitalCode, String fchildno, String vccId, String manufactCode, String price, ApiListener<CreateOrderResponse> listener) {
        // Price is a String passed on exactly as the caller gives it, so its format must already
        // be the one wanted. The reply's data is the order number.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/order/addPreOrder");
        post.addParam("hospitalCode", hospitalCode);
        post.addParam("fchildno", fchildno);
        post.addParam("vccId", vccId);
        post.addParam("manufactCode", manufactCode);
        post.addParam("price", price);
        ApiClient.enqueueWithDialog(activity, post, listener, true);
    }

    /**
     * 支付方式: the first version of VaccineOrderApi.getPaymentTypes, with no business type.
     */
    public static void getPaymentMethods(Activity activity, boolean showDialog, ApiListener<PaymentMethodResponse> listener) {
        // No parameters are added. This is the only method here that leaves the final flag to its
        // caller instead of fixing it.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/order/getPaymentType");
        ApiClient.enqueueWithDialog(activity, post, listener, showDialog);
    }

    // ---------------- PJ pay orders ----------------

    public static void applyPayment(Activity activity, Long childId, Long hospitalId, ApiListener<PayApplyResponse> listener) {
        // Both ids are boxed Longs. The reply's data.id is the order id that queryPayOrder and
        // cancelPJPayOrder need later.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/pjpay/apply");
        post.addParam("childId", childId);
        post.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, post, listener, true);
    }

    /**
     * The order that an application produced, once the hospital has made it.
     */
    public static void queryPayOrder(Activity activity, Long childId, Long orderId, ApiListener<PayVoucherResponse> listener) {
        // Needs both the child and the order id that applyPayment returned, not the order number.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/pjpay/currentOrder");
        post.addParam("childId", childId);
        post.addParam("orderId", orderId);
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }

    public static void getPJPayOrder(Activity activity, String orderNo, ApiListener<PJPayOrderResponse> listener) {
        // Unlike queryPayOrder, this names the order by its number rather than its id and sends no
        // child.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/pjpay/order");
        post.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }

    public static void getPJPayOrderList(Activity activity, int page, Long childId, ApiListener<PJPayOrderListResponse> listener) {
        // The page number is sent as the caller counts it; no first-page base is assumed here.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/pjpay/orderList");
        post.addParam("page", page);
        post.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }

    public static void cancelPJPayOrder(Activity activity, Long orderId, ApiListener<UploadResponse> listener) {
        // Takes the order id, not the number, so a caller holding only the order number cannot
        // cancel with it directly.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/pjpay/cancel");
        post.addParam("orderId", orderId);
        ApiClient.enqueueWithDialog(activity, post, listener, true);
    }

    public static void createPJPayCharge(Activity activity, Long channelId, String amount, String orderNo, String fchildno, ApiListener<PaymentChargeResponse> listener) {
        // Mixes identifiers: the channel by id, the order by number and the child by vaccination
        // number. The amount stays a String, like the price in createOrder.
        JsonPostRequest post = JsonPostRequest.of("https://api.example/", "payment/pjpay/charge");
        post.addParam("channelId", channelId);
        post.addParam("amount", amount);
        post.addParam("orderNo", orderNo);
        post.addParam("fchildno", fchildno);
        ApiClient.enqueueWithDialog(activity, post, listener, true);
    }

    // ---------------- forum post (JLQ) ----------------

    public static void getPraiseStatus(Activity activity, long subjectId, ApiListener<PraiseResponse> listener) {
        // Forum calls use a base address separate from the payment calls; subjectId names the
        // post.
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/isPraiseSubject");
        post.addParam("subjectId", subjectId);
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }

    /**
     * A page of a post's replies with the pinned ones; replyId names the reply whose page is
     * wanted, firstPage asks for the first page.
     */
    public static void getReplyList(Activity activity, long subjectId, int page, Long replyId, boolean firstPage, ApiListener<ReplyListResponse> listener) {
        JsonPostRequest post = JsonPostRequest.of("https://forum.api.example/", "forum/content/getSubjectReplyList");
        post.addParam("subjectId", subjectId);
        post.addParam("page", page);
        // replyId is a boxed Long, while subjectId is a primitive long.
        post.addParam("replyId", replyId);
        // The Java name firstPage and the wire name isFirst differ, so a search for one will not
        // find the other.
        post.addParam("isFirst", firstPage);
        ApiClient.enqueueWithDialog(activity, post, listener, false);
    }
}
