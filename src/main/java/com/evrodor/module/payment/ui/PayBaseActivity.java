/*
 * Base screen for paying an order; subclasses provide the order number, order type, subtitle and
 * product id through abstract methods. On creation it loads the payment types allowed for the
 * order type and shows an Alipay row and a WeChat row only if the server lists them. The two radio
 * buttons are kept mutually exclusive. Submitting checks with the server that the order is still
 * payable, then pays through OrderRepository with whichever method is checked. A pay-code event on
 * EventBus, and every resume, make OrderRepository recheck the pay status. Its PayCallback answers
 * can cancel or retry the payment. A minute:second countdown built from a start and an end time
 * pauses with the activity and picks up again on resume.
 */
package com.evrodor.module.payment.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultPaymentType;
import com.evrodor.module.base.model.event.CodeHolder;
import com.evrodor.module.base.model.event.TextMessage;
import com.evrodor.module.base.model.grow.order.OrderRepository;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class PayBaseActivity extends ActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OrderRepository.PayCallback {

    protected LinearLayout payTypeContainer;
    private ResultPaymentType alipayType;
    private ResultPaymentType wechatType;
    private RadioButton wechatButton;
    private RadioButton alipayButton;
    /**
     * The container of the subtitle text, shown only when getSubtitleText returns non-empty text.
     */
    protected View emptyView29;
    protected TextView subtitleView;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cg);

        setTitle(R.string.m8);

        payTypeContainer = (LinearLayout) findViewById(R.id.a2l);

        alipayButton = (RadioButton) findViewById(R.id.b_);
        wechatButton = (RadioButton) findViewById(R.id.apj);
        findViewById(R.id.a3h).setOnClickListener(this);
        emptyView29 = findViewById(R.id.a3k);
        subtitleView = (TextView) findViewById(R.id.a3j);


        // getSubtitleText and, inside loadPaymentTypes, getOrderType are called during this
        // onCreate. Subclass code that runs after super.onCreate has not happened yet when they
        // are called.
        if (TextUtils.isEmpty(getSubtitleText())) {
            emptyView29.setVisibility(View.GONE);
        } else {
            emptyView29.setVisibility(View.VISIBLE);
            subtitleView.setText(getSubtitleText());
        }
        // The area that showPayView fills is hidden until a subclass supplies a view.
        findViewById(R.id.a_y).setVisibility(View.INVISIBLE);

        loadPaymentTypes();

        // Paired with unregister in onDestroy; while registered, onPayCodeEvent receives
        // CodeHolder events on the main thread.
        EventBus.getDefault().register(this);
    }

    protected abstract String getSubtitleText();

    private CountDownTimer createCountDown(long millisInFuture) {
        return new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDownView(millisUntilFinished);
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                updateCountDownView(0);
            }
        };
    }

    private void startCountDown(long millisInFuture) {
        // Any running timer is cancelled first, so showCountDown and resumeCountDown never leave
        // two timers updating the same text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (millisInFuture <= 0) {
            updateCountDownView(0);
        } else {
            // CountDownTimer calls onTick right after start with slightly less than the full time.
            // The extra 100 ms keeps the first value shown at the full second: 60000 becomes 60100
            // and shows "01 : 00" instead of "00 : 59".
            millisInFuture = millisInFuture + 100;
            remainingMillis = millisInFuture;
            countDownTimer = createCountDown(millisInFuture);
            countDownTimer.start();
        }
    }


    protected void showCountDown(String startTime, String endTime) {
        if (startTime == null || endTime == null) {
            View countDownView = findViewById(R.id.k8);
            countDownView.setVisibility(View.GONE);
        } else {
            View countDownView = findViewById(R.id.k8);
            countDownView.setVisibility(View.VISIBLE);


            // Both times use the same pattern, and the countdown length is end minus start, not
            // end minus the current time. A start of 10:00:00 and an end of 10:15:00 give 900000
            // ms.
            Date start = DateUtils2.parseDate(startTime, "yyyy-MM-dd HH:mm:ss");
            Date end = DateUtils2.parseDate(endTime, "yyyy-MM-dd HH:mm:ss");

            long endTimer = end.getTime() - start.getTime();

            startCountDown(endTimer);
        }
    }

    /**
     * Minutes are not reduced modulo 60, so 3700000 ms shows "61 : 40", and 125000 ms shows "02 :
     * 05". At 1000 ms or less it shows "00 : 00" and schedules dismissLoading one second later.
     * The runnable is removed first so it is only queued once.
     */
    protected void updateCountDownView(long timer) {
        TextView textView = (TextView) findViewById(R.id.k9);
        if (timer > 1000) {
            long partMinute = (timer / (1000 * 60));
            long partSecond = (timer / 1000) % 60;
            String value = String.format("%s : %s", formatTimeUnit(partMinute), formatTimeUnit(partSecond));
            textView.setText(value);
        } else {
            textView.setText("00 : 00");
            removeRunnable(countDownRunnable);
            postRunnableDelayed(countDownRunnable, 1000);
        }
    }

    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    /**
     * Pads values under ten with one zero, so 0 gives "00", 7 gives "07" and 42 stays "42".
     */
    private String formatTimeUnit(long value) {
        if (value == 0) {
            return "00";
        }
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * True between onResume and onPause; refreshPayStatus does nothing while it is false, so
     * pay-code events that arrive in the background are only acted on at the next resume.
     */
    private boolean resumed2;

    @Override
    protected void onResume() {
        super.onResume();
        resumed2 = true;
        // Each return to the screen, including the first one after onCreate, asks OrderRepository
        // for the pay status with the most recent event code.
        refreshPayStatus();
        resumeCountDown();
    }

    private void resumeCountDown() {
        // pausedAtMillis is only set when a timer was running at pause. The time spent paused is
        // taken off the remaining time: 30000 ms left and 10000 ms away restarts at 20000 ms. A
        // result of zero or less shows "00 : 00".
        if (pausedAtMillis > 0) {
            long delay = System.currentTimeMillis() - pausedAtMillis;
            long timer = remainingMillis - delay;
            startCountDown(timer);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed2 = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            pausedAtMillis = System.currentTimeMillis();
        }
    }

    /**
     * The last code from a CodeHolder event, starting at 0, passed to handlePayStatus.
     */
    private int payEventType = 0;
    private long remainingMillis = -1;
    /**
     * Stays -1 until a pause happens while a timer runs; resumeCountDown uses this to tell whether
     * there is a countdown to resume.
     */
    private long pausedAtMillis = -1;

    protected abstract String getOrderNo();

    protected abstract String getPayRemark();

    protected abstract String getPayDescription();

    /**
     * 获取支付的类型
     */
    protected abstract int getOrderType();


    private void loadPaymentTypes() {
        // a3p is visible while the request runs and a3r is the retry view. On success with at
        // least one type both are hidden; on error or an empty list a3r is shown and a tap on it
        // loads again.
        findViewById(R.id.a3p).setVisibility(View.VISIBLE);
        findViewById(R.id.a3r).setVisibility(View.GONE);
        VaccineOrderApi.getPaymentTypes(this, getOrderType(), true, new TypedApiCallback<List<ResultPaymentType>>() {
            @Override
            public void onSuccess(ApiResponse<List<ResultPaymentType>> response) {
                if (response.getData() != null && response.getData().size() > 0) {
                    findViewById(R.id.a3p).setVisibility(View.GONE);
                    findViewById(R.id.a3r).setVisibility(View.GONE);
                    bindPaymentTypes(response.getData());
                } else {
                    findViewById(R.id.a3p).setVisibility(View.GONE);
                    findViewById(R.id.a3r).setVisibility(View.VISIBLE);
                    findViewById(R.id.a3r).setOnClickListener(PayBaseActivity.this);
                }
            }

            @Override
            public void onError(ApiException exception) {
                findViewById(R.id.a3p).setVisibility(View.GONE);
                findViewById(R.id.a3r).setVisibility(View.VISIBLE);
                findViewById(R.id.a3r).setOnClickListener(PayBaseActivity.this);
            }
        });
    }

    private void bindPaymentTypes(List<ResultPaymentType> paymentTypes) {
        if (paymentTypes != null) {
            for (ResultPaymentType vo : paymentTypes) {
                // Only the codes "zfb" and "wx" are recognised, and any other code is ignored. A
                // row and its check listener are set up only when its code appears, and the
                // matching ResultPaymentType is kept; payByWechat later reads its secret.
                if ("zfb".equals(vo.code)) {
                    this.alipayType = vo;
                    findViewById(R.id.b9).setVisibility(View.VISIBLE);
                    findViewById(R.id.b9).setOnClickListener(this);
                    alipayButton.setOnCheckedChangeListener(this);
                } else if ("wx".equals(vo.code)) {
                    findViewById(R.id.apk).setVisibility(View.VISIBLE);
                    findViewById(R.id.apk).setOnClickListener(this);
                    wechatButton.setOnCheckedChangeListener(this);
                    this.wechatType = vo;
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a3h) {
            submitOrder();
        } else if (v.getId() == R.id.b9) {
            // A tap on a whole payment row sets both buttons explicitly, so the choice is
            // exclusive even without onCheckedChanged.
            alipayButton.setChecked(true);
            wechatButton.setChecked(false);
        } else if (v.getId() == R.id.apk) {
            alipayButton.setChecked(false);
            wechatButton.setChecked(true);
        } else if (v.getId() == R.id.a3r) {
            loadPaymentTypes();
        }
    }


    private void refreshPayStatus() {
        if (resumed2) {
            // Passes this activity as the PayCallback, so OrderRepository reports the outcome
            // through onCancelled, onRetry, onPaid or onPendingPay.
            OrderRepository.getInstance().handlePayStatus(this, getOrderNo(), payEventType, this);
        }
    }

    protected void dismissLoading() {
        // Posts a TextMessage with code 7008, the order number and 10. It runs when the countdown
        // reaches zero.
        EventBus.getDefault().post(new TextMessage(7008, getOrderNo(), 10));
    }

    @Override
    public void onCancelled() {
        // Same message as dismissLoading but with 7, when OrderRepository reports the payment was
        // cancelled.
        EventBus.getDefault().post(new TextMessage(7008, getOrderNo(), 7));
    }

    @Override
    public void onRetry() {
        // A retry pays again with whichever method is checked now, without asking the server again
        // whether the order is payable.
        payWithSelected();
    }

    @Override
    public void onPaid() {

    }

    @Override
    public void onPendingPay() {

    }

    private void payByWechat(String orderNo) {
        // Uses the secret of the WeChat type kept by bindPaymentTypes, so this path needs the
        // server to have listed "wx".
        OrderRepository.getInstance().payWithWechat(this, wechatType.secret, orderNo);
    }

    private void payByAlipay(String orderNo) {
        OrderRepository.getInstance().payWithAlipay(this, orderNo);
    }

    private void submitOrder() {
        EventBuilder.create("pay_order_do_pay")
                .withOrderNo(getOrderNo())
                .send();
        // The order is paid only after the server confirms it can still be paid. Otherwise a long
        // toast says it has timed out and that a new order is needed.
        VaccineOrderApi.checkOrderPayable(this, getOrderNo(), new TypedApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                if (response.getData()) {
                    payWithSelected();
                } else {
                    ToastUtils.showLongToast("您的订单已超时，请重新下单支付");
                }
            }
        });
    }

    protected abstract String getProductId();

    private void payWithSelected() {
        // If no method is checked, a toast asks the user to pick one. Alipay is tried first,
        // though the exclusive check logic normally allows only one button to be checked.
        if (alipayButton.isChecked() || wechatButton.isChecked()) {
            if (alipayButton.isChecked()) {
                payByAlipay(getOrderNo());
            } else {
                payByWechat(getOrderNo());
            }
        } else {
            ToastUtils.showToast("请选择支付方式");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayCodeEvent(CodeHolder textMessage) {
        // Saves the code before the refresh, so a resume that happens later still sends this code.
        payEventType = textMessage.code;
        refreshPayStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so the destroyed activity no longer gets
        // pay-code events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a check, never an uncheck, clears the other button. Unchecking it calls this method
        // again with isChecked false, which stops there.
        if (isChecked) {
            if (buttonView.getId() == alipayButton.getId()) {
                wechatButton.setChecked(false);
            } else {
                alipayButton.setChecked(false);
            }
        }
    }

    /**
     * Shows the area hidden in onCreate and swaps whatever is in payTypeContainer for the given
     * view. Calling it again replaces the earlier view instead of adding a second one.
     */
    protected void showPayView(View view) {
        findViewById(R.id.a_y).setVisibility(View.VISIBLE);
        payTypeContainer.removeAllViews();
        payTypeContainer.addView(view);
    }

}
