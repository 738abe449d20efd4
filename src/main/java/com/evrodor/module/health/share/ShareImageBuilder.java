/*
 * Builds a shareable bitmap of an expert advice card without showing it on screen. render inflates
 * a layout and measures it at screen width, then binds the advice text and measures it again so
 * the text changes its size. Two asynchronous images, the expert icon loaded by Glide and a QR
 * code from BarcodeUtils, each count pendingCount down through onImageLoaded. When it reaches
 * zero, the root view, if it is a ScrollView, is drawn into a bitmap and passed to the listener.
 * render has to be called first because it creates rootView and looks up all child views.
 */
package com.evrodor.module.health.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.camera.ScreenUtil;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.evrodor.yeemiao.R;

import java.util.concurrent.atomic.AtomicInteger;

public class ShareImageBuilder {

    private final ImageReadyListener listener;
    private final ExpertAdvice.ModelContent advice;
    private RemoteImageView expertIconView;
    private TextView expertNameView;
    private TextView expertSummaryView;
    private TextView contentTextView;
    private TextView expertReadView;
    private RemoteImageView qrImageView;
    // 专家头像和二维码两张图都加载完成后才生成分享图
    private final AtomicInteger pendingCount = new AtomicInteger(2);
    private final Activity activity;
    /**
     * Null until render inflates it; every other method reads child views found under it.
     */
    private View rootView;

    public ShareImageBuilder(Activity activity, ExpertAdvice.ModelContent advice, ImageReadyListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.advice = advice;
    }

    public void render() {
        // Inflated without a parent, so it is sized only by the measure and layout calls below.
        rootView = LayoutInflater.from(activity).inflate(R.layout.tl, null);
        int width = ScreenUtil.getScreenWidth(activity);
        int height = ScreenUtil.getScreenHeight(activity);
        rootView.layout(0, 0, width, height);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        // Width is forced to the screen width and height may grow only up to the screen height.
        rootView.measure(measuredWidth, measuredHeight);

        // This first pass gives qrImageView a measured size, which bindContent reads to size the
        // QR code.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        findViews();

        bindContent();

        // Measuring again after binding lets the shown or hidden text views change the final
        // height.
        rootView.measure(measuredWidth, measuredHeight);

        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
    }

    private void findViews() {
        expertIconView = (RemoteImageView) rootView.findViewById(R.id.uk);
        expertNameView = (TextView) rootView.findViewById(R.id.akh);
        expertSummaryView = (TextView) rootView.findViewById(R.id.ak4);
        contentTextView = (TextView) rootView.findViewById(R.id.ajf);
        expertReadView = (TextView) rootView.findViewById(R.id.ajv);
        qrImageView = (RemoteImageView) rootView.findViewById(R.id.v_);
    }

    private void bindContent() {
        if (advice != null) {
            if (!TextUtils.isEmpty(advice.expertRead)) {
                // Size and bold cover characters 0 to 5, which is exactly the five-character label
                // before the line break.
                SpannableString span = new SpanBuilder(activity).text(String.format("专家解读:\n%s", advice.expertRead))
                        .setDimenSizeRange(R.dimen.jc, 0, 5).setBold(0, 5).build();
                expertReadView.setText(span);
                expertReadView.setVisibility(View.VISIBLE);
            } else {
                expertReadView.setText("");
                // GONE rather than an empty text, so the hidden view takes no space in the second
                // measure.
                expertReadView.setVisibility(View.GONE);
            }

            contentTextView.setText(TextUtils.isEmpty(advice.content) ? "" : advice.content);
            contentTextView.setVisibility(TextUtils.isEmpty(advice.content) ? View.GONE : View.VISIBLE);


            ExpertAdvice.ExpertInfo articleCertificationExpertBean = advice.articleCertificationExpertBean;
            if (articleCertificationExpertBean != null) {

                expertNameView.setText(TextUtils.isEmpty(articleCertificationExpertBean.expertName) ? ""
                        : articleCertificationExpertBean.expertName);
                expertNameView.setVisibility(
                        TextUtils.isEmpty(articleCertificationExpertBean.expertName) ? View.GONE : View.VISIBLE);


                expertSummaryView.setText(
                        TextUtils.isEmpty(articleCertificationExpertBean.summary) ? ""
                                : articleCertificationExpertBean.summary);
                expertSummaryView.setVisibility(
                        TextUtils.isEmpty(articleCertificationExpertBean.summary) ? View.GONE : View.VISIBLE);
                // The icon is requested only when expert info exists; every ImageTarget callback
                // counts down once.
                Glide.with(YeemiaoApp.getInstance()).asBitmap()
                        .load(articleCertificationExpertBean.iconUrl)
                        .into(new ImageTarget());

            }
        }

        if (advice == null || advice.articleCertificationExpertBean == null) {
            // 没有专家信息时不加载头像,只等待二维码
            pendingCount.decrementAndGet();
        }

        // The QR code is sized from the view's measured size after the first pass.
        BarcodeUtils.createQrCodeAsync("https://share.example/share/openBrowser.html?from=zjem&source=zjem",
                qrImageView.getMeasuredWidth(),
                qrImageView.getMeasuredHeight(),
                null, new BarcodeUtils.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // On a null bitmap a toast is shown and the count is not lowered, so the
                        // listener is not called for this render.
                        if (bitmap == null || qrImageView == null) {
                            ToastUtils.showLongToast("分享失败,请重试");
                            return;
                        }
                        qrImageView.setImageBitmap(bitmap);
                        onImageLoaded();
                    }
                });
    }

    private void onImageLoaded() {
        // Only the call that brings the count to exactly 0 builds the bitmap; calls that take it
        // below 0 do nothing.
        int i = pendingCount.decrementAndGet();
        if (i == 0) {
            // If the layout root is not a ScrollView, no bitmap is built and the listener is not
            // called.
            if (rootView instanceof ScrollView) {
                listener.onResourceReady(captureScrollView((ScrollView) rootView));
            }
        }
    }

    /**
     * The height is the sum of the children's heights, so the whole scrolled content is captured,
     * not only the viewport; for example, a child 1800 px tall gives a bitmap of the view's width
     * by 1800 px.
     */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap;

        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }

        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the white fill supplies the background behind transparent
        // areas.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);

        return bitmap;
    }

    /**
     * Loads the expert icon; success, failure and clearing each count down once.
     */
    private class ImageTarget extends SimpleTarget<Bitmap> {

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            expertIconView.setImageBitmap(resource);
            onImageLoaded();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A failed load still counts down, so the image is built without the expert icon.
            onImageLoaded();
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // Clearing also counts down, so it adds to the decrements made by load success or
            // failure.
            onImageLoaded();
        }
    }

    /**
     * Receives the finished share bitmap once both images have been handled.
     */
    public interface ImageReadyListener {

        void onResourceReady(Bitmap resource);

    }
}
