/*
 * Shows a QR code image with an overlay for loading and failure states. initView inflates the
 * layout and builds one endless spin animation; showLoading starts it on the icon, and hideLoading
 * and showLoadFailed cancel it. setQrcode encodes the content through BarcodeUtils at the image's
 * measured size. When the image has not been measured yet, it waits for the first pre-draw pass.
 * The loading flag records which of these overlay calls ran last.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.yeemiao.R;

public class QrcodeView extends RelativeLayout {
    // 二维码占位图容器
    private View loadingView;
    // 二维码图
    private RemoteImageView qrcodeImage;
    // 二维码占位图提示文案
    private TextView loadingText;
    // 二维码占位图Icon
    private ImageView loadingIcon;
    //二维码占位图图标动画
    private RotateAnimation rotateAnimation;

    protected boolean loading = false;

    public QrcodeView(Context context) {
        super(context);
        initView();
    }

    public QrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        inflate(getContext(), R.layout.sc, this);
        loadingView = findViewById(R.id.y3);
        loadingText = findViewById(R.id.a77);
        loadingIcon = findViewById(R.id.a79);
        qrcodeImage = findViewById(R.id.a74);
        // The pivot is the icon's own centre (0.5, 0.5), so the icon spins in place, turning once
        // every 1000 ms, forever and at constant speed.
        rotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        //设置插值器 这里使用线性插值器
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);//设置动画持续周期
        rotateAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    private String qrcodeContent;

    public void setDefaultQrCodeResource(int resId) {
        qrcodeImage.setImageResource(resId);
    }

    public void setQrcode(final String content) {
        qrcodeContent = content;
        // The code is sized to the image, so it can only be built once both measured sides are
        // positive; before the first layout they are zero.
        if (qrcodeImage.getMeasuredWidth() > 0 && qrcodeImage.getMeasuredHeight() > 0) {
            BarcodeUtils.createQrCode(qrcodeContent, qrcodeImage.getMeasuredWidth(), qrcodeImage.getMeasuredHeight(), qrcodeImage);
        } else {
            // The listener reads qrcodeContent only when it fires, so several calls before the
            // first draw give one code built from the latest content.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing itself first makes the encoding run once rather than on every
                        // frame; returning true lets that frame draw.
                        qrcodeImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        BarcodeUtils.createQrCode(qrcodeContent, qrcodeImage.getMeasuredWidth(), qrcodeImage.getMeasuredHeight(), qrcodeImage);
                        return true;
                    }
                };
                qrcodeImage.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

        }
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * The listener is set on the whole overlay, so after showLoadFailed a tap anywhere on it can
     * start a reload.
     */
    public void setRetryClickListener(OnClickListener clickListener) {
        loadingView.setOnClickListener(clickListener);
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        loading = true;
        loadingIcon.startAnimation(rotateAnimation);
        loadingText.setText("加载中");
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * 隐藏加载中
     */
    public void hideLoading() {
        loading = false;
        rotateAnimation.cancel();
        loadingView.setVisibility(GONE);
    }

    /**
     * 显示加载失败
     */
    public void showLoadFailed() {
        // Stops the spin but keeps the overlay visible, changing its text to the failure prompt.
        loading = false;
        rotateAnimation.cancel();
        loadingText.setText("加载失败，点击刷新");
        loadingView.setVisibility(VISIBLE);
    }
}
