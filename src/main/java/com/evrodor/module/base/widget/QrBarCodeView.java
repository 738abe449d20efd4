/*
 * Shows a QR code and a barcode, each rendered from a string into its own image view, together
 * with a loading and retry overlay. setQrCode and setBarCode render at once when their view
 * already has a measured size. Otherwise each one registers a pre-draw listener that renders the
 * latest stored string once layout has measured the view. showLoading, hideLoading and showError
 * switch the overlay and its spinning icon, and a retry click listener can be attached to that
 * overlay.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.yeemiao.R;

public class QrBarCodeView extends RelativeLayout {

    private View       retryView;
    private TextView   statusText;
    private ImageView  loadingIcon;
    private RemoteImageView qrCodeView;
    private RemoteImageView barCodeView;

    /**
     * Endless one-second linear spin around the icon's centre, started by showLoading and
     * cancelled by hideLoading and showError.
     */
    private RotateAnimation loadingAnimation;
    private String         qrCode;
    private String         barCode;
    /** Each code's pending draw, made when it is set before its view is measured. */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private ViewTreeObserver.OnPreDrawListener barCodeDrawListener;

    public QrBarCodeView(Context context) {
        super(context);
        initViews();
    }

    public QrBarCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QrBarCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Set by showLoading and cleared by hideLoading and showError.
     */
    protected boolean loading = false;

    protected void initViews() {
        // The layout is inflated into this view itself, so every lookup below must find its id in
        // that layout.
        inflate(getContext(), R.layout.sb, this);
        retryView = findViewById(R.id.y3);
        statusText = (TextView) findViewById(R.id.a77);
        loadingIcon = (ImageView) findViewById(R.id.a79);
        qrCodeView = (RemoteImageView) findViewById(R.id.a74);
        barCodeView = (RemoteImageView) findViewById(R.id.f0);

        loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());
    }

    public void setDefaultQrCodeResource(int res) {
        qrCodeView.setImageResource(res);
    }

    public void setDefaultBarCodeResource(int res) {
        barCodeView.setImageResource(res);
    }

    public void hideQrCode() {
        qrCodeView.setVisibility(View.GONE);
    }

    public void hideBarCode() {
        barCodeView.setVisibility(View.GONE);
    }

    public void setQrCode(String qrCode) {
        // Stored first so that a pending pre-draw listener renders the latest value, not the value
        // current when the listener was registered.
        this.qrCode = qrCode;
        if (qrCodeView.getMeasuredWidth() > 0 && qrCodeView.getMeasuredHeight() > 0) {
            BarcodeUtils.createQrCode(this.qrCode, qrCodeView.getMeasuredWidth(), qrCodeView.getMeasuredHeight(), qrCodeView);
        } else if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removed before rendering so it runs for one frame only; returning true lets
                    // that frame draw.
                    qrCodeView.getViewTreeObserver().removeOnPreDrawListener(this);
                    BarcodeUtils.createQrCode(QrBarCodeView.this.qrCode, qrCodeView.getMeasuredWidth(), qrCodeView.getMeasuredHeight(), qrCodeView);
                    return true;
                }
            };

            qrCodeView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
        if (barCodeView.getMeasuredWidth() > 0 && barCodeView.getMeasuredHeight() > 0) {
            // Uses the same measure-or-wait scheme as setQrCode, with its own listener field.
            BarcodeUtils.createBarcode(this.barCode, barCodeView.getMeasuredWidth(), barCodeView.getMeasuredHeight(), barCodeView);
        } else if (barCodeDrawListener == null) {
            barCodeDrawListener = new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    barCodeView.getViewTreeObserver().removeOnPreDrawListener(this);
                    BarcodeUtils.createBarcode(QrBarCodeView.this.barCode, barCodeView.getMeasuredWidth(), barCodeView.getMeasuredHeight(), barCodeView);
                    return true;
                }
            };

            barCodeView.getViewTreeObserver().addOnPreDrawListener(barCodeDrawListener);
        }
    }

    public void setRetryClickListener(OnClickListener onClickListener) {
        retryView.setOnClickListener(onClickListener);
    }

    public void showLoading() {
        loading = true;
        // The overlay that shows this spin is also the target of the retry click listener.
        loadingIcon.startAnimation(loadingAnimation);
        statusText.setText("加载中");
        retryView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading = false;
        loadingAnimation.cancel();
        retryView.setVisibility(View.GONE);
    }

    public void showError() {
        loading = false;
        loadingAnimation.cancel();
        // Reuses the overlay as the retry target, with the spin stopped and a failure message
        // shown.
        statusText.setText("加载失败，点击刷新");
        retryView.setVisibility(View.VISIBLE);
    }

}
