/*
 * Captures the activity's visible content into a bitmap, shrinks and blurs it, and hands the
 * result to a BlurListener as an ImageView that fades in; dismiss fades it out and hands it back
 * for removal. show captures only when no blur view exists or when asked to; captureAndShow takes
 * the snapshot, createBlurredImage builds the view, and the listener attaches it. The activity
 * reference is used by every step, so after release, setActivity must supply one again before the
 * next show.
 */
package com.evrodor.common.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.evrodor.common.glide.FastBlurUtil;
import com.evrodor.common.glide.RenderScriptBlur;
import com.evrodor.module.base.ui.BaseActivity;

/**
 * <p>
 * 模糊弹窗效果
 */
public class BlurPopup {

    private static final String TAG = "e";

    /**
     * 默认模糊缩放速率
     */
    static final float DEFAULT_SCALE = 2;

    /**
     * 默认模糊半径
     */
    static final int DEFAULT_RADIUS = 2;

    /**
     * 模糊缩放速率, 默认是2
     *
     * @see #DEFAULT_SCALE
     */
    private float scaleFactor = DEFAULT_SCALE;

    /**
     * 模糊半径
     */
    private int blurRadius = DEFAULT_RADIUS;

    /**
     * 模糊方法回调监听器
     */
    private BlurListener listener;

    /**
     * 持有一个Activity对象, 获取View
     */
    private Activity activity;

    /**
     * 模糊View
     */
    private ImageView blurView;

    /**
     * 动画时间
     */
    private int duration;

    /**
     * Fade in and fade out both use 150 ms.
     */
    public BlurPopup(Activity activity, BlurListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.duration = 150;
    }

    /**
     * 显示模糊效果
     *
     * @param blurImmediately true: 总是重新模糊.
     *                        false: 仅在尚未创建模糊View时模糊.
     */
    public void show(boolean blurImmediately) {
        // Without blurImmediately, a second show leaves the existing view untouched, even if the
        // screen has changed.
        if (blurView == null || blurImmediately) {
            captureAndShow();
        }
    }

    /**
     * 取消模糊
     */
    @SuppressLint("NewApi")
    public void dismiss() {
        // Both the end and the cancel of the fade remove the view, so an interrupted animation
        // still detaches it. When no view exists, the listener's onDetached is still called, with
        // null.
        if (blurView != null) {
            if (Build.VERSION.SDK_INT >= 14) {
                blurView.animate().alpha(0)
                        .setDuration(duration)
                        .setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                removeBlurView();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                removeBlurView();
                            }
                        }).start();
            } else {
                removeBlurView();
            }
        } else {
            removeBlurView();
        }
    }

    /**
     * 捕获视图并模糊显示
     */
    private void captureAndShow() {

        View decorView; // this is root view
        // For BaseActivity subclasses the captured view comes from getContentFrame instead of the
        // window's decor view.
        if (this.activity instanceof BaseActivity) {
            decorView = ((BaseActivity) this.activity).getContentFrame();
        } else {
            decorView = this.activity.getWindow().getDecorView();
        }

        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);

        // The cache is destroyed and rebuilt so the snapshot reflects the current frame rather
        // than an older cached one.
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache(true);
        Bitmap temp = decorView.getDrawingCache(true);

        // When no cache comes back, the view is measured and laid out to exactly the visible
        // display frame size, then the cache is built again.
        if (temp == null) {
            decorView.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY));
            decorView.layout(0, 0, decorView.getMeasuredWidth(), decorView.getMeasuredHeight());
            decorView.destroyDrawingCache();
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache(true);
            temp = decorView.getDrawingCache(true);
        }

        // The scaled copy is drawn from temp inside createBlurredImage, so temp can be recycled
        // only after that call returns.
        createBlurredImage(temp, decorView); // 创建模糊的Bitmap
        temp.recycle(); // 回收Bitmap, 防止OOM
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(false);

        // 回调添加View
        listener.onAttached(blurView);

        // 添加动画效果
        blurView.setAlpha(0);
        // The view starts at the alpha 0 set above and rises to 1 over duration, after the
        // listener has received it.
        blurView.animate().alpha(1)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    /**
     * Drops the activity so this object stops holding it; show afterwards needs setActivity first.
     */
    public void release() {
        activity = null;
    }

    /**
     * <p>设置模糊缩放速率
     * <p>
     * <p>取值范围: 大于等于1
     * <p>
     * <p>越大越糊，性能越好
     *
     * @param scale 速率值
     */
    public void setScaleFactor(float scale) {
        // Values below 1 are clamped to 1, e.g. 0.5 becomes 1, which keeps the scaled bitmap no
        // larger than the view.
        if (scale >= 1) {
            scaleFactor = scale;
        } else {
            scaleFactor = 1;
        }
    }

    /**
     * <p>设置模糊半径
     * <p>
     * <p>小于0时取0
     *
     * @param radius 半径
     */
    public void setBlurRadius(int radius) {
        // Negative radii become 0, e.g. -3 gives 0.
        if (radius >= 0) {
            blurRadius = radius;
        } else {
            blurRadius = 0;
        }
    }

    /**
     * <p>创建模糊Bitmap
     * <p>
     * <p>先缩放, 然后再截取画布中的内容, 再模糊
     *
     * @param bkg  截取的原始Bitmap
     * @param view 被截取的View
     */
    @SuppressWarnings("NewApi")
    private void createBlurredImage(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();

        // 检测是否是透明状态栏
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            isTranslucentStatusBar();
        }

        // from skips statusBarHeight rows at the top; with statusBarHeight at 0 it spans the whole
        // capture.
        Rect from = new Rect(0, statusBarHeight, bkg.getWidth(), bkg.getHeight());
        // The target size keeps the view's aspect ratio: for a 1080x1920 view and scaleFactor 2,
        // destHeight is ceil(1920/2) = 960 and destWidth is ceil(1080*960/1920) = 540.
        double offsetNum = Math.ceil((view.getHeight() - statusBarHeight) / scaleFactor);
        double destWidthNum = Math.ceil((view.getWidth() * offsetNum / (view.getHeight() - statusBarHeight)));
        int destHeight = (int) offsetNum;
        int destWidth = (int) destWidthNum; // 缩放后的宽度
        Bitmap overlay;
        // ARGB_8888 is used where the RenderScript path runs (API 18+); RGB_565, at two bytes per
        // pixel instead of four, is used on older versions that go straight to fastBlur.
        if (Build.VERSION.SDK_INT >= 18) {
            overlay = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        } else {
            overlay = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale that drawBitmap performs into dest.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        RectF dest = new RectF(0f, 0f, overlay.getWidth(), overlay.getHeight());
        canvas.drawBitmap(bkg, from, dest, paint);

        // RenderScript blur is tried first on API 18+, and an RSRuntimeException falls back to
        // FastBlurUtil; older versions use FastBlurUtil directly. Only the small bitmap is
        // blurred, and FIT_XY stretches it back to the view's size.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                bkg = RenderScriptBlur.blur(activity, overlay, blurRadius);
            } catch (RSRuntimeException e) {
                bkg = FastBlurUtil.fastBlur(overlay, blurRadius, true);
            }
        } else {
            bkg = FastBlurUtil.fastBlur(overlay, blurRadius, true);
        }

        blurView = new ImageView(activity);
        blurView.setScaleType(ImageView.ScaleType.FIT_XY);
        blurView.setImageDrawable(new BitmapDrawable(activity.getResources(), bkg));
        // Lays translucent white, alpha 0x4C of 0xFF (about 30%), over the blurred image.
        blurView.setColorFilter(0x4CFFFFFF, PorterDuff.Mode.SRC_OVER);
    }

    /**
     * <p>检测是否是透明状态栏
     *
     * @return true: 表示透明状态栏(4.4以上有效)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isTranslucentStatusBar() {
        TypedValue tv = new TypedValue();
        int[] attribute = new int[]{android.R.attr.windowTranslucentStatus};
        // Reads windowTranslucentStatus with a default of false, and recycles the array once the
        // value is taken.
        TypedArray array = activity.obtainStyledAttributes(tv.resourceId, attribute);
        boolean result = array.getBoolean(0, false);
        array.recycle();
        return result;
    }

    /**
     * 移除View
     */
    private void removeBlurView() {
        // Clears the field so a later show(false) captures again.
        listener.onDetached(blurView);
        blurView = null;
    }

    /**
     * Replaces the activity used for capture, for resources, and for creating the new ImageView.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 模糊View回调接口
     */
    public interface BlurListener {

        /**
         * 模糊View创建后回调, 由实现方添加到界面中
         *
         * @param blurView 模糊View
         */
        void onAttached(ImageView blurView);

        /**
         * 将模糊View移除
         *
         * @param blurView 模糊View
         */
        void onDetached(ImageView blurView);
    }

}
