/*
 * Drives in-app payment for orders through the WeChat and Alipay SDKs and maps payment outcomes to
 * follow-up actions. Each pay method first checks that the payment app is installed, then asks the
 * backend through VaccineOrderApi for order data, and a callback turns the reply into an SDK call.
 * The Alipay path posts a numeric CodeHolder status on the EventBus. handlePayStatus takes such a
 * status and routes it to marking the order paid, offering a retry dialog, or reporting
 * cancellation through a PayCallback. Several callbacks null their Activity or Context once done.
 */
package com.evrodor.module.base.model.grow.order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evrodor.common.util.AesCrypto;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.appointment.model.AppointmentFlags;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.CheckOrderAppointmentResponse;
import com.evrodor.module.base.api.response.result.ResultWeixinOrder;
import com.evrodor.module.base.model.event.CodeHolder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.payment.alipay.PayResult;

import java.util.TreeMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRepository {

    /**
     * Posted when a WeChat pay request cannot be built; handlePayStatus treats 2, like 6, as an
     * unfinished payment and shows the retry dialog.
     */
    public static final int PAY_FAIL_CODE = 2;
    private static OrderRepository instance;
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_SUFFIX = "";

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static OrderRepository getInstance() {
        if (instance == null) {
            instance = new OrderRepository();
        }
        return instance;
    }

    /**
     * A null hospital yields -1 instead of throwing.
     */
    public static int paymentTypeOf(Hospital hospital) {
        return hospital != null ? hospital.getPaymentType() : -1;
    }

    /**
     * 微信支付
     */
    public void payWithWechat(Activity activity, String configCode, String orderNo) {
        // The install check comes before the backend call, so no unified order is requested when
        // the WeChat app is absent.
        if (AppUtils.isAppInstalled(activity, "com.tencent.mm")) {
            VaccineOrderApi.requestUnifiedOrder(activity, orderNo, new WechatOrderCallback(activity,configCode));
        } else {
            ToastUtils.showLongToast("微信尚未安装，请选择其他支付方式");
        }
    }

    /**
     * 检测预约码是否可以订购
     */
    public static void checkAppointment(String appointmentCode, final ResultCallback<AppointmentFlags> resultCallback) {
        VaccineOrderApi.checkAppointment(null, appointmentCode, new ApiListener<CheckOrderAppointmentResponse>() {
            @Override
            public void onSuccess(CheckOrderAppointmentResponse result) {
                // Maps the server state to one flag: paid with detail gives FLAG_BIT_4, paid
                // without detail FLAG_BIT_0, paid by another user FLAG_BIT_8, unpaid FLAG_BIT_12,
                // and anything else FLAG_BIT_0. Every success reports request code 1000000 with
                // the server's detail.
                if (result.isPaid()) {
                    if (!StringUtils.isEmpty(result.detail)) {
                        resultCallback.onSuccess(1000000, new AppointmentFlags(AppointmentFlags.FLAG_BIT_4, result.detail), true);
                    } else {
                        resultCallback.onSuccess(1000000, new AppointmentFlags(AppointmentFlags.FLAG_BIT_0, result.detail), true);
                    }
                } else if (result.isAnotherUserPaid()) {
                    resultCallback.onSuccess(1000000, new AppointmentFlags(AppointmentFlags.FLAG_BIT_8, result.detail), true);
                } else if (result.isUnpaid()) {
                    resultCallback.onSuccess(1000000, new AppointmentFlags(AppointmentFlags.FLAG_BIT_12, result.detail), true);
                } else {
                    resultCallback.onSuccess(1000000, new AppointmentFlags(AppointmentFlags.FLAG_BIT_0, result.detail), true);
                }
            }

            @Override
            public void onError(ApiException e) {
                // Errors go back under the same code 1000000, carrying the exception's detail
                // text.
                resultCallback.onFail(1000000, e.getDetail());
            }
        });
    }

    /**
     * Receives the prepay id from the unified-order call and combines it with merchant settings
     * decrypted from configCode into a signed WeChat pay request.
     */
    private static class WechatOrderCallback extends TypedApiCallback<ResultWeixinOrder> {

        private Context context;
        private String configCode;

        WechatOrderCallback(Context context,String configCode) {
            this.context = context;
            this.configCode = configCode;
        }

        @Override
        public void onSuccess(ApiResponse<ResultWeixinOrder> response) {
            handleWeixinOrder(response);
        }

        public void handleWeixinOrder(ApiResponse<ResultWeixinOrder> response) {
            // configCode holds encrypted JSON with the merchant id, app key and app id; a null
            // decryption ends the flow with no request and no event.
            String decrypted = AesCrypto.decrypt(configCode,EMPTY_PREFIX,EMPTY_SUFFIX);
            if (decrypted == null){
                return;
            }
            String mchId = null;
            String appKey = null;
            String appId = null;
            try {
                JSONObject object = new JSONObject(decrypted);
                mchId = object.getString("mchid");
                appKey = object.getString("appkey");
                appId = object.getString("appid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // getString throws at the first missing key, so earlier fields stay set and later ones
            // stay null. Only mchId and appKey are checked here; a null appId reaches
            // sendWxPayRequest, which posts the failure code.
            if (mchId == null || appKey == null) {
                return;
            }

            String prepayId = response.getData().prepayId;
            // The nonce is a random UUID with its hyphens removed, 32 hex characters. The
            // timestamp is whole seconds, e.g. 12345678 ms becomes 12345.
            String noncestr = String.valueOf(UUID.randomUUID().toString().replace("-", ""));
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

            // A TreeMap keeps the keys in ascending order (appid, noncestr, package, partnerid,
            // prepayid, timestamp), and signParams builds the signature string in that order.
            TreeMap<String, String> signParams = new TreeMap<>();
            signParams.put("appid", appId);
            signParams.put("partnerid", mchId);
            signParams.put("prepayid", prepayId);
            signParams.put("package", "Sign=WXPay");
            signParams.put("noncestr", noncestr);
            signParams.put("timestamp", timestamp);

            String signMD5 = signParams(signParams, appKey);

            // Each value sent here is the same one put into signParams, so the request matches its
            // signature.
            sendWxPayRequest(context, appId, mchId, prepayId, "Sign=WXPay", noncestr, timestamp, signMD5);
            // The Context is released once the request is handed to the SDK.
            context = null;
        }

        @Override
        public void onError(ApiException e) {
            super.onError(e);
            context = null;
        }
    }

    public static void sendWxPayRequest(Context context,
                                         String appId, String mchId, String prepayId, String packageValue, String noncestr, String timestamp, String sign) {
        // Any missing field stops before the SDK is touched and posts PAY_FAIL_CODE on the
        // EventBus, so subscribers hear of the failure the same way as other pay outcomes.
        if (appId == null || mchId == null
                || prepayId == null
                || packageValue == null || noncestr == null || timestamp == null
                || sign == null) {
            ToastUtils.showToast("");

            EventBus.getDefault().post(new CodeHolder(PAY_FAIL_CODE));
            return;
        }

        // The app id is registered on the API object before sendReq, as the WeChat SDK expects.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = mchId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;

        api.sendReq(req);
    }

    /**
     * Joins each key=value pair in the map's sorted order with '&', appends key= and the app key,
     * and passes that string to StringUtils.md5, upper-casing the result. For example, {a=1, b=2}
     * with key k gives a=1&b=2&key=k.
     */
    private static String signParams(TreeMap<String, String> signParams, String vaccAppKey) {
        StringBuilder buffer = new StringBuilder();

        for (String key : signParams.keySet()) {
            buffer.append(key).append("=").append(signParams.get(key)).append("&");
        }
        buffer.append("key=").append(vaccAppKey);

        return StringUtils.md5(new String[]{buffer.toString()}).toUpperCase();
    }

    public void payWithAlipay(final Activity activity, String orderNo) {
        // As with WeChat, the Alipay app must be installed before the backend is asked to build
        // the payment.
        if (AppUtils.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
            VaccineOrderApi.buildPayment(activity, orderNo, new AlipayOrderCallback(activity));
        } else {
            ToastUtils.showLongToast("");
        }
    }

    /**
     * handleOrderInfo runs from onComplete and passes the order string in the response to
     * payByAlipay; onSuccess only drops the Activity.
     */
    private static class AlipayOrderCallback extends TypedApiCallback<String> {

        private Activity activity;

        AlipayOrderCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(ApiResponse<String> response) {
            handleOrderInfo(response);
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            handleSuccess(response);
        }

        public void handleOrderInfo(ApiResponse<String> response) {
            String orderInfo = response.getData();
            payByAlipay(activity, orderInfo);
        }

        public void handleSuccess(ApiResponse<String> response) {
            activity = null;
        }
    }

    /**
     * Runs payByAlipay on a new thread, because PayTask.pay blocks until it has a result.
     */
    public static void payAlipayAsync(final Activity activity, final String orderInfo) {
        Thread payThread = new Thread() {
            @Override
            public void run() {
                payByAlipay(activity, orderInfo);
            }
        };
        payThread.start();
    }

    private static void payByAlipay(Activity activity, String orderInfo) {
        // The second pay argument asks the SDK to show its loading view; the returned string is
        // parsed by PayResult.
        PayTask alipay = new PayTask(activity);
        // 调用支付接口
        String result = alipay.pay(orderInfo, true);
        PayResult parser = new PayResult(result);
        // Result codes map to the statuses handlePayStatus reads: 9000 to 5 (paid), 6001 to 7
        // (cancelled), 8000 to 8 (still confirming), any other to 6 (unfinished, retry offered).
        int status;
        String resultStatus = parser.getResultStatus();
        // resultStatus 为“9000”则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            status = 5;
        } else {
            // “6001”代表用户取消，“8000”代表支付结果确认中，
            // 其它值判断为支付失败
            if (TextUtils.equals(resultStatus, "6001")) {
                status = 7;
            } else if (TextUtils.equals(resultStatus, "8000")) {
                status = 8;
            } else {
                status = 6;
            }
        }
        // The outcome leaves as a CodeHolder event rather than a return value, so callers learn it
        // only through an EventBus subscriber.
        EventBus.getDefault().post(new CodeHolder(status));
    }

    /**
     * Codes share branches in pairs: 1 or 5 marks the order paid, 2 or 6 shows the retry dialog, 3
     * or 7 reports cancellation, and 8 only shows a toast. Any other status does nothing.
     */
    public void handlePayStatus(Activity activity, String orderNo, int status, PayCallback callback) {
        switch (status) {
            case 1:
            case 5:
                handlePaid(orderNo, callback);
                break;
            case 2:
            case 6:
                showPendingDialog(activity, orderNo, callback);
                break;
            case 3:
            case 7:
                handleCancelled(orderNo, callback);
                break;
            case 8:
                ToastUtils.showToast("支付结果确认中");
                break;
        }
    }

    /**
     * onPaid runs right after the update request is queued, without waiting for the backend's
     * reply.
     */
    private void handlePaid(String orderNo, PayCallback callback) {
        VaccineOrderApi.updateStatus(null, orderNo, new PayStatusCallback(orderNo));
        if (callback != null) {
            callback.onPaid();
        }
    }

    /**
     * Whatever the outcome of the status update, success or error, with or without a finishing
     * Activity, it follows up with an order-finished query whose reply goes to no listener.
     */
    private static class PayStatusCallback extends TypedApiCallback<String> {

        private String orderNo;

        PayStatusCallback(String orderNo) {
            this.orderNo = orderNo;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            handleResult(response);
        }

        @Override
        public void onSuccessWhenActivityFinishing(ApiResponse<String> response) {
            queryOrderFinished(response);
        }

        public void queryOrderFinished(ApiResponse<String> response) {
            VaccineOrderApi.isOrderFinished(null, orderNo, null);
        }

        public void handleResult(ApiResponse<String> response) {
            queryOrderFinished(response);
        }

        @Override
        public void onErrorWhenActivityFinishing(ApiException e) {
            VaccineOrderApi.isOrderFinished(null, orderNo, null);
        }

        @Override
        public void onError(ApiException e) {
            onErrorWhenActivityFinishing(e);
        }
    }

    /**
     * 拼接课程详情地址
     */
    public String buildCourseUrl(String courseCode) {

        String url = String.format("", courseDetailsUrlPrefix(), courseCode);
        return url;
    }

    private String courseDetailsUrlPrefix() {
        return "https://mp.vaccine-app.example/parenting/web/app/mc/course-details?code=";
    }

    /**
     * 展示未完成支付的对话框
     */
    private void showPendingDialog(Activity activity, String orderNo, PayCallback callback) {
        // The caller hears that payment is pending before the dialog appears.
        if (callback != null) {
            callback.onPendingPay();
        }
        IconTextDialog.present(activity, "", "", "", new AgainPayDialogCallback(orderNo, callback));
    }

    /**
     * On confirm, asks the backend about the order and calls onRetry only on a true reply; back or
     * cancel clear the stored order number and callback.
     */
    private static class AgainPayDialogCallback extends DialogListener.DialogCallback {
        private String orderNo;
        private PayCallback callback;

        AgainPayDialogCallback(String orderNo, PayCallback callback) {
            this.orderNo = orderNo;
            this.callback = callback;
        }

        @Override
        public boolean onConfirm() {
            Analytics.onEvent("again_pay_order_click");
            VaccineOrderApi.isOrderInvalid(null, orderNo, new TypedApiCallback<Boolean>() {
                @Override
                public void onSuccess(ApiResponse<Boolean> response) {
                    handleValidity(response);
                }

                public void handleValidity(ApiResponse<Boolean> response) {
                    // A true reply leads to onRetry, and false shows the order-expired message.
                    boolean isValid = response.getData();
                    if (isValid) {
                        if (callback != null) {
                            callback.onRetry();
                        }
                    } else {
                        ToastUtils.showLongToast("您的订单已超时，请重新下单支付");
                    }
                }
            });
            // The confirm result comes from the base class at once; the order check finishes
            // later.
            return super.onConfirm();
        }

        @Override
        public boolean onBack() {
            callback = null;
            orderNo = null;
            return super.onBack();
        }

        @Override
        public boolean onCancel() {
            callback = null;
            orderNo = null;
            return super.onCancel();
        }
    }

    /**
     * 已经取消支付
     */
    private void handleCancelled(String orderNo, PayCallback callback) {
        ToastUtils.showToast("您已取消支付");
        // An analytics event tagged with the order number is sent before the caller's onCancelled.
        EventBuilder.create("pay_order_cancel_pay").withOrderNo(orderNo).send();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * 支付结果回调
     */
    public interface PayCallback {
        /**
         * 已经属于支付状态
         */
        void onPaid();

        /**
         * 待支付状态
         */
        void onPendingPay();

        /**
         * 取消支付
         */
        void onCancelled();

        /**
         * 重试支付
         */
        void onRetry();
    }
}
