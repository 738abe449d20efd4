/*
 * A layer added on top of a content view that walks through a list of GuideItems one at a time.
 * show attaches it, and next advances currentIndex on each tap, on an item's hide timer, or from
 * show itself. Each advance removes the previous item's hint view and places the new one, and past
 * the last item the layer dismisses itself and reports that it finished. layoutItem positions hint
 * views from the current item's center and bounds, and this is redone when the target view is laid
 * out. onDraw paints a translucent mask with the current item's shape cut out, using a bitmap kept
 * until dismissal.
 */
package com.evrodor.module.main.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class GuideOverlay extends RelativeLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, GuideItem.GuideItemListener {

    /**
     * Replaced by the list passed to each show call.
     */
    private List<GuideItem> items = new ArrayList<>();

    public interface OnGuideListener {
        void onGuideStepChanged(int step);

        void onGuideFinished();
    }

    private OnGuideListener guideListener;

    public void setOnGuideListener(OnGuideListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * active is set by show and cleared only in the runnable dismiss posts, blocking a second show
     * in between; currentIndex -1 means no step shown yet.
     */
    private boolean active;
    private int currentIndex = -1;


    private Paint clearPaint;
    private Paint bgPaint;
    private PorterDuffXfermode xfermode;
    private Bitmap bitmap;


    /**
     * Alpha 0xBF is 191 of 255, so the mask is about 75% opaque black.
     */
    private int maskColor = 0xBF000000;

    public GuideOverlay(Context context) {
        super(context);
    }


    public enum GuideShape {
        CIRCULAR,
        ELLIPSE,
        RECTANGULAR,
    }

    public enum GuidePosition {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        FRAME
    }

    public void releaseBitmap() {
        clearPaint = null;
        bgPaint = null;
        xfermode = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Children are removed at once, but detaching the layer, clearing active, freeing the bitmap
     * and notifying the listener wait for a posted runnable, so they run after the current event
     * or layout pass instead of inside it.
     */
    public void dismiss() {
        if (!active) {
            return;
        }
        removeAllViews();
        post(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(GuideOverlay.this);
                    active = false;
                    releaseBitmap();
                    if (guideListener != null) {
                        guideListener.onGuideFinished();
                    }
                }

            }
        });
    }

    public void show(ViewGroup parent, List<GuideItem> items) {
        if (active || parent == null || items.isEmpty()) return;
        active = true;
        currentIndex = -1;
        this.items = items;
        // A background lets this ViewGroup run onDraw, which the mask needs; setClickable keeps
        // taps from reaching views underneath.
        setBackgroundResource(R.color.ea);
        setClickable(true);
        // The layer adds itself only if it is not already a child, so a reused overlay is not
        // added twice to the same parent.
        if (parent.indexOfChild(this) == -1) {
            parent.addView(this);
        }
        // next moves from index -1 to 0 and reports step 0 before the click listener is attached.
        next();
        setOnClickListener(this);
    }

    /**
     * The outgoing item's timer is cancelled and its hint view removed, so a tap and an expiring
     * timer do not both advance from one step. The incoming item starts its own timer, takes its
     * bounds now, and registers a one-shot layout listener on its target.
     */
    public void next() {
        GuideItem item = getCurrentGuideItem();
        if (item != null) {
            item.setItemListener(this);
            View child = item.getView();
            item.cancelHide();
            if (child != null) {
                removeView(child);
            }
        }
        // The listener sees each index, including items.size() once the list is used up, right
        // before dismiss runs.
        currentIndex++;
        if (guideListener != null) {
            guideListener.onGuideStepChanged(currentIndex);
        }
        item = getCurrentGuideItem();
        if (item != null) {
            item.setOverlay(this);
            item.scheduleHide();
            item.updateBounds(this);
            item.target.getViewTreeObserver().addOnGlobalLayoutListener(this);
            item.setItemListener(null);
            layoutItem(item);
        } else {
            dismiss();
        }
    }

    /**
     * Returns null for -1 and for any index past the end.
     */
    private GuideItem getCurrentGuideItem() {
        if (currentIndex >= 0 && currentIndex < items.size())
            return items.get(currentIndex);

        return null;
    }

    @Override
    public void onClick(View v) {
        next();
    }

    @Override
    public void onGlobalLayout() {
        GuideItem item = getCurrentGuideItem();
        if (item != null) {
            item.updateBounds(this);
            layoutItem(item);
            item.target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    @Override
    public void onLayoutChanged(View child) {
        GuideItem item = getCurrentGuideItem();
        if (item != null) {
            item.updateBounds(this);
            layoutItem(item);
        }

    }

    /**
     * Places the hint view beside the target through the overlay's gravity and margins, some
     * negative, so one edge of the view meets an edge of the target. For TOP in a 1920 px tall
     * overlay with a target top of 400, the bottom margin is 1520, so a bottom-gravity view ends
     * at 1920 − 1520 = 400, just above the target. Edges come from the center plus or minus half
     * the bounds, so they match the target only after updateBounds.
     */
    private void layoutItem(GuideItem item) {

        View guideView = item.createView(getContext());
        if (guideView == null) return;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        params.setMargins(0, item.centerY + 10, 0, 0);

        int contentWidth = getWidth();
        int contentHeight = getHeight();
        int left = item.centerX - item.bounds.width() / 2;
        int right = item.centerX + item.bounds.width() / 2;
        int top = item.centerY - item.bounds.height() / 2;
        int bottom = item.centerY + item.bounds.height() / 2;

        // Gravity is set on the overlay only while the hint view is not yet attached, so later
        // relayouts keep the gravity chosen on first placement.
        boolean added = guideView.getParent() != null;
        switch (item.position) {
            case TOP:
                if (!added)
                    setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                params.setMargins(0, -contentHeight + top, 0, contentHeight - top);
                break;
            case LEFT:
                if (!added)
                    setGravity(Gravity.RIGHT);
                params.setMargins(-contentWidth + left, top, contentWidth - left, -top);
                break;
            case BOTTOM:
                if (!added)
                    setGravity(Gravity.CENTER_HORIZONTAL);
                params.setMargins(0, bottom, 0, -bottom);
                break;
            case RIGHT:
                // 右边情况下不设置重力
                params.setMargins(right, top, -right, -top);
                break;
            case LEFT_TOP:
                if (!added)
                    setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                params.setMargins(-contentWidth + left, -contentHeight + top, contentWidth - left, contentHeight - top);
                break;
            case LEFT_BOTTOM:
                if (!added)
                    setGravity(Gravity.RIGHT);
                params.setMargins(-contentWidth + left, bottom, contentWidth - left, -bottom);
                break;
            case RIGHT_TOP:
                if (!added)
                    setGravity(Gravity.BOTTOM);
                params.setMargins(right, -contentHeight + top, -right, contentHeight - top);
                break;
            case RIGHT_BOTTOM:
                // 右下情况下不设置重力
                params.setMargins(right, bottom, -right, -top);
                break;
            case FRAME:
                // FRAME drops all margins and lets the hint view fill the overlay.
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                break;
        }
        // When the view is already a child, its params are replaced only if a margin changed, so
        // repeated layout callbacks do not request layout with identical values.
        if (indexOfChild(guideView) == -1) {
            addView(guideView, params);
        } else {
            LayoutParams lp = (LayoutParams) guideView.getLayoutParams();
            // A child with no params is re-added with the new ones; any exception is printed and
            // the view may then be left detached.
            if (lp == null) {//异常情况
                try {
                    removeView(guideView);
                    addView(guideView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (lp.leftMargin != params.leftMargin || lp.topMargin != params.topMargin || lp.rightMargin != params.rightMargin || lp.bottomMargin != params.bottomMargin) {
                    guideView.setLayoutParams(params);
                    guideView.requestLayout();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制半透明黑色区域
        drawMask(canvas);
    }

    /**
     * Runs only for items whose shouldShowMask is true. The bitmap is sized to the canvas on first
     * use and reused on later frames until releaseBitmap runs.
     */
    private void drawMask(Canvas canvas) {

        GuideItem item = getCurrentGuideItem();
        if (item == null || !item.shouldShowMask()) return;

        int xOffset = 0,  yOffset = 0;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }


        if (bitmap == null || bitmap.isRecycled())
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.eraseColor(maskColor);


        Canvas bitmapCanvas = new Canvas(bitmap);
        if (bgPaint == null) {
            bgPaint = new Paint();
        }
        bgPaint.setColor(maskColor);//设置画笔颜色
        bitmapCanvas.drawRect(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight(), bgPaint);

        if (clearPaint == null) {
            clearPaint = new Paint();
        }
        // SRC_OUT keeps source scaled by (1 − destination alpha) and drops the destination under
        // it. Inside the item's shape the default black paint over the 0xBF mask gives an alpha of
        // 255 × 64/255 = 64, so the shape shows as a much lighter hole.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        clearPaint.setXfermode(xfermode);//设置图层交叉模式,显示效果为擦除交叉部分
        clearPaint.setAntiAlias(true);
        item.draw(bitmapCanvas, clearPaint);
        try {
            canvas.drawBitmap(bitmap, xOffset, yOffset, bgPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
