/*
 * Shows a cached splash advert image and leaves after a short timeout or on a tap. The advert
 * comes from the SplashAdvert singleton. With no bitmap the activity finishes at once; otherwise a
 * tap routes by link type to a web page, an article or a detail screen, then finishes.
 */
package com.evrodor.yeemiao.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.vo.SplashAdvert;

/**
 * 闪屏广告页面
 */
public class SplashAdvertActivity extends BaseActivity {
	/**
	 * Milliseconds the advert stays up before the posted runnable finishes the activity.
	 */
	private final static int MAX_TIME_OUT = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_advert);
		final ImageView advert = (ImageView) findViewById(R.id.iv_advert);
		final SplashAdvert sa = SplashAdvert.getInstance();
		Bitmap bitmap = sa.getImageBitmap();
		if (bitmap != null) {
			advert.setImageBitmap(bitmap);
			setOnClickListener(advert, sa);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, MAX_TIME_OUT);
		} else {
			finish();
		}
	}

	private void setOnClickListener(final ImageView advert,
			final SplashAdvert sa) {
		advert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Link type 0 opens the extra URL in WebActivity, and 1 and 2 pass the extra id to
				// a detail screen; any other value only finishes.
				switch (sa.getLinkType()) {
				case 0:
					if (sa.getType() == 1) {
						WebActivity.launch(SplashAdvertActivity.this,
								sa.getExtraUrl(), sa.getName(), sa.getName(),
								true);
					} else {
						WebActivity.launch(SplashAdvertActivity.this,
								sa.getExtraUrl(), sa.getName(), false);
					}
					break;
				case 1:
					ArticleDetailActivity.launch(SplashAdvertActivity.this,
							sa.getExtraId(), sa.getName());
					break;
				case 2:
					JLQDetailedInfoActivity.launch(SplashAdvertActivity.this,
							sa.getExtraId());
					break;
				}
				finish();
			}

		});
	}

}
