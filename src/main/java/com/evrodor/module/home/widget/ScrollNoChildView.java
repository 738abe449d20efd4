/*
 * Draws a collapsible header panel whose height shrinks from expandedHeight to collapsedHeight as
 * the scroll progress moves from 0 to 1, painting everything itself instead of hosting child
 * views. setScrollProgress writes the new height into the FrameLayout params and requests layout.
 * onMeasure then forces that same height, onLayout splits the view into a header band and a footer
 * band, and onDraw paints both from the measured height. The header's icon and label slide and
 * scale with that height, while the footer's hint image fades with it. Taps inside the
 * icon-and-label bounds from the last draw go to the head-click listener.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrodor.common.util.DeviceUtils;
import com.evrodor.yeemiao.R;

public class ScrollNoChildView extends View implements GestureDetector.OnGestureListener, VerticalScrollable {

    private Paint paint;
    /**
     * Base spacing steps in pixels; most positions and sizes in the drawing code are multiples of
     * these two values.
     */
    int verticalUnit;
    int horizontalUnit;
    /**
     * Extra top space on notch devices, zero otherwise; it shifts headerBottom, both height bounds
     * and the header content down by the same amount.
     */
    private int statusBarOffset;

    /**
     * Bottom edge of the header band and top edge of the footer band, fixed once in initView.
     */
    private int headerBottom;
    private int collapsedHeight;
    private int expandedHeight;
    /**
     * Collapse fraction read by computeHeight: 0 gives expandedHeight and 1 gives collapsedHeight.
     */
    private float scrollProgress;

    /**
     * Decoded lazily on the first draw that needs them and kept for later frames.
     */
    private Bitmap backgroundBitmap;
    private Bitmap moreBabyBitmap;
    private Bitmap hintBitmap;
    private Rect headerRect = new Rect();
    /**
     * Tap target: the union of the add icon and the label bounds, refreshed at the end of each
     * drawHeader pass and read by onSingleTapUp.
     */
    private Rect textRect = new Rect();
    private Rect addButtonRect = new Rect();
    private Rect footerRect = new Rect();

    private Paint trianglePaint;
    private Path trianglePath = new Path();

    /* 提示图 */
    private Rect hintRect;

    private HeadClickListener headClickListener;
    private GestureDetector gestureDetector;

    /**
     * Returns a copy, so callers can't move the rect the view draws into; it stays empty until a
     * header draw has run with a nonzero header height.
     */
    public Rect getAddButtonRect() {
        if (addButtonRect != null) {
            return new Rect(addButtonRect);
        }
        return null;
    }

    public ScrollNoChildView(Context context) {
        super(context);
        initView();
    }

    public ScrollNoChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollNoChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = 21)
    public ScrollNoChildView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Computes the spacing units and the three height bounds once; they stay fixed for the life of
     * the view.
     */
    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        verticalUnit = getResources().getDimensionPixelSize(R.dimen.h10);
        horizontalUnit = getResources().getDimensionPixelSize(R.dimen.w10);
        if (DeviceUtils.hasNotch()) {
            statusBarOffset = getResources().getDimensionPixelSize(R.dimen.h40);
        }
        headerBottom = statusBarOffset + getResources().getDimensionPixelSize(R.dimen.h220);
        collapsedHeight = statusBarOffset + getResources().getDimensionPixelSize(R.dimen.h100);
        expandedHeight = statusBarOffset + getResources().getDimensionPixelSize(R.dimen.h480);

        gestureDetector = new GestureDetector(getContext(), this);
        // Renders this view through a software layer, so the bitmap and path drawing below runs on
        // the CPU.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        gestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHeader(canvas);
        drawFooter(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and forces the interpolated height, so the measured
        // size tracks scrollProgress.
        int height = computeHeight();
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    private int computeHeight() {
        // With expandedHeight 480, collapsedHeight 100 and scrollProgress 0.25 this gives 480 -
        // 380 * 0.25 = 385.
        return (int) (expandedHeight - (expandedHeight - collapsedHeight) * scrollProgress);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The footer band always reaches down to expandedHeight, so while the view is shorter its
        // lower part is clipped.
        headerRect.set(0, 0, right, headerBottom);
        footerRect.set(0, headerBottom, right, expandedHeight);
    }

    private void drawHeader(Canvas canvas) {
        paint.setAlpha(255);
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.theme_top_background);
        }
        canvas.drawRect(headerRect, paint);

        Rect backgroundSrcRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        canvas.drawBitmap(backgroundBitmap, backgroundSrcRect, headerRect, paint);

        // Before the first layout the header rect is empty, so the icon and label are skipped and
        // textRect keeps its old value.
        if (headerRect.height() == 0) {
            return;
        }

        // Maps the current height onto the range from collapsedHeight to headerBottom: with
        // collapsedHeight 100, headerBottom 220 and a measured height of 160, progress is 60 / 120
        // = 0.5. Any height above headerBottom is clamped to 1.
        float progress = (getMeasuredHeight() - collapsedHeight) / (float) (headerRect.height() - collapsedHeight);

        if (progress > 1) {
            progress = 1;
        }
        /* >>>>>>>>>>>>>>>>>>>>>>>>>>>> 图标区域 */
        int addIconSize = (int) (horizontalUnit * 6 + (horizontalUnit * 4) * progress);
        // As progress goes from 0 to 1, the icon grows from 6 to 10 horizontal units, slides right
        // from 3 to 31 units, and drops by one vertical unit.
        int addIconX = (int) (horizontalUnit * 3 + (horizontalUnit * 28) * progress);
        int addIconY = statusBarOffset + (int) (verticalUnit * 2 + verticalUnit * progress);
        if (addButtonRect == null) {
            addButtonRect = new Rect();
        }
        if (moreBabyBitmap == null || moreBabyBitmap.isRecycled()) {
            moreBabyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_more_baby);
        }
        // The extra 2 pixels make the drawn icon and its tap bounds slightly larger than
        // addIconSize.
        addButtonRect.set(addIconX, addIconY, addIconX + addIconSize + 2, addIconY + addIconSize + 2);
        Rect addSrcRect = new Rect(0, 0, moreBabyBitmap.getWidth(), moreBabyBitmap.getHeight());
        canvas.drawBitmap(moreBabyBitmap, addSrcRect, addButtonRect, paint);
        /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 图标区域 */

        int textSize = horizontalUnit * 3 + horizontalUnit / 5;
        // The label starts 10 units from the left and ends at 30. Its baseline moves from 5
        // vertical units plus half the text size down to 16 units plus that half.
        int dataX = (int) (horizontalUnit * 10 + horizontalUnit * 20 * progress);
        int dataY = statusBarOffset + (int) (verticalUnit * 5 + textSize / 2 + verticalUnit * 11 * progress);

        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(horizontalUnit / 10);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("添加宝宝", dataX, dataY, paint);

        // The label is treated as four text sizes wide and one text size tall below the baseline,
        // so the tap target approximates the text rather than measuring it.
        textRect.left = Math.min(addButtonRect.left, dataX);
        textRect.right = Math.max(addButtonRect.right, dataX + 4 * textSize);
        textRect.top = Math.min(addButtonRect.top, dataY);
        textRect.bottom = Math.max(addButtonRect.bottom, dataY + textSize);
    }

    private void drawFooter(Canvas canvas) {

        //如果底部的起点比top还大,最小应为0

        float progress = (getMeasuredHeight() - headerRect.height()) / (float) footerRect.height();
        // Footer progress is how far the height reaches past the header band, as a fraction of the
        // footer band: 0 at headerBottom and 1 at expandedHeight. Shorter heights give a negative
        // raw value, which is clamped here.
        if (progress < 0) {
            progress = 0;
        }

        paint.setAlpha(255);
        /* >>>>>>>>>>>>>>>>>>>>>>>>>> 三角形区域 */
        trianglePaint = new Paint();
        trianglePaint.setColor(0xffffffff);
        trianglePaint.setAntiAlias(true);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(8);
        // Rounds the triangle's corners with an 8-pixel radius.
        trianglePaint.setPathEffect(cornerPathEffect);
        trianglePath.reset();
        // At progress 1 the apex sits 1.6 vertical units above the header's bottom edge, and at 0
        // it sits on that edge. The base lies 6 pixels below the header, where the white footer
        // drawn next covers it, so only the tip shows.
        trianglePath.moveTo(headerRect.centerX(), headerRect.height() - (int) (verticalUnit * 1.6) * progress);
        trianglePath.lineTo(headerRect.centerX() - (int) (horizontalUnit * 1.6), headerRect.height() + 6);
        trianglePath.lineTo(headerRect.centerX() + (int) (horizontalUnit * 1.6), headerRect.height() + 6);
        trianglePath.close();
        canvas.drawPath(trianglePath, trianglePaint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(footerRect, paint);
        /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< 三角形区域 */

        /* >>>>>>>>>>>>>>>>>>>>>>>> 提示图片区域 */
        if (hintBitmap == null || hintBitmap.isRecycled()) {
            hintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tjbb);
        }
        // The hint image fades in with footer progress.
        paint.setAlpha((int) (progress * 255));
        Rect hintSrcRect = new Rect(0, 0, hintBitmap.getWidth(), hintBitmap.getHeight());
        int width = getResources().getDimensionPixelSize(R.dimen.h245);
        int height = getResources().getDimensionPixelSize(R.dimen.h184);
        // Centred horizontally in the footer, one vertical unit below its top.
        int hintX = (footerRect.width() - width) / 2;
        int hintY = (int) (footerRect.top + verticalUnit);
        hintRect = new Rect(hintX, hintY, hintX + width, hintY + height);
        canvas.drawBitmap(hintBitmap, hintSrcRect, hintRect, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // setColor with an opaque value also resets the alpha set for the hint, so this text stays
        // fully opaque.
        paint.setColor(0xFFFF9A02);
        int textSize = horizontalUnit * 3 - horizontalUnit / 5;
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(textSize);
        // The baseline sits 2.5 vertical units plus half the text size below the hint image.
        canvas.drawText("点击上方/添加您的宝宝吧", footerRect.centerX(), hintRect.bottom + (int) (verticalUnit * 2.5) + textSize / 2, paint);
        /* <<<<<<<<<<<<<<<<<<<<<<<< 提示图片区域 */
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event after handing it to the detector, so this view keeps receiving the
        // rest of each gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here lets the detector keep tracking the gesture, so onSingleTapUp can
        // fire.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Hit-tests against textRect from the last draw; taps anywhere else are ignored.
        if (textRect.contains((int)e.getX(), (int)e.getY())) {
            if (headClickListener != null) {
                headClickListener.onHeadClick();
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void setScrollProgress(float progress) {
        // Skips the layout pass when the value hasn't changed.
        if (scrollProgress != progress) {
            scrollProgress = progress;
            // Precondition: the layout params must be FrameLayout.LayoutParams, or this cast
            // throws ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            // Same formula as computeHeight, so the params height and the forced measured height
            // agree.
            params.height = expandedHeight - (int) ((expandedHeight - collapsedHeight) * scrollProgress);
            requestLayout();
        }
    }

    @Override
    public int getMaxVerticalScrollValue() {
        return expandedHeight;
    }

    @Override
    public int getMinVerticalScrollValue() {
        return collapsedHeight;
    }

    @Override
    public int getVerticalScrollRange() {
        // Distance the view shrinks between fully expanded and fully collapsed.
        return expandedHeight - collapsedHeight;
    }

    public void setOnHeadClickListener(HeadClickListener listener) {
        this.headClickListener = listener;
    }
}
