/*
 * Shows an order's payment QR code and details, and polls the server until the order reports
 * completion. onCreate reads the order info extra and finishes if it is absent. Otherwise it fills
 * the labels, renders orderNo as a QR image in the background and adds a refund button to the
 * action bar. Each onStart raises CANCEL_POLL and starts a new polling thread, and onStop and
 * finish lower it. The first reply with value 1 lowers the flag, closes pages tagged "pay", posts
 * an ALPayOrderEvent and opens the completion screen.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.QRCodeActivity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindBitmap;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ALPayOrderEvent;
import com.evrodor.module.base.manager.PayManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.IntegerResponse;
import com.evrodor.yeemiao.util.ZXCodeUtils;
import com.evrodor.module.base.model.vo.ALPayOrderInfo;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.common.widget.dialog.ActionBarHost;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ALPayQRCodeActivity extends ActionBarActivity{


	/**
	 * Read by the poll thread and written from the UI thread and callbacks; volatile so a stop
	 * is seen on the next pass.
	 */
	private volatile boolean CANCEL_POLL = true;

	/** The thread currently allowed to poll; older threads exit when replaced. */
	private volatile Thread pollThread;

	@BindView(R.id.iv_QRCode)
	ImageView mQRCode;
	@BindView(R.id.vl_vaccineContainer)
	ALPayVaccineLinearLayout mVaccineContainer;
	@BindView(R.id.tv_qr_code_money)
	TextView mMoney;
	@BindView(R.id.tv_qr_code_name)
	TextView mName;
	@BindView(R.id.tv_qr_code_hospital)
	TextView mHospitalAddress;
	@BindView(R.id.tv_qr_code_applyText)
	TextView mApplyText;
	@BindView(R.id.tv_qr_code)
	TextView mCode;

	@BindString(R.string.pay_apply_refund)
	String applyRefundString;
	@BindString(R.string.pay_doctor_qr_code)
	String userHint;
	@BindBitmap(R.drawable.app_icon)
	Bitmap bitmap;
	@BindColor(R.color.blue_2ecde1)
	int blueColor;

	/**
	 * One instance is shared by every polling thread. Threads are told apart by pollThread, not by
	 * this runnable.
	 */
	private PollScanCompleteRunnable pollScanCompleteRunnable;

	private String orderNo;
	private String title;
	private ALPayOrderInfo ALPayOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_al_pay_qrcode);
		ButterKnife.bind(this);
		setTitle(R.string.pay_qr_code);
		// Must run before initEvent, because the QR content is the orderNo that initDataInfo sets.
		initDataInfo();
		initEvent();
		applyRefund();
		// finish sets this to null, and startPoll creates it again if needed.
		pollScanCompleteRunnable = new PollScanCompleteRunnable();
	}


	private void initDataInfo(){
		// The key "data" matches what launch and the refund intent put in.
		ALPayOrderInfo = (ALPayOrderInfo)getIntent().getSerializableExtra("data");
		if (ALPayOrderInfo == null){
			finish();
			return;
		}
		orderNo = ALPayOrderInfo.getOrderNo();
		// title is stored because the completion screen receives it when payment finishes.
		title = PayManager.getInstance().getChildName(ALPayOrderInfo.getConsumerName(), ALPayOrderInfo.getGender());
		mName.setText(getString(R.string.pay_baby_name, title));
		mHospitalAddress.setText(getString(R.string.pay_hospital_name,ALPayOrderInfo.getHospitalName()));
		mVaccineContainer.setVaccineInfo(ALPayOrderInfo.getOrderDetailList());
		String totalPrice = ALPayOrderInfo.getAmount();
		mMoney.setText(PayManager.getInstance().spanMoney(totalPrice));
		SpannableString span = new SpannableString(userHint);
		// Colors from index 7 to the end, so userHint must have at least 7 characters or setSpan
		// throws.
		span.setSpan(new ForegroundColorSpan(blueColor), 7, userHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mApplyText.setText(span);
		// With no verification code the line is GONE, so it takes no layout space.
		if (ALPayOrderInfo.getVerifiyCode() != null){
			mCode.setVisibility(View.VISIBLE);
			String codeString = getResources().getString(R.string.code,ALPayOrderInfo.getVerifiyCode());
			SpannableString codeSpan = new SpannableString(codeString);
			// As above, this needs codeString to have at least 3 characters.
			codeSpan.setSpan(new ForegroundColorSpan(blueColor), 3, codeSpan.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mCode.setText(codeSpan);
		}else {
			mCode.setVisibility(View.GONE);
		}
	}
	private void initEvent(){
		// A 400 by 400 code of orderNo is built with the app_icon bitmap. The file path it reports
		// is loaded into mQRCode with Glide.
		ZXCodeUtils.createQRCode(orderNo, 400, 400, bitmap, new ZXCodeUtils.CodeListener() {
			@Override
			public void onSuccess(String filePath) {
				Glide
						.with(ALPayQRCodeActivity.this)
						.load(new File(filePath))
						.into(mQRCode);
			}

			@Override
			public void onError(String message) {

			}
		});
	}

	@OnClick(R.id.iv_QRCode)
	public void codeClick(View view){
		QRCodeActivity.launch(this, orderNo, null);
	}

	private void applyRefund() {
		addButton(new ActionBarHost.ButtonConfig(applyRefundString, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.content.Intent intent = new Intent(ALPayQRCodeActivity.this,ALPayApplyRefundActivity.class);
				// The refund screen gets the same order object under the same "data" key.
				intent.putExtra("data",ALPayOrderInfo);
				startActivity(intent);
			}
		}));
	}


	/**
	 * Runs on a new thread on every onStart; an earlier thread stops once it is no longer the
	 * current poll thread.
	 */
	private void startPoll() {
		// After finish has cleared the runnable, a later onStart still finds one here.
		if (pollScanCompleteRunnable == null) {
			pollScanCompleteRunnable = new PollScanCompleteRunnable();
		}
		// Assigning before start makes the new thread the current one. For example, if onStop and
		// then onStart happen within one second, the old thread wakes, sees a different pollThread
		// and exits.
		pollThread = new Thread(pollScanCompleteRunnable);
		pollThread.start();
	}

	private class PollScanCompleteRunnable implements Runnable {

		@Override
		public void run() {

			// Each pass fires an async request and sleeps 1000 ms without waiting for the reply,
			// so requests can overlap; only the first success is handled.
			while (CANCEL_POLL && Thread.currentThread() == pollThread) {
				API.alOrderFinish(ALPayQRCodeActivity.this, orderNo, new ResponseListener<IntegerResponse>() {
					@Override
					public void onError(HError error) {

					}

					@Override
					public void onSuccess(IntegerResponse data) {
						// Re-checking CANCEL_POLL ignores replies that arrive after a stop or
						// after an earlier success has already lowered the flag.
						if (CANCEL_POLL && data != null && data.getData() == 1) {
							CANCEL_POLL = false;
							// "pay" is the same tag that initPage passes to startPage.
							getAppService().finishByTag("pay");
							EventBus.getDefault().post(new ALPayOrderEvent(4));
							ALPayOrderCompleteActivity.launch(ALPayQRCodeActivity.this, title, ALPayQRCodeActivity.this.ALPayOrderInfo);
						}
					}
				});
				// Sets the one-second period between status requests.
				SystemClock.sleep(1000);
			}
		}
	}

	@Override
	protected void initPage() {
		startPage("pay");
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Must be raised before startPoll; a false value left by onStop would end the new loop at
		// once.
		CANCEL_POLL = true;
		startPoll();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The thread exits after its current sleep, and a reply still in flight is ignored by the
		// CANCEL_POLL check.
		CANCEL_POLL = false;
	}

	@Override
	public void finish() {
		super.finish();
		CANCEL_POLL = false;
		// A running thread keeps its own reference, so this only makes startPoll create a new
		// runnable.
		pollScanCompleteRunnable = null;
	}

	/**
	 * Passes the order under the "data" key, which initDataInfo reads back.
	 */
	public static void launch(Context context, ALPayOrderInfo ALPayOrderInfo) {
		Intent intent = new Intent(context, ALPayQRCodeActivity.class);
		intent.putExtra("data", ALPayOrderInfo);
		context.startActivity(intent);
	}


}
