/*
 * Shows the splash advert image held by the shared SplashAdvert singleton for a short time, then
 * closes itself. With a bitmap, the image is shown and a tap opens a destination chosen by the
 * advert's link type. Without one, the screen finishes at once. In both cases a delayed message to
 * mHandler finishes the screen after the timeout.
 */
package com.evrodor.yeemiao.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.vo.SplashAdvert;

public class SplashAdvertActivity extends BaseActivity {

	private ImageView advert;

	/**
	 * Message code for the timeout; handleMessage does not check it and finishes on any message.
	 */
	private static final int TIME_OUT = 3;

	/**
	 * Delay before the timeout message fires, in milliseconds (2500 ms = 2.5 s).
	 */
	private static final long MAX_TIME_OUT = 2500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_advert);
		advert = (ImageView) findViewById(R.id.iv_advert);
		final SplashAdvert instance = SplashAdvert.getInstance();
		Bitmap bt = instance.getImageBitmap();
		if (bt != null) {
			advert.setImageBitmap(bt);
			advert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Link type 0 opens the extra URL in WebActivity, 1 opens an article and 2 a
					// JLQ detail by extra id; any other value opens nothing, yet the activity
					// still finishes below.
					switch (instance.getLinkType()) {
						case 0:
							if (instance.getType() == 1) {
								WebActivity.launch(SplashAdvertActivity.this, instance.getExtraUrl(),
										instance.getName(), instance.getName(), true);
							} else {
								WebActivity.launch(SplashAdvertActivity.this, instance.getExtraUrl(),
										instance.getName(), false);
							}
							break;
						case 1:
							ArticleDetailActivity.launch(SplashAdvertActivity.this, instance.getExtraId(),
									instance.getName());
							break;
						case 2:
							JLQDetailedInfoActivity.launch(SplashAdvertActivity.this, instance
									.getExtraId());
							break;
					}
					SplashAdvertActivity.this.finish();
				}
			});
		} else {
			finish();
		}
		// Posted on both branches, so it also runs after finish() has already been called above.
		mHandler.sendEmptyMessageDelayed(TIME_OUT, MAX_TIME_OUT);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops any other queued timeout so that finish() is requested only once from here.
			mHandler.removeMessages(TIME_OUT);
			finish();
		}

	};
}
