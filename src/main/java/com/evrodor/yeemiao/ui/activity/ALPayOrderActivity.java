/*
 * Shows a pay-order screen for the current child's vaccine list and runs an Alipay SDK payment for
 * it. onCreate binds the views, fills the child name, vaccine list and total from the intent
 * extras, builds an ALPayOrderInfo, and quietly requests the payment parameters. The encrypted
 * reply is decrypted into the partner, seller and key fields. Any failure clears
 * isGePayInfoSuccess so that the pay button asks for the parameters again. A click on pay, with
 * the radio button checked, fetches a verify code, builds and signs the order string, and runs
 * PayTask on a worker thread. The result is then posted back to payResult.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ALPayOrderEvent;
import com.evrodor.module.base.manager.PayManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ALPaymentResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.StringResponse;
import com.evrodor.common.util.AesCrypto;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.pay.PayConfig;
import com.evrodor.module.payment.alipay.PayResult;
import com.evrodor.yeemiao.vo.ALPay;
import com.evrodor.module.base.model.vo.ALPayOrderInfo;
import com.evrodor.module.base.model.vo.ALPayVaccineInfo;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.common.widget.RoundRectTextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付界面
 */
public class ALPayOrderActivity extends ActionBarActivity {

    @BindView(R.id.tv_pay_name)
    TextView mName;

    @BindView(R.id.vl_vaccineContainer)
    ALPayVaccineLinearLayout mVaccineContainer;

    @BindView(R.id.tv_pay_money)
    TextView mMoney;

    @BindView(R.id.rb_radioButton)
    com.rey.material.widget.RadioButton mRadioButton;

    @BindView(R.id.rt_pay_payButton)
    RoundRectTextView mPayButton;


    /**
     * Order summary handed to ALPayQRCodeActivity after a successful payment. Its verify code is
     * set only once alPayPaymentOrder answers.
     */
    private ALPayOrderInfo ALPayOrderInfo;
    private String orderNo;
    /**
     * seller, partner and rsaPrivate stay null until decrypt succeeds, and setPayInfo reads all
     * three when it builds and signs the order.
     */
    private String seller;
    private String partner;
    private String rsaPrivate;
    private String totalPrice;
    private String body;
    private  ArrayList<ALPayVaccineInfo> vaccineList;
    private Gson gson=new Gson();
    /**
     * Starts true and is set by every reply to requestPayInfo. The pay button's listener reads it
     * at click time to choose between creating the order and requesting the parameters again.
     */
    private boolean isGePayInfoSuccess=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initDataInfo();

    }

    /**
     * 创建View
     *
     */
    private void initView() {
        setContentView(R.layout.activity_al_pay_order);
        ButterKnife.bind(this);
        setTitle(R.string.pay_order);


    }

    /**
     * 加载数据
     */
    private void initDataInfo() {
        orderNo = getIntent().getStringExtra("orderNo");
        // Both extras come from launch under these same keys. Without "list", a null vaccineList
        // is passed on unchanged to the container and to the order info.
        vaccineList= (ArrayList) getIntent().getSerializableExtra("list");

        // child may be null. setALPayOrderInfo then leaves the hospital, code, consumer name and
        // gender unset.
        Child child = AccountManager.getInstance().getUser().getCurrentChild();
        String childName=PayManager.getInstance().getChildName(child);

        mName.setText(childName);//设置  名称

        // The total price and the body are read back from the container after this call, so this
        // call must come first.
        mVaccineContainer.setVaccineInfo(vaccineList);

        //订单总数
        totalPrice=mVaccineContainer.getTotalPrice();
        mMoney.setText(PayManager.getInstance().spanMoney(totalPrice));

        //订单摘要
        body= mVaccineContainer.getVaccineName();
        //设置支付宝支付信息
        setALPayOrderInfo(child);
        //获取支付宝支付的必要参数
        requestPayInfo(false);
    }


    /**
     * 设置支付宝支付信息
     */
    private void setALPayOrderInfo(Child child){
        ALPayOrderInfo=new ALPayOrderInfo();
        if(child!=null) {
            // A child without a hospital gives a null hospital name rather than skipping the
            // setter.
            String s =child.getHospital() != null ?child.getHospital().getName() : null;
            ALPayOrderInfo.setHospitalName(s);
            ALPayOrderInfo.setCode(child.getFchildno());
        }
        // 订单详情
        ALPayOrderInfo.setOrderDetailList(vaccineList);
        if(child!=null) {
            //接种者的名字
            ALPayOrderInfo.setConsumerName(child.getName());
            //接种者的性别
            ALPayOrderInfo.setGender(child.getGender()+"");
        }
        //订单号
        ALPayOrderInfo.setOrderNo(orderNo);
        //订单金额
        ALPayOrderInfo.setAmount(totalPrice);

    }
    /**
     *获取支付宝支付的必要参数
     */
    private void requestPayInfo(final boolean isShow) {
        // isShow is passed to the API call and also to decrypt as justGetOrderNo. The startup call
        // uses false and only arms the button. A retry from a click uses true and goes straight on
        // to createPayOrder.
        API.alPayment(this, isShow, new ResponseListener<ALPaymentResponse>() {
            @Override
            public void onSuccess(ALPaymentResponse response) {
                // A null reply, null data or an empty list all count as failure. The flag turns
                // false and the button is armed so that a click retries.
                if(response!=null &&response.getData()!=null &&response.getData().size()>0) {
                    isGePayInfoSuccess=true;
                    decrypt(response,isShow);
                }else {
                    isGePayInfoSuccess=false;
                    // payButtonClick only installs the click listener and starts no payment. Every
                    // outcome ends by arming the button or by moving on to the order.
                    payButtonClick();
                }

            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                isGePayInfoSuccess=false;
                payButtonClick();
            }
        });
    }

    /**
     * 解密
     * @param response
     */
    private void decrypt(ALPaymentResponse response,boolean justGetOrderNo) {
        List<ALPaymentResponse.PaymentVO> data=response.getData();

        // Only the first PaymentVO is used. The size check in onSuccess guarantees that at least
        // one exists.
        ALPaymentResponse.PaymentVO vo= data.get(0);
        

        //解密
        String serct=AesCrypto.decrypt(vo.getSecret(), "YOUR_AES_KEY", "YOUR_AES_IV");
        // A null decrypt result is handled like a failed request: the flag is cleared and the
        // button retries.
        if(serct!=null) {
            ALPay al = gson.fromJson(serct, ALPay.class);
            //从服务器上获取
            partner = al.getPartner();
            rsaPrivate = al.getPrivateKey();
            seller = al.getSeller();

            // Example: at startup, requestPayInfo(false) leads to decrypt(…, false), which only
            // arms the button. After a failed first attempt, a click calls requestPayInfo(true),
            // and decrypt(…, true) calls createPayOrder at once, so a second click is not needed.
            if(!justGetOrderNo)
                payButtonClick();
            else
                createPayOrder();
        }else {
            isGePayInfoSuccess=false;
            payButtonClick();
        }
    }

    /**
     *支付按钮点击事件
     */
    private void payButtonClick() {


        // Each call replaces the previous listener, so arming the button several times leaves
        // exactly one listener.
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isGePayInfoSuccess)
                    createPayOrder();
                else {

                    requestPayInfo(true);
                }


            }
        });

    }

    /**
     *创建阿里取药码 订单
     */
    private void createPayOrder() {

        // The order proceeds only while the radio button is checked. Otherwise a toast asks the
        // user to choose a payment method and nothing is sent.
        if(mRadioButton.isChecked()) {


            //获取取药码
            API.alPayPaymentOrder(this, orderNo, "1", new ResponseListener<StringResponse>() {
                @Override
                public void onSuccess(StringResponse response) {
                    // A null reply stops the flow silently: no code is stored and no payment
                    // starts.
                    if (response != null) {
                        //取药码 code
                        ALPayOrderInfo.setVerifiyCode(response.getData());
                        setPayInfo();
                    }
                }
            });
        }else {
            ToastMaster.shortToast("亲,请选择支付方式");
        }
    }

    /**
     *设置支付信息
     */
    private void setPayInfo() {

        PayConfig paycConfig=PayConfig.getDefault();


        // 订单
        String orderInfo = paycConfig.getOrderInfo(partner,seller,orderNo,  body, body, totalPrice);

        // 对订单做RSA 签名
        String sign = paycConfig.sign(orderInfo,rsaPrivate);
        // If getPayInfo throws, only a stack trace is printed. pay is never reached and the user
        // sees no message.
        try {
            // 完整的符合支付宝参数规范的订单信息
            final String payInfo = paycConfig.getPayInfo(orderInfo,sign);

            pay(payInfo);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付
     * @param payInfo
     */
    private void pay(final String payInfo) {
        // PayTask.pay blocks until the payment finishes, so it runs on its own thread. The result
        // reaches payResult through post.
        Thread payThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // 构造PayTask 对象
                PayTask alipay = new PayTask(ALPayOrderActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                post(new Runnable() {
                    @Override
                    public void run() {
                        // result is captured from the enclosing run. This is allowed because it is
                        // effectively final.
                        payResult(result);
                    }
                });

            }
        });

        payThread.start();
    }


    /**
     * 支付结果
     * @param result
     */
    private void payResult(String result) {
        PayResult payResult = new PayResult(result);
        // The return value is discarded. Only resultStatus decides the branch below.
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // Only the exact status "9000" takes the success path. Any other value, including null,
        // falls into the else branch.
        if (TextUtils.equals(resultStatus, "9000")) {
            ToastMaster.shortToast("支付成功");
            //启动二维码取药界面
            ALPayQRCodeActivity.launch(this,ALPayOrderInfo);

            // This report goes out after the QR code screen has launched. ALPayOrderEvent(2) is
            // posted only if the server answers with success, and a failure here does not undo the
            // success path.
            API.alFinishPayment(ALPayOrderActivity.this, orderNo, new ResponseListener<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    EventBus.getDefault().post(new ALPayOrderEvent(2));

                }
            });

            // initPage registers this screen with startPage under the same "pay" tag that is
            // passed here.
            getAppService().finishByTag("pay");
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
                ToastMaster.shortToast("支付结果确认中");
            } else {
                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                ToastMaster.shortToast("支付失败");
            }
        }
    }



    @Override
    protected void initPage() {
        startPage("pay");
    }



    /**
     * The keys "orderNo" and "list" must match the ones read in initDataInfo.
     */
    public static void launch(Context context, String orderNo,ArrayList<ALPayVaccineInfo> list) {
        Intent intent = new Intent(context, ALPayOrderActivity.class);
        intent.putExtra("orderNo",orderNo);
        intent.putExtra("list",list);

        context.startActivity(intent);
    }
}
