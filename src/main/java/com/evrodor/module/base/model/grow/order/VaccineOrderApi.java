/*
 * Wraps each order-related backend endpoint in a static method that builds a JSON POST request
 * against the same base address, adds the caller's parameters and queues it through
 * ApiClient.enqueueWithDialog. Results come back only through the listener passed in; no method
 * returns data or keeps state. The boolean flag given to enqueueWithDialog is fixed per method or
 * taken from the caller as showDialog, and a few methods pass null instead of an Activity.
 */
package com.evrodor.module.base.model.grow.order;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.CheckOrderAppointmentResponse;
import com.evrodor.module.base.api.response.result.ResultOrderList;
import com.evrodor.module.base.api.response.result.ResultPaymentOrderVerificationCode;
import com.evrodor.module.base.api.response.result.ResultPaymentType;
import com.evrodor.module.base.api.response.result.ResultVaccineForBuy;
import com.evrodor.module.base.api.response.result.ResultVaccineManufactInfo;
import com.evrodor.module.base.api.response.result.ResultWeixinOrder;
import com.evrodor.module.base.model.vo.BaseOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaccineOrderApi {

    public static void checkAppointment(Activity activity, String orderNo, ApiListener<CheckOrderAppointmentResponse> callback) {

        // The orderNo argument is sent as appointmentCode; OrderRepository.checkAppointment calls
        // this with an appointment code and no Activity. This is the only call here that passes a
        // fifth argument, false, to enqueueWithDialog.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/checkAppointment");
        request.addParam("appointmentCode", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, true, false);

    }

    /**
     * 加载订单列表
     */
    public static void queryOrderList(Activity activity, int pageIndex, int pageSize, int serviceType, String orderStatusFlag, TypedApiCallback<ResultOrderList> callback) {
        // Paging values and the status flag are sent exactly as given; nothing here checks their
        // range.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/pageList/v2");
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        request.addParam("serviceType", serviceType);
        request.addParam("orderStatusFlag", orderStatusFlag);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 加载支付方式
     */
    public static void getPaymentTypes(Activity activity, int business, boolean showDialog, TypedApiCallback<List<ResultPaymentType>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/getNewPaymentType");
        request.addParam("business", business);
        ApiClient.enqueueWithDialog(activity, request, callback, showDialog);
    }

    /**
     * 加载订单详情
     */
    public static void getOrderDetail(Activity activity, String orderNo, ApiListener<? extends ApiResponse<? extends BaseOrder>> callback, boolean showDialog) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/detailedInfo");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, showDialog);
    }

    /**
     * 向后台发起微信支付预下单请求
     */
    public static void requestUnifiedOrder(Activity activity, String orderNo, ApiListener<? extends ApiResponse<?>> callback) {
        // OrderRepository.payWithWechat calls this, and WechatOrderCallback signs the reply's
        // prepayId and sends it to WeChat.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/unifiedOrder");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 向后台请求支付宝支付需要用到的orderString
     */
    public static void buildPayment(Activity activity, String orderNo, ApiListener<? extends ApiResponse<String>> callback) {
        // paymentTypeId is fixed at 1 here. The string in the reply is the order info that
        // OrderRepository hands to the Alipay PayTask.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/buildPayment");
        request.addParam("orderNo", orderNo);
        request.addParam("paymentTypeId", 1);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 更新订单状态
     */
    public static void updateStatus(Activity activity, String orderNo, ApiListener<? extends ApiResponse<String>> callback) {
        // OrderRepository.handlePaid calls this with no Activity; success or error on it both
        // trigger isOrderFinished.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/updateStatus");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 查询订单是否完成
     */
    public static void isOrderFinished(Activity activity, String orderNo, ApiListener<? extends ApiResponse<Boolean>> callback) {
        // PayStatusCallback calls this with a null listener, so on that path the answer is not
        // read.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/isOrderFinished");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 删除订单
     */
    public static void deleteOrder(Activity activity, String orderNo, TypedApiCallback<String> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/del");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 按服务类型删除订单
     */
    public static void deleteOrderByService(Activity activity, String orderNo, int serviceType, TypedApiCallback<String> callback) {
        // Same endpoint as deleteOrder, with serviceType added to the body.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/del");
        request.addParam("orderNo", orderNo);
        request.addParam("serviceType", serviceType);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 获取支付地址
     */
    public static void getPayUrl(int orderType, String orderNo, TypedApiCallback<String> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/getPayUrl");
        request.addParam("orderNo", orderNo);
        request.addParam("serviceType", orderType);
        // Unlike most requests here, no Activity is supplied, so the call takes only the order
        // number, type and listener.
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }

    // 获取订单验证码
    public static void getVerificationCode(Activity activity, String orderNo, ApiListener<? extends ApiResponse<?>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/getVerificaCode");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 加载某个医院的可购买疫苗
     */
    public static void listVaccineInfo(String hospitalCode, final String vaccineCode, ApiListener<? extends ApiResponse<?>> callback) {
        // Both codes are sent as given; the reply goes to the listener untyped.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/vccInfoList");
        request.addParam("hospitalCode", hospitalCode);
        request.addParam("vaccineCode", vaccineCode);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 加载某个疫苗可选的疫苗厂家
     */
    public static void listManufacturers(Activity activity, String hospitalCode, String vaccineCode, ApiListener<? extends ApiResponse<? extends List<?>>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/manufactList");
        request.addParam("hospitalCode", hospitalCode);
        request.addParam("vaccineCode", vaccineCode);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 下单
     */
    public static void createOrder(Activity activity,
                                   String hospitalCode,
                                   Long childId,
                                   String vaccineCode, String manufactCode, String price, String specifications, String appointmentCode, TypedApiCallback<String> callback
    ) {
        JsonPostRequest request;
        // A non-null appointmentCode selects the appointment-order endpoint and adds the code to
        // the body; null selects the pre-order endpoint. Both then carry the same hospital, child
        // and vaccine fields.
        if (appointmentCode != null) {
            request = JsonPostRequest.of(
                    "https://api.example/", "payment/order/addAppointmentOrder/v2"
            );
            request.addParam("appointmentCode", appointmentCode);
        } else {
            request = JsonPostRequest.of("https://api.example/", "payment/order/addPreOrder/v2");
        }
        request.addParam("hospitalCode", hospitalCode);
        request.addParam("childId", childId);

        Map<String, String> vccInfo = new HashMap<>();
        vccInfo.put("vaccineCode", vaccineCode);
        vccInfo.put("manufactCode", manufactCode);
        vccInfo.put("price", price);
        vccInfo.put("specifications", specifications);

        // Vaccine details go as one nested map under vaccInfo rather than as top-level fields.
        request.addParam("vaccInfo", vccInfo);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 查询订单是否超时
     */
    public static void isOrderInvalid(Activity activity, String orderNo, ApiListener<? extends ApiResponse<Boolean>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/isInvalid");
        request.addParam("orderNo", orderNo);
        // OrderRepository's retry dialog calls this and calls onRetry when the Boolean data is
        // true.
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 点击请求退款按钮
     */
    public static void requestRefund(Activity activity, String orderNo, String refundDesc, TypedApiCallback<Integer> callback) {
        // The refund description is sent alongside the order number; the reply carries Integer
        // data.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/waitRefund");
        request.addParam("orderNo", orderNo);
        request.addParam("refundDesc", refundDesc);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 取消退款
     */
    public static void cancelRefund(Activity activity, String orderNo, ApiListener<? extends ApiResponse<Integer>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/cancelRefund");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 是否有苗
     */
    public static void checkVccExists(Activity activity, String orderNo, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/vccHasExist");
        // The single argument is sent under the hospitalCode key, and the listener expects no
        // data.
        request.addParam("hospitalCode", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 取消订单 (an unpaid order is closed; a paid one is refunded by the backend)
     */
    public static void cancelOrder(Activity activity, String orderNo, TypedApiCallback<String> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/cancel");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 加载课程订单详情
     */
    public static void getRecordOrder(Activity activity, String orderNo, TypedApiCallback<BaseOrder.RecordOrder> callback) {
        // Same endpoint and body as getOrderDetail; only the listener's result type differs, and
        // the dialog flag is fixed at false.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/detailedInfo");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 查询订单是否还可支付
     */
    public static void checkOrderPayable(Activity activity, String orderNo, TypedApiCallback<Boolean> callback) {
        // The answer arrives as Boolean data in the TypedApiCallback.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "payment/order/isPayable");
        request.addParam("orderNo", orderNo);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }
}
