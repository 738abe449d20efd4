/*
 * Shows a payment page for one order and pays it through the Alipay SDK or the WeChat Pay SDK.
 * onCreate needs an order or an order number from the intent. It then requests the order detail
 * and the payment methods without waiting for either; refreshView fills the page and starts a
 * countdown to the order's expiry. A payment runs doPay, then a server validity check, then
 * choosePayChannel, then either an Alipay task on a worker thread or a PayReq that is signed on
 * the device. WeChat results arrive as an EventBus event that only stores payResult, which
 * onResume then acts on, while Alipay results are handled directly.
 */
package com.evrodor.module.payment.ui;

import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alipay.sdk.app.PayTask;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.HashUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RetryTip;
import com.evrodor.module.base.anlysis.UserAnalysis;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.BooleanResponse;
import com.evrodor.module.base.api.response.CreateOrderResponse;
import com.evrodor.module.base.api.response.PaymentMethodResponse;
import com.evrodor.module.base.api.response.PaymentOrderResponse;
import com.evrodor.module.base.api.response.WxPrepayResponse;
import com.evrodor.module.base.manager.PaymentManager;
import com.evrodor.module.base.model.event.ModuleEvent;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.WebActivity;
import com.evrodor.yeemiao.R;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The intent must carry "order" or "order_no", whether the page is opened by this route or by the
 * start helpers, or onCreate finishes at once.
 */
@Route(path = "/payment/activity/pay")
public class PayActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Values of payResult as delivered by the 7007 event; 0 means nothing is pending, and
     * handlePayResult resets to it after each read.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_CANCEL = 3;
    /**
     * Replaced by the server's copy in loadOrder; the serialized order from the intent only
     * supplies the order number.
     */
    private PaymentOrderResponse.OrderVO order;
    /**
     * Set by handlePaymentMethods and null until the methods load; their secret fields are
     * decrypted only at pay time.
     */
    private PaymentMethodResponse.PaymentMethod alipayMethod;
    private PaymentMethodResponse.PaymentMethod wxPayMethod;
    private CheckBox protocolCheck;
    private RadioButton alipayRadio;
    private RadioButton wxRadio;
    private CountDownTimer countDownTimer;
    /**
     * Written by onPayEvent and consumed in onResume via handlePayResult.
     */
    private int payResult = 0;
    private String attach = "";
    /**
     * Value from the last countdown tick, used by resumeCountDown; -1 before any tick.
     */
    private long remainingMillis = -1;
    /**
     * Wall-clock time of the last onPause that had a timer; while it is -1, resumeCountDown does
     * nothing.
     */
    private long pauseTime = -1;
    /**
     * Set just before sendReq so handlePayResult can spot a cancel that comes back within 1500 ms.
     */
    private long lastWxPayTime = 0;
    /**
     * Limits the quick-cancel retry to one attempt; reset when a cancel is finally reported.
     */
    private int retryCount = 0;
    /**
     * Cached so that repeated WeChat attempts skip the unified-order request; cleared when the
     * success event arrives.
     */
    private String prepayId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_order);

        setTitle(R.string.pay_order_title);

        // Either extra is enough; an explicit order_no takes precedence over the serialized
        // order's number.
        order = (PaymentOrderResponse.OrderVO) getIntent().getSerializableExtra("order");
        String orderNo = getIntent().getStringExtra("order_no");
        if (orderNo != null || order != null) {
            if (orderNo == null) {
                orderNo = order.orderNo;
            }
            // The page stays hidden until loadOrder's response reaches refreshView.
            findViewById(R.id.root_view).setVisibility(View.INVISIBLE);
            loadOrder(orderNo);
            loadPaymentMethods();
            // Paired with the unregister in onDestroy; onPayEvent only receives results after
            // this.
            EventBus.getDefault().register(this);
        } else {
            finish();
        }
    }

    private void loadOrder(String orderNo) {
        VaccineOrderApi.getOrderDetail(this, orderNo, new ApiListener<PaymentOrderResponse>() {
            @Override
            public void onSuccess(PaymentOrderResponse response) {
                // The whole order object is replaced, so every later step uses server data.
                order = response.getData();
                refreshView();
            }
        }, true);
    }

    private void refreshView() {
        findViewById(R.id.root_view).setVisibility(View.VISIBLE);
        //倒计时
        if (order.currentTime != null && order.invalidTime != null) {
            findViewById(R.id.count_down_layout).setVisibility(View.VISIBLE);
            // Both times come from the server in the same pattern, so the countdown follows the
            // server's clock. Example: current 10:00:00 and invalid 10:15:00 give 900000 ms.
            Date currentDate = DateUtils2.parseDate(order.currentTime, "yyyy-MM-dd HH:mm:ss");
            long currentTime = currentDate.getTime();
            long invalidTime = DateUtils2.parseDate(order.invalidTime, "yyyy-MM-dd HH:mm:ss").getTime();
            long countDownTimes = invalidTime - currentTime;
            if (countDownTimes > 0) {
                startCountDown(countDownTimes);
            } else {
                // An order that has already expired shows the zero text without starting a timer.
                updateCountDownText(0);
            }
        } else {
            findViewById(R.id.count_down_layout).setVisibility(View.GONE);
        }

        //头部基本信息
        ((TextView) findViewById(R.id.child_name)).setText(order.name + " " + order.getGenderString());
        ((TextView) findViewById(R.id.total_price)).setText(order.totalAmount);
        TextView hospitalTextView = (TextView) findViewById(R.id.hospital_name);
        if (TextUtils.isEmpty(order.hospitalName)) {
            String hospitalName = getHospitalName(order.name);
            if (hospitalName != null) {
                hospitalTextView.setText(hospitalName);
            }
        } else {
            hospitalTextView.setText(order.hospitalName);
        }
        //协议
        findViewById(R.id.payment_button).setOnClickListener(this);
        // Click handlers are attached only after the order has loaded, so doPay never runs with an
        // unset order or unset views.
        findViewById(R.id.payment_protocol).setOnClickListener(this);
        protocolCheck = (CheckBox) findViewById(R.id.payment_protocol_check);

        alipayRadio = (RadioButton) findViewById(R.id.alipay_radio);
        wxRadio = (RadioButton) findViewById(R.id.wx_radio);

        // Both radios share onCheckedChanged, which unchecks the other one, so at most one is
        // checked.
        alipayRadio.setOnCheckedChangeListener(this);
        wxRadio.setOnCheckedChangeListener(this);


        //疫苗信息
        LinearLayout vaccineContainer = (LinearLayout) findViewById(R.id.vaccine_container);
        // Clearing first stops a repeated refresh from duplicating the items.
        vaccineContainer.removeAllViews();
        // Assumes orderItemInfoVo is non-null; each item gets its own inflated row.
        for (PaymentOrderResponse.OrderItemVO vaccine : order.orderItemInfoVo) {
            vaccineContainer.addView(createVaccineItemView(vaccine));
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(long countDownTimes) {
        // Cancelling the old timer ensures only one timer ticks, for example when onResume
        // restarts the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Ticks once a second; onFinish is empty, so the text from the last tick stays on screen.
        countDownTimer = new CountDownTimer(countDownTimes, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownText(millisUntilFinished);
                // Stored after every tick so that resumeCountDown can continue from here after a
                // pause.
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    /**
     * 计算剩余时间
     */
    private void updateCountDownText(long countDownTimes) {
        TextView tv = (TextView) findViewById(R.id.count_down_time);
        // Example: 125000 ms gives 2 minutes and 5 seconds, shown as "02" and "05". Minutes are
        // not capped: 3725000 ms gives 62 and 5. At 1000 ms or less the fixed zero text is shown.
        if (countDownTimes > 1000) {
            long minutes = countDownTimes / (1000 * 60);
            long seconds = countDownTimes / 1000 % 60;

            String countDownText = String.format("", formatTwoDigits(minutes), formatTwoDigits(seconds));
            tv.setText(countDownText);
        } else {
            tv.setText("00 : 00");
        }
    }

    private String formatTwoDigits(long n) {
        // Pads to two digits: 0 gives "00", 7 gives "07", 42 gives "42".
        return n == 0 ? "00" : (n < 10 ? "0" + n : String.valueOf(n));
    }

    /**
     * Fallback used when the order has no hospital: the logged-in user's child with the same name.
     * Returns null when there is no match, and the text view is then left untouched.
     */
    private String getHospitalName(String childName) {
        Child child = getUser().getChildByName(childName);
        if (child != null && child.getHospital() != null) {
            return child.getHospital().getName();
        }
        return null;
    }

    /**
     * 创建一个疫苗展示项
     */
    private View createVaccineItemView(PaymentOrderResponse.OrderItemVO vaccine) {
        // Each call inflates a fresh row; unitPrice is concatenated with "" to turn it into text.
        View vaccineItemView = inflate(R.layout.item_payment_vaccine);
        RemoteImageView iconView = (RemoteImageView) vaccineItemView.findViewById(R.id.vaccine_icon);
        iconView.setImageUri(vaccine.goodsIcon, R.drawable.icon_vaccine);
        ((TextView) vaccineItemView.findViewById(R.id.vaccine_name)).setText(vaccine.goodsName);
        ((TextView) vaccineItemView.findViewById(R.id.vaccine_company)).setText(vaccine.manufacturer);
        ((TextView) vaccineItemView.findViewById(R.id.vaccine_price)).setText(vaccine.unitPrice + "");
        return vaccineItemView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result must be handled before the countdown restarts. Coming back from the WeChat
        // app triggers onResume, which is where a result stored by onPayEvent gets acted on.
        handlePayResult();
        resumeCountDown();
    }

    private void resumeCountDown() {
        // Subtracts the time spent paused from the last tick value. Example: remainingMillis 60000
        // and back after 20000 ms restarts at 40000; back after 70000 ms shows zero.
        if (pauseTime > 0) {
            long startMillis = System.currentTimeMillis() - pauseTime;
            if (startMillis > remainingMillis) {
                updateCountDownText(0);
            } else {
                startCountDown(remainingMillis - startMillis);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTime is only recorded when a timer exists, so resuming without a countdown does
        // nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            pauseTime = System.currentTimeMillis();
        }
    }

    private void handlePayResult() {
        if (payResult == RESULT_SUCCESS) {
            //确认订单状态
            checkOrderStatus();
        } else if (payResult == RESULT_FAIL) {
            showRetryDialog(R.string.pay_fail_message);
        } else if (payResult == RESULT_CANCEL) {
            //低版本系统上发起支付后立即返回取消时，重试一次
            if (Build.VERSION.SDK_INT < 21 && retryCount < 1 && System.currentTimeMillis() - lastWxPayTime < 1500) {
                retryWxPay();
            } else {
                onPayCancelled();
                retryCount = 0;
            }
        }
        // Cleared so that a later onResume with no new event does nothing.
        payResult = 0;
    }

    private void retryWxPay() {
        // Reuses the cached prepayId; otherwise requestWxPrepay fetches one and launches as soon
        // as it arrives.
        if (prepayId != null) {
            launchWxPay(prepayId);
        } else {
            requestWxPrepay(order.orderNo);
        }
        // Counted at once, even while the prepay request is still pending.
        retryCount++;
    }

    private void loadPaymentMethods() {
        AnalysisApi.getPaymentMethods(this, true, new ApiListener<PaymentMethodResponse>() {
            @Override
            public void onSuccess(PaymentMethodResponse response) {
                // A null or empty list only shows a toast, and no payment layout is made visible.
                if (response.getData() != null && response.getData().size() > 0) {
                    handlePaymentMethods(response.getData());
                } else {
                    ToastUtils.show("");
                }
            }

            @Override
            public void onError(ApiException error) {
                ToastUtils.show("");
            }
        });
    }


    /**
     * A method whose code matches reveals its layout and is kept; a later duplicate replaces the
     * earlier one, and unmatched codes are ignored.
     */
    private void handlePaymentMethods(List<PaymentMethodResponse.PaymentMethod> methods) {
        if (methods != null) {
            for (PaymentMethodResponse.PaymentMethod method : methods) {
                if ("".equals(method.getCode())) {
                    alipayMethod = method;
                    findViewById(R.id.alipay_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.alipay_layout).setOnClickListener(this);
                } else if ("".equals(method.getCode())) {
                    findViewById(R.id.wxpay_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.wxpay_layout).setOnClickListener(this);
                    wxPayMethod = method;
                }
            }
        }
    }

    /**
     * PaymentManager is told first. Both updateStatus callbacks continue to onPaymentConfirmed, so
     * the completion check runs even when the update fails.
     */
    private void checkOrderStatus() {
        PaymentManager.getInstance().onPaySuccess();
        VaccineOrderApi.updateStatus(this, order.orderNo, new ApiListener<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse response) {
                onPaymentConfirmed();
            }

            @Override
            public void onError(ApiException error) {
                onPaymentConfirmed();
            }
        });
    }

    private void showRetryDialog(int messageId) {
        // Tapping retry reruns the whole doPay, including the protocol, channel and validity
        // checks.
        RetryTip.show(this, messageId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPay();
            }
        }, 3);
    }

    private void onPayCancelled() {
        ToastUtils.show("您已取消支付");
        UserAnalysis.trackEvent("pay_order_cancel_pay", order.orderNo);
    }

    /**
     * 支付成功，需要回调服务端，确认支付结果
     */
    private void onPaymentConfirmed() {
        VaccineOrderApi.isOrderFinished(this, order.orderNo, new ApiListener<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse result) {
                // When the order is finished, it is marked paid locally, the detail page opens,
                // event 7008 carries the order to subscribers and this page closes. Otherwise the
                // user is offered a retry.
                if (result.getData()) {
                    order.setAsPaid();
                    PaymentOrderDetailActivity.start(PayActivity.this, order);
                    ModuleEvent event = new ModuleEvent(7008, order);
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    showRetryDialog(R.string.pay_fail_retry);
                }
            }

            @Override
            public void onError(ApiException error) {
                // Errors that carry a message get the listener's default handling; others get the
                // retry dialog.
                if (error.hasMessage()) {
                    super.onError(error);
                } else {
                    showRetryDialog(R.string.pay_fail_retry);
                }
            }
        });
    }

    private void requestWxPrepay(String orderId) {
        VaccineOrderApi.requestUnifiedOrder(this, orderId, new ApiListener<WxPrepayResponse>() {
            @Override
            public void onSuccess(WxPrepayResponse response) {
                WxPrepayResponse.PrepayInfo data = response.getData();
                // Cached before launching so that retries and later attempts reuse it.
                prepayId = data.prepayId;
                launchWxPay(data.prepayId);
            }
        });
    }

    private void launchWxPay(String prepayId) {
        // Needs wxPayMethod to be set by handlePaymentMethods; the merchant credentials come from
        // its decrypted secret.
        String secret = com.evrodor.common.util.EncryptUtil.decrypt(wxPayMethod.secret, "", "");
        if (secret != null) {
            String appId = null;
            String mchId = null;
            String apiKey = null;
            // A missing key throws partway through. A missing mchid or appkey leaves its variable
            // null, and nothing is sent.
            try {
                JSONObject jsonObject = new JSONObject(secret);
                mchId = jsonObject.getString("mchid");
                apiKey = jsonObject.getString("appkey");
                appId = jsonObject.getString("appid");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mchId != null && apiKey != null) {
                IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
                wxapi.registerApp(appId);
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = mchId;
                req.prepayId = prepayId;
                // Fixed package value expected by the WeChat Pay SDK for app payments.
                req.packageValue = "Sign=WXPay";
                // The nonce is a UUID without dashes (32 hex characters); the timestamp is in
                // seconds.
                req.nonceStr = String.valueOf(UUID.randomUUID().toString().replace("-", ""));
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                // TreeMap keeps the keys sorted, which signWxParams relies on: appid, noncestr,
                // package, partnerid, prepayid, timestamp.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("appid", req.appId);
                params.put("partnerid", req.partnerId);
                params.put("prepayid", req.prepayId);
                params.put("package", req.packageValue);
                params.put("noncestr", req.nonceStr);
                params.put("timestamp", req.timeStamp);
                req.sign = signWxParams(params, apiKey);
                // Recorded right before sending, for the quick-cancel check in handlePayResult.
                lastWxPayTime = System.currentTimeMillis();
                wxapi.sendReq(req);
            }
        }
    }

    /**
     * Joins the entries in key order as key=value&, appends key=<secretKey> and returns the
     * upper-cased hash. Example: {a=1, b=2} with key K hashes "a=1&b=2&key=K".
     */
    private String signWxParams(TreeMap<String, String> paramMap, String secretKey) {
        StringBuilder sb = new StringBuilder();
        for (String paramKey : paramMap.keySet()) {
            String paramValue = paramMap.get(paramKey);
            sb.append(paramKey);
            sb.append("=");
            sb.append(paramValue);
            sb.append("&");
        }
        sb.append("key=");
        sb.append(secretKey);
        Log.d("xxx", "wx pay:" + sb.substring(0, sb.length() - String.valueOf(secretKey).length()) + "***");
        return HashUtils.hash(sb.toString()).toUpperCase();
    }


    private void requestAlipayOrder(String orderId) {
        // The server builds the payment first; signing and launching happen only after it
        // succeeds.
        VaccineOrderApi.buildPayment(this, orderId, new ApiListener<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse response) {
                String orderNo = response.getData();
                startAlipay();
            }
        });
    }

    private void startAlipay() {
        // Needs alipayMethod to be set by handlePaymentMethods. The partner, seller, private key
        // and notify URL are read from its decrypted secret.
        String secret = com.evrodor.common.util.EncryptUtil.decrypt(alipayMethod.secret, "", "");
        if (secret != null) {
            String partner = null;
            String seller = null;
            String privateKey = null;
            String notifyUrl = null;
            try {
                JSONObject jsonObject = new JSONObject(secret);
                partner = jsonObject.getString("partner");
                seller = jsonObject.getString("seller");
                privateKey = jsonObject.getString("privateKey");
                notifyUrl = jsonObject.getString("notifyUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String orderInfo = com.evrodor.module.payment.util.OrderInfoUtil.buildOrderInfo(partner, seller, order.orderNo, attach, attach, order.totalAmount, notifyUrl);
            // The order info is signed with the private key and combined into the pay string. An
            // encoding failure only logs, and Alipay is not launched.
            String sign = com.evrodor.module.payment.util.OrderInfoUtil.sign(orderInfo, privateKey);
            try {
                String payInfo = com.evrodor.module.payment.util.OrderInfoUtil.buildPayInfo(orderInfo, sign);
                launchAlipay(payInfo);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void launchAlipay(final String finalPayInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result
        // goes back to the UI thread because the handlers touch views and start requests.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                final String result = alipay.pay(finalPayInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleAlipayResult(result);
                    }
                });
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleAlipayResult(String result) {
        Log.d("xxx", "result:" + result);
        com.evrodor.module.payment.model.PayResult payResult = new com.evrodor.module.payment.model.PayResult(result);
        // "9000" takes the same confirmation path as a WeChat success, and "6001" counts as a
        // cancel. "8000" only shows a toast with no confirmation, and any other status offers a
        // retry.
        String resultStatus = payResult.getResultStatus();

        if ("9000".equals(resultStatus)) {
            checkOrderStatus();
        } else if ("6001".equals(resultStatus)) {
            onPayCancelled();
        } else if (TextUtils.equals(resultStatus, "8000")) {
            ToastUtils.show("支付结果确认中");
        } else {
            showRetryDialog(R.string.pay_fail_message);
        }
    }

    private void doPay() {
        // Tracked before the checks, so rejected attempts are counted too.
        UserAnalysis.trackEvent("pay_order_do_pay", order.orderNo);
        if (!protocolCheck.isChecked()) {
            ToastUtils.show(R.string.pay_first_read);
        } else if (!alipayRadio.isChecked() && !wxRadio.isChecked()) {
            ToastUtils.show("请选择支付方式");
        } else {
            //支付之前先判断一下订单是否已经失效，如果没有失效则启动支付，否则反馈给用户
            VaccineOrderApi.isOrderInvalid(this, order.orderNo, new ApiListener<BooleanResponse>() {
                @Override
                public void onSuccess(BooleanResponse result) {
                    // Only a true response goes on to choosePayChannel; no error handler is
                    // overridden here.
                    if (result.getData()) {
                        choosePayChannel();
                    } else {
                        ToastUtils.showLong("您的订单已超时，请重新下单支付");
                    }
                }
            });
        }
    }

    private void choosePayChannel() {
        // doPay has already ensured that one radio is checked, so the else branch means WeChat.
        // The installed-app checks keep each SDK call from running without its app.
        if (alipayRadio.isChecked()) {
            if (AppUtils.isAppInstalled(this, "com.eg.android.AlipayGphone")) {
                requestAlipayOrder(order.orderNo);
            } else {
                ToastUtils.showLong("您没有安装支付宝，请选择其他支付方式");
            }
        } else {
            if (AppUtils.isAppInstalled(this, "com.tencent.mm")) {
                // A cached prepayId skips the unified-order request.
                if (prepayId != null) {
                    launchWxPay(prepayId);
                } else {
                    requestWxPrepay(order.orderNo);
                }
            } else {
                ToastUtils.showLong("您没有安装微信，请选择其他支付方式");
            }

        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.payment_button) {
            doPay();
        } else if (v.getId() == R.id.payment_protocol) {
            WebActivity.launch(this, "file:///android_asset/agreement/Payment_Agreement.html", "", true);
        } else if (v.getId() == R.id.alipay_layout) {
            // Tapping a whole row sets both radios explicitly, just as the radio listener would.
            alipayRadio.setChecked(true);
            wxRadio.setChecked(false);
        } else if (v.getId() == R.id.wxpay_layout) {
            alipayRadio.setChecked(false);
            wxRadio.setChecked(true);
        }
    }

    @Subscribe
    public void onPayEvent(ModuleEvent payEvent) {
        // Only type 7007 is read; its data must be an Integer result code, which is acted on at
        // the next onResume. A success clears prepayId so the next payment fetches a fresh one.
        if (payEvent.getType() == 7007) {
            payResult = (Integer) payEvent.getData();
            if (payResult == RESULT_SUCCESS) {
                prepayId = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Passes the serialized order; onCreate still reloads its detail from the server by order
     * number.
     */
    public static void start(Activity activity, PaymentOrderResponse.OrderVO order) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("order", order);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String orderNo) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("order_no", orderNo);
        activity.startActivity(intent);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only check events act. Unchecking the other radio calls this listener again with false,
        // which is ignored, so there is no loop.
        if (isChecked) {
            if (buttonView.getId() == alipayRadio.getId()) {
                wxRadio.setChecked(false);
            } else {
                alipayRadio.setChecked(false);
            }
        }
    }
}
