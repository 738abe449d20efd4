/*
 * Runs in-app payment for orders through WeChat Pay or Alipay and turns the outcome into follow-up
 * actions. Each pay method first checks that the payment app is installed. It then asks the order
 * API for server-side payment data and hands a request to the matching SDK from a static listener.
 * The Alipay path and WeChat parameter errors report back by posting a PayResultEvent on EventBus.
 * Screens pass that numeric result to handlePayResult, which syncs the order status, offers a
 * retry dialog or reports a cancel through a PayCallback.
 */
package com.evrodor.module.base.manager;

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
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultWeixinOrder;
import com.evrodor.module.base.model.event.PayResultEvent;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.payment.alipay.PayResult;

import java.util.TreeMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class PayManager {
    /**
     * Key and salt passed to AesCrypto.decrypt to recover the WeChat merchant parameters in
     * WXPayResponseListener.
     */
    private static final String DECRYPT_KEY = "KEY_PLACEHOLDER_";
    private static final String DECRYPT_SALT = "SALT_PLACEHOLDER";
    private static PayManager instance;

    /**
     * The same value that sendWxPayRequest posts in a PayResultEvent when a parameter is missing;
     * handlePayResult answers it with the retry dialog.
     */
    public static final int RESULT_PARAM_ERROR = 2;

    /**
     * Outcome hooks for handlePayResult. onPaySuccess comes after the status sync starts,
     * onPayFailed before the retry dialog opens, onRetryConfirmed when a retry is allowed by the
     * order check, and onCancelled after a cancel.
     */
    public interface PayCallback {
        void onPaySuccess();

        void onRetryConfirmed();

        void onPayFailed();

        void onCancelled();
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Returns -1 for a null hospital, otherwise the hospital's own payment type.
     */
    public static int getPaymentType(Hospital hospital) {
        if (hospital == null) {
            return -1;
        }
        return hospital.getPaymentType();
    }

    /**
     * Starts a WeChat payment. The server creates the unified order from extraParamsStr, then the
     * listener combines its prepay id with the decrypted merchant parameters. If WeChat is not
     * installed, only an error toast appears and no event is posted.
     */
    public void payWithWeixin(Activity activity, String encryptedWeixinPayParams, String extraParamsStr) {
        if (AppUtils.isAppInstalled(activity, "com.tencent.mm")) {
            VaccineOrderApi.requestUnifiedOrder(activity, extraParamsStr, new WXPayResponseListener(activity, encryptedWeixinPayParams));
        } else {
            ToastUtils.showError("微信尚未安装，请选择其他支付方式");
        }
    }

    private static class WXPayResponseListener extends TypedApiCallback<ResultWeixinOrder> {

        private Context context;
        private String encryptedWeixinPayParams;

        WXPayResponseListener(Context context, String encryptedWeixinPayParams) {
            this.context = context;
            this.encryptedWeixinPayParams = encryptedWeixinPayParams;
        }

        @Override
        public void onSuccess(ApiResponse<ResultWeixinOrder> response) {
            // A failed decryption, or a missing mchid or appkey, ends the payment here silently,
            // with no toast and no event. A missing appid falls through to sendWxPayRequest, which
            // reports it as a parameter error.
            String json = AesCrypto.decrypt(encryptedWeixinPayParams, DECRYPT_KEY, DECRYPT_SALT);
            if (json == null) {
                return;
            }
            String mchid = null;
            String appkey = null;
            String appid = null;

            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                mchid = jsonObject.getString("mchid");
                appkey = jsonObject.getString("appkey");
                appid = jsonObject.getString("appid");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            if (mchid == null || appkey == null) {
                return;
            }
            String prepayid = response.getData().prepayId;
            // The nonce is a random UUID with its hyphens removed, 32 characters. The timestamp is
            // in seconds, not milliseconds.
            String noncestr = String.valueOf(UUID.randomUUID().toString().replace("-", ""));
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // TreeMap keeps the keys in ascending order (appid, noncestr, package, partnerid,
            // prepayid, timestamp), which is the order in which signParams concatenates them.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("appid", appid);
            params.put("partnerid", mchid);
            params.put("prepayid", prepayid);
            params.put("package", "Sign=WXPay");
            params.put("noncestr", noncestr);
            params.put("timestamp", timestamp);

            String sign = signParams(params, appkey);
            PayManager.sendWxPayRequest(context, appid, mchid, prepayid, "Sign=WXPay", noncestr, timestamp, sign);
            // The context is dropped after use here and on error, so the listener does not keep
            // holding the Activity.
            context = null;
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            context = null;
        }
    }

    public static void sendWxPayRequest(Context context, String appid, String partnerid, String prepayId,
                                        String packageValue, String nonceStr, String timeStamp, String sign) {
        // Every field must be non-null. Otherwise a toast is shown and PayResultEvent 2 is posted,
        // which handlePayResult turns into the retry dialog. The payment's own result is not
        // reported by this method.
        if (appid != null && partnerid != null && prepayId != null && packageValue != null && nonceStr != null && timeStamp != null && sign != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(context, null);
            api.registerApp(appid);
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayId;
            req.packageValue = packageValue;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            api.sendReq(req);
        } else {
            ToastUtils.show("支付失败，参数错误~");
            EventBus.getDefault().post(new PayResultEvent(2));
        }
    }

    /**
     * 签名
     */
    private static String signParams(TreeMap<String, String> params, String key) {

        // Joins key=value& pairs in sorted key order, appends key= with the app key, and takes the
        // upper-case MD5. For example, {a=1, b=2} with key k signs the string a=1&b=2&key=k.
        StringBuilder signStrBuilder = new StringBuilder();
        for (String paramKey : params.keySet()) {
            signStrBuilder.append(paramKey).append("=").append(params.get(paramKey)).append("&");
        }
        signStrBuilder.append("key=").append(key);
        return StringUtils.md5(signStrBuilder.toString()).toUpperCase();
    }

    /**
     * Starts an Alipay payment. The server builds the order string from extraParamsStr, and the
     * listener hands it to the Alipay SDK. If Alipay is not installed, only an error toast
     * appears.
     */
    public void payWithAlipay(Activity activity, String extraParamsStr) {
        if (AppUtils.isAppInstalled(activity, "com.eg.android.AlipayGphone")) {
            VaccineOrderApi.buildPayment(activity, extraParamsStr, new AliPayResponseListener(activity));
        } else {
            ToastUtils.showError("支付宝尚未安装，请选择其他支付方式");
        }
    }

    private static class AliPayResponseListener extends TypedApiCallback<String> {

        private Activity activity;

        AliPayResponseListener(Activity activity) {
            this.activity = activity;
        }

        /**
         * The server's order string goes straight to doAlipayPay with the stored activity.
         * onSuccess only clears that reference.
         */
        @Override
        public void onComplete(ApiResponse<String> response) {
            handleResponse(response);
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            activity = null;
        }

        public void handleResponse(ApiResponse<String> response) {
            final String params = response.getData();
            doAlipayPay(activity, params);
        }
    }

    /**
     * Runs doAlipayPay on a new thread, because PayTask.pay blocks until the Alipay flow ends.
     */
    public static void payAlipayInBackground(final Activity activity, final String params) {
        new Thread() {
            @Override
            public void run() {
                doAlipayPay(activity, params);
            }
        }.start();
    }

    private static void doAlipayPay(Activity activity, String payParams) {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口
        String result = alipay.pay(payParams, true);
        // PayResult parses the raw result string; only its status code is used below.
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();
        int paymentResult;
        // Status to event code: 9000 gives 5 (status sync and success), 6001 gives 7 (cancel),
        // 8000 gives 8 (pending toast), and any other status, null included, gives 6 (retry
        // dialog).
        if ("9000".equals(resultStatus)) {
            paymentResult = 5;
        } else if ("6001".equals(resultStatus)) { // 取消
            paymentResult = 7;
        } else if (TextUtils.equals(resultStatus, "8000")) {  //支付结果确认中，返回给用户手动确认
            paymentResult = 8;
        } else {
            paymentResult = 6;
        }
        EventBus.getDefault().post(new PayResultEvent(paymentResult));
    }

    /**
     * Routes a numeric payment result. 2 and 6 open the retry dialog, 1 and 5 sync the order and
     * report success, 3 and 7 report a cancel, 8 only shows a pending toast, and any other value
     * is ignored. A null callback is allowed on every path.
     */
    public void handlePayResult(final Activity activity, final String orderNo, int result, final PayCallback callback) {
        switch (result) {
            case 2:
            case 6:
                showRetryDialog(activity, orderNo, callback);
                break;
            case 1:
            case 5:
                syncOrderStatus(orderNo, callback);
                break;
            case 3:
            case 7:
                onPayCancelled(orderNo, callback);
                break;
            case 8:
                ToastUtils.show("支付结果确认中");
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to update the order status and reports success to the caller immediately,
     * without waiting for that request. Either outcome of the update then triggers an
     * isOrderFinished call with no callback.
     */
    private void syncOrderStatus(final String orderNo, PayCallback callback) {
        VaccineOrderApi.updateStatus(null, orderNo, new UpdateOrderStatusResponseListener(orderNo));
        if (callback != null) {
            callback.onPaySuccess();
        }
    }

    /**
     * The failure is reported first; the dialog's listener then decides whether a retry is
     * allowed.
     */
    private void showRetryDialog(final Activity activity, final String orderNo, final PayCallback callback) {
        if (callback != null) {
            callback.onPayFailed();
        }
        ConfirmDialog.present(activity, "支付失败，请尝试重新支付", null, null,
                new RetryDialogListener(orderNo, callback));
    }

    private static class RetryDialogListener extends ConfirmDialog.Callback {

        private String orderNo;
        private PayCallback payCallback;

        RetryDialogListener(String orderNo, PayCallback callback) {
            this.orderNo = orderNo;
            this.payCallback = callback;
        }

        @Override
        public void onConfirm() {
            // A true answer lets the caller retry through onRetryConfirmed; false shows the
            // timeout toast. Cancelling the dialog clears the callback reference.
            VaccineOrderApi.isOrderInvalid(null, orderNo, new TypedApiCallback<Boolean>() {
                @Override
                public void onSuccess(ApiResponse<Boolean> response) {
                    if (response.getData()) {
                        if (payCallback != null) {
                            payCallback.onRetryConfirmed();
                        }
                    } else {
                        ToastUtils.showError("您的订单已超时，请重新下单支付");
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            payCallback = null;
        }
    }

    /**
     * Shows the cancel toast and records a pay_order_cancel_pay analytics event with the order
     * number before notifying the caller.
     */
    private void onPayCancelled(String orderNo, PayCallback callback) {
        ToastUtils.show("您已取消支付");
        AnalysisEvent.create("pay_order_cancel_pay").put("orderNo", orderNo).send();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    private static class UpdateOrderStatusResponseListener extends TypedApiCallback<String> {

        private String orderNo;

        UpdateOrderStatusResponseListener(String orderNo) {
            this.orderNo = orderNo;
        }

        @Override
        public void onSuccess(ApiResponse<String> response) {
            handleResponse(response);
        }

        @Override
        public void onError(ApiException error) {
            handleFailure(error);
        }

        /**
         * Success and failure of the status update are handled the same way: a follow-up
         * isOrderFinished request for the order whose answer is not used.
         */
        public void handleResponse(ApiResponse<String> response) {
            VaccineOrderApi.isOrderFinished(null, orderNo, null);
        }


        public void handleFailure(ApiException error) {
            VaccineOrderApi.isOrderFinished(null, orderNo, null);
        }
    }
}
