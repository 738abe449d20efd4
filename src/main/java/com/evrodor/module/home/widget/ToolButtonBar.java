/*
 * Draws a whole row of icon buttons with labels, badges and a bottom divider inside one View,
 * reading item data from a BarAdapter. Item count picks the layout: exactly two items sit side by
 * side with labels right of the icons, other counts up to four split the screen width evenly, and
 * more than four use label-based widths separated by groupGap. Icons come from a URL cache filled
 * asynchronously by Glide through ItemBitmapTarget. pendingTargets prevents duplicate loads and is
 * paused and resumed with window attachment, and a placeholder resource is drawn until an image
 * arrives. Taps pass through a GestureDetector and are mapped back to an index using the same
 * width and gap rules.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工具栏按钮的集合
 */
public class ToolButtonBar extends View implements GestureDetector.OnGestureListener {

    /**
     * item 高度
     */
    private int itemHeight;
    /**
     * item 宽度
     */
    private int itemWidth;
    /**
     * 图标居中，文本与图标之间的间距
     */
    private int labelGap;
    /**
     * 底边线的开始位置
     */
    private int dividerStartX;
    /**
     * 底边线的颜色
     */
    private int dividerColor;
    /**
     * iconItem 的最小宽度
     */
    private int minItemWidth;
    /**
     * item 之间的间距
     */
    private int groupGap;
    /**
     * 文本大小
     */
    private int labelTextSize;
    /**
     * 文本颜色
     */
    private int labelColor;
    /**
     * item 文本基线
     */
    private float labelBaseline;
    /**
     * 标签文字画笔
     */
    private Paint labelPaint;

    /**
     * 屏幕宽度
     */
    private int screenWidth;

    /**
     * Receives every touch event, with this view as its listener; only single taps lead to an
     * action.
     */
    private GestureDetector gestureDetector;
    /**
     * Applied to the canvas on every draw, so scaled icons are anti-aliased and bitmap-filtered.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * 将它当做成员变量而不是局部变量
     */
    private Rect destRect = new Rect();
    /**
     * Covers the whole source bitmap and is reset before each icon is drawn.
     */
    private Rect srcRect = new Rect();


    /**
     * Null until setBarAdapter is called; with no adapter the count is 0 and only the divider is
     * drawn.
     */
    private BarAdapter adapter;

    /**
     * Loaded icons keyed by URL, filled by putBitmap and emptied when the adapter changes.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Placeholder bitmaps keyed by item index, read by getItemBitmap and cleared when a new
     * adapter is set.
     */
    private SparseArray<Bitmap> placeholderCache = new SparseArray<>();
    /**
     * Glide targets still loading, keyed by URL. The concurrent map's iterators do not throw when
     * entries are removed, which target callbacks do.
     */
    private ConcurrentHashMap<String, ItemBitmapTarget> pendingTargets = new ConcurrentHashMap<>();

    /**
     * Shared by the dot badge and the number badge; its color is switched between fill and text on
     * every badge draw.
     */
    private Paint badgePaint;

    private int badgeTextSize;

    /**
     * Radius of the plain dot; half of it also lifts the numbered badge above the icon top.
     */
    private int badgeDotRadius;

    /**
     * Half the numbered badge's height and its corner radius; the badge is never narrower than
     * twice this value.
     */
    private int badgeRadius;

    private int badgePadding;

    private RectF badgeRect;

    private float badgeTextBaseline;

    public ToolButtonBar(Context context) {
        super(context);
        initialize();
    }

    public ToolButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ToolButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Icons are square, since both sides use the h76 dimension, and Glide loads are sized to
        // match.
        itemHeight = getResources().getDimensionPixelSize(R.dimen.h76);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.h76);

        badgeDotRadius = getResources().getDimensionPixelSize(R.dimen.h8);
        badgeRadius = getResources().getDimensionPixelSize(R.dimen.h14);
        badgePadding = getResources().getDimensionPixelSize(R.dimen.w8);
        badgeTextSize = getResources().getDimensionPixelSize(R.dimen.w20);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setTextSize(badgeTextSize);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = badgePaint.getFontMetrics();
        // This is the negated sum of ascent and descent. Adding half of it to a center y puts the
        // text's visual middle on that y: with ascent -20 and descent 5 it is 15, so the baseline
        // sits 7.5 px below the center.
        badgeTextBaseline = - (fontMetrics.ascent + fontMetrics.descent);

        labelTextSize = getResources().getDimensionPixelSize(R.dimen.w26);
        labelColor = getResources().getColor(R.color.theme_text_summary_color);
        labelGap = getResources().getDimensionPixelSize(R.dimen.h32);

        groupGap = getResources().getDimensionPixelSize(R.dimen.w45);
        minItemWidth = getResources().getDimensionPixelSize(R.dimen.w110);

        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(labelTextSize);
        Paint.FontMetrics labelFontMetrics = labelPaint.getFontMetrics();
        // Labels use the same measure. The two-item layout centers them with it, and the other
        // layouts place the baseline this far below the label gap.
        labelBaseline = - (labelFontMetrics.ascent + labelFontMetrics.descent);

        gestureDetector = new GestureDetector(getContext(), this);

        dividerStartX = getResources().getDimensionPixelSize(R.dimen.w30);
        dividerColor = getResources().getColor(R.color.gray_ededed);

        // The display width, not the view's own width, drives the even split for up to four items
        // and the right end of the divider.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
    }

    public void setBarAdapter(BarAdapter adapter) {
        this.adapter = adapter;
        // Caches are cleared because URLs and indices from the old adapter may not match the new
        // one. requestLayout follows because the measured size depends on the count and the
        // labels.
        placeholderCache.clear();
        bitmapCache.clear();
        requestLayout();
    }

    private int getItemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    /**
     * 获取 item 的图片资源
     *
     * @param index
     * @return
     */
    private Bitmap getItemBitmap(int index) {
        // Lookup order is: the loaded bitmap for the item's URL; otherwise a Glide load is started
        // and a placeholder is used meanwhile, taken from placeholderCache or decoded from the
        // adapter's resource id. Adapter exceptions are printed and fall through to the next
        // source, so null results only without an adapter or when every source fails.
        Bitmap bitmap = null;
        if (adapter != null) {
            try {
                String url = adapter.getImageUrl(index);
                if (url != null) {
                    bitmap = bitmapCache.get(url);
                    if (bitmap == null) {
                        loadBitmap(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A recycled bitmap counts as missing, because Canvas cannot draw a recycled bitmap.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = placeholderCache.get(index);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        int resId = adapter.getPlaceholderResId(index);
                        bitmap = BitmapFactory.decodeResource(getResources(), resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Loads still pending are paused while the view is off the window and restarted in
            // onAttachedToWindow; finished loads have already left the map.
            Iterator<Map.Entry<String, ItemBitmapTarget>> iterator = pendingTargets.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ItemBitmapTarget> entry = iterator.next();
                Request request = entry.getValue().getRequest();
                if (request != null) {
                    request.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            Iterator<Map.Entry<String, ItemBitmapTarget>> iterator = pendingTargets.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ItemBitmapTarget> entry = iterator.next();
                Request request = entry.getValue().getRequest();
                if (request != null) {
                    request.begin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取 item 的 label
     *
     * @param index
     * @return
     */
    private String getItemLabel(int index) {
        // An adapter exception leaves the label null, which callers treat as no text.
        String label = null;
        if (adapter != null) {
            try {
                label = adapter.getLabel(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return label;
    }

    /**
     * 获取 item 的宽度
     *
     * @param index
     * @return
     */
    private int getItemWidth(int index, int count) {
        // With more than four items, the width is the label's text width but at least
        // minItemWidth, so short labels still get a full slot. With one to four items, the screen
        // width is split evenly, for example 1080 / 3 = 360 px. Zero items give 0.
        int width = 0;
        if (count > 4) {
            String label = getItemLabel(index);
            if (label != null) {
                width = (int) labelPaint.measureText(label);
            }
            width = Math.max(width, minItemWidth);
        } else if (count > 0) {
            width = screenWidth / count;
        }
        return width;
    }

    /**
     * 获取内容高度
     *
     * @return
     */
    private float getContentHeight(int count) {
        // Two items place labels beside the icons, so only the icon height counts; other counts
        // stack the icon, labelGap and one line of text.
        return  count == 2 ? itemHeight : (int) (itemHeight + labelGap + labelPaint.getFontSpacing());
    }

    /**
     * 判断 item 前是否需要间距
     *
     * @param index
     * @return
     */
    private boolean needsGroupGap(int index, int count) {
        // Gaps exist only in the layout for more than four items and go before every item except
        // the first, so five items get four gaps.
        return count > 4 && index > 0;
    }

    private void putBitmap(String url, Bitmap bitmap) {
        bitmapCache.put(url, bitmap);
        // Invalidating makes the next onDraw replace the placeholder with the loaded image.
        invalidate();
    }

    private void removePendingTarget(String url) {
        pendingTargets.remove(url);
    }

    private void loadBitmap(String url) {
        // Because of this check, repeated draws during a load reuse the running request instead of
        // starting one per frame.
        ItemBitmapTarget target = pendingTargets.get(url);
        if (target == null) {
            target = new ItemBitmapTarget(this, url, itemWidth, itemHeight);
            pendingTargets.put(url, target);
            Glide.with(this).asBitmap().apply(new RequestOptions().override(itemWidth, itemHeight)).load(url).into(target);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // EXACTLY and AT_MOST take the offered width as is; only UNSPECIFIED, as inside a
        // horizontal scroller, measures the content.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                // Content width is padding (only with more than four items), plus groupGap before
                // each item after the first, plus each item's width. Six 120 px items with 45 px
                // gaps give padding + 5 * 45 + 6 * 120 = padding + 945.
                int count = getItemCount();
                if (count > 4) {
                    width += getPaddingLeft();
                    width += getPaddingRight();
                }
                for (int i = 0; i < count; i++) {
                    if (needsGroupGap(i, count)) {
                        width += groupGap;
                    }
                    width += getItemWidth(i, count);
                }
                break;

        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = 0;
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                // Unspecified height is the vertical padding plus the content height for the
                // current count, truncated to int.
                height = (int) (getPaddingTop() + getPaddingBottom() + getContentHeight(getItemCount()));
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        int count = getItemCount();
        // Two-item layout: each half starts at i, a running sum of the half widths. The icon sits
        // w84 in from that start, and the label begins one text size right of the icon.
        if (count == 2) {
            int top = getPaddingTop();
            int i = 0;
            // Color and size are reset on each draw because the divider at the end leaves
            // labelPaint set to the divider color.
            labelPaint.setColor(labelColor);
            labelPaint.setTextSize(labelTextSize);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            // The same paint draws the icons, so a disabled bar shows icons and labels at alpha
            // 127, about half.
            if (isEnabled()) {
                labelPaint.setAlpha(255);
            } else {
                labelPaint.setAlpha(127);
            }
            for (int j = 0; j < count; j++) {
                String label = getItemLabel(j);
                float itemWidth =  getItemWidth(j, count);
                Bitmap bitmap = getItemBitmap(j);
                int right = 0;
                if (bitmap != null && !bitmap.isRecycled()) {
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int left = i + getResources().getDimensionPixelSize(R.dimen.w84);
                    right =left + this.itemWidth;
                    int bottom = top + itemHeight;
                    destRect.set(left, top, right, bottom);
                    canvas.drawBitmap(bitmap, srcRect, destRect, labelPaint);
                    if (adapter.hasBadge(j)) {
                        drawBadge(canvas, adapter.getBadgeCount(j), right, top);
                    }
                }
                if (label != null) {
                    // Adding half of labelBaseline to the view's mid height centers the label's
                    // glyphs vertically.
                    canvas.drawText(label, right + labelTextSize, (getMeasuredHeight() >> 1) + labelBaseline / 2, labelPaint);
                }
                // The compound assignment truncates the float width into int i; on a 1080 px
                // screen the second item starts at 540.
                i += itemWidth;
            }
        } else {
            int left = 0;
            // Left padding applies only with more than four items, matching onMeasure.
            if (count > 4) {
                left += getPaddingLeft();
            }
            int top = getPaddingTop();
            labelPaint.setColor(labelColor);
            labelPaint.setTextSize(labelTextSize);
            labelPaint.setTextAlign(Paint.Align.CENTER);
            boolean enabled = isEnabled();
            if (enabled) {
                labelPaint.setAlpha(255);
            } else {
                labelPaint.setAlpha(127);
            }

            for (int i = 0; i < count; i++) {
                if (needsGroupGap(i, count)) {
                    left += groupGap;
                }
                String label = getItemLabel(i);
                float itemWidth = getItemWidth(i, count);
                Bitmap bitmap = getItemBitmap(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // The icon is centered in its slot: a 360 px slot holding a 76 px icon starts
                    // it 142 px in.
                    int l = (int) (left + (itemWidth - this.itemWidth) / 2);
                    int right = l + this.itemWidth;
                    int bottom = top + itemHeight;
                    destRect.set(l, top, right, bottom);
                    canvas.drawBitmap(bitmap, srcRect, destRect, labelPaint);
                    // In these layouts a badge is drawn only while the bar is enabled, anchored on
                    // the icon's top-right corner.
                    if (enabled && adapter.hasBadge(i)) {
                        drawBadge(canvas, adapter.getBadgeCount(i), right, top);
                    }
                }
                if (label != null) {
                    // The label is centered on the slot, with its baseline labelBaseline below the
                    // gap under the icon.
                    canvas.drawText(label, left + itemWidth / 2, top + itemHeight + labelGap + labelBaseline, labelPaint);
                }

                left += itemWidth;
            }
        }

        // Alpha is restored so the divider stays opaque even when the bar is disabled. The line
        // runs along the bottom edge from dividerStartX to the screen width.
        labelPaint.setAlpha(255);
        labelPaint.setColor(dividerColor);
        canvas.drawLine(dividerStartX, getMeasuredHeight() - 1, screenWidth, getMeasuredHeight(), labelPaint);
    }

    private void drawBadge(Canvas canvas, int badgeCount, float startX, float top) {
        // A positive count draws a rounded number badge; zero or below draws a plain dot centered
        // on (startX, top).
        if (badgeCount > 0) {
            String numberText;
            // Counts of 99 and above show the text 99+.
            if (badgeCount >= 99) {
                numberText = "99+";
            } else {
                numberText = String.valueOf(badgeCount);
            }
            if (badgeRect == null) {
                badgeRect = new RectF();
            }
            float textWidth = badgePaint.measureText(numberText);
            // The badge is the text width plus padding on both sides, but no narrower than a
            // circle of badgeRadius. With radius 14, padding 8 and text 10 px wide, 26 < 28 gives
            // a 28 px circle. Text 30 px wide gives a 46 px pill from startX - 23 to startX + 23.
            float width = textWidth + badgePadding * 2;
            if(width < badgeRadius * 2) {
                badgeRect.left = startX - badgeRadius;
                badgeRect.right = startX + badgeRadius;
            } else {
                badgeRect.left = startX - width / 2;
                badgeRect.right = startX + width / 2;
            }
            // The top is lifted by half the dot radius above the icon top, and the height is
            // always two radii.
            badgeRect.top = top - (badgeDotRadius >> 1);
            badgeRect.bottom = badgeRect.top + badgeRadius * 2;
            badgePaint.setColor(0xFFFF6333);
            canvas.drawRoundRect(badgeRect, badgeRadius, badgeRadius, badgePaint);
            badgePaint.setColor(0xFFFFFFFF);
            canvas.drawText(numberText, badgeRect.centerX(), badgeRect.centerY() + badgeTextBaseline / 2, badgePaint);

        } else {
            badgePaint.setColor(0xFFFF6333);
            canvas.drawCircle(startX, top, badgeDotRadius, badgePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture, so the detector keeps receiving its events and can
        // report the tap.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Hit testing walks the items with the same width and gap rules as drawing, starting at
        // the left padding. The tappable band runs from the top padding to the label baseline, and
        // the strict comparisons exclude the edges.
        int count = getItemCount();
        float top = getPaddingTop();
        float bottom = getPaddingTop() + itemHeight + labelGap + labelBaseline;
        float left = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            if (needsGroupGap(i, count)) {
                left += groupGap;
            }
            float itemWidth = getItemWidth(i, count);
            if (e.getX() > left && e.getX() < left + itemWidth && e.getY() > top && e.getY() < bottom) {
                if (adapter != null) {
                    // The first slot containing the point reports its index and consumes the tap;
                    // a miss returns false.
                    adapter.onItemClick(i);
                }
                return true;
            }
            left += itemWidth;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls and flings are left unconsumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    /**
     * The bar queries these methods by index, from 0 to getCount() - 1, during measure, draw and
     * tap. Exceptions from getImageUrl, getLabel and getPlaceholderResId are caught; hasBadge,
     * getBadgeCount and onItemClick are called directly.
     */
    public interface BarAdapter {

        /**
         * 获取控件数量
         * @return
         */
        int getCount();

        /**
         * 获取url
         * @param index
         * @return
         */
        String getImageUrl(int index);

        /**
         * 获取是否显示小红点
         * @param index
         * @return
         */
        boolean hasBadge(int index);

        /**
         * 获取右上角的数量
         * @param index
         * @return
         */
        int getBadgeCount(int index);

        /**
         * 获取文字
         * @param index
         * @return
         */
        String getLabel(int index);

        /**
         * 默认图片
         * @param index
         * @return
         */
        int getPlaceholderResId(int index);

        /**
         * 回调处理点击事件
         * @param index
         */
        void onItemClick(int index);
    }


    /**
     * Handles one Glide load per URL and clears owner after its first callback, so later callbacks
     * do nothing. Success caches the bitmap before dropping the pending entry. Failure or clearing
     * only drops the entry, so the next draw that misses the cache starts a fresh load.
     */
    private static class ItemBitmapTarget extends SimpleTarget<Bitmap> {

        private ToolButtonBar owner;
        private String key;

        ItemBitmapTarget(ToolButtonBar owner, String key, int w, int h) {
            super(w, h);
            this.key = key;
            this.owner = owner;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if (owner != null) {
                owner.putBitmap(key, resource);
                owner.removePendingTarget(key);
                owner = null;
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (owner != null) {
                owner.removePendingTarget(key);
                owner = null;
            }
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            if (owner != null) {
                owner.removePendingTarget(key);
                owner = null;
            }
        }
    }


}
