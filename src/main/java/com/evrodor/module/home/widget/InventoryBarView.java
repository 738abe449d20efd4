/*
 * Draws a horizontal bar of entries, each with an icon, a label and an optional badge, straight
 * onto one canvas instead of using child views, and reports taps back to a BarAdapter. The adapter
 * supplies the count and per-position data, and the count picks the layout. Exactly two items get
 * screenWidth/2 each, with the icon on the left and the label beside it. One, three or four items
 * split the screen width evenly, with the icon centred and the label below it. More than four
 * items are each sized from their label width, with groupSpacing between them and the left padding
 * first. Icons come from a URL through Glide into a per-URL cache that triggers a redraw, or
 * otherwise from a drawable resource, and onMeasure, onDraw and onSingleTapUp repeat the same
 * width arithmetic so taps land on the drawn items.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带角标的图标+文字横向入口栏View
 *
 */
public class InventoryBarView extends View implements GestureDetector.OnGestureListener {

    /**
     * Glide target bound to one URL. On success it stores the bitmap in the owner's cache, which
     * also invalidates the view, and takes itself out of loadingTargets. On failure or clear it
     * only takes itself out. Nulling owner means each callback acts at most once and the target
     * stops holding the view.
     */
    private static class BitmapLoadTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

        private String cacheKey;

        private InventoryBarView owner;

        /**
         * w and h become Glide's target size; loadImage passes the icon width and height, so
         * downloads are sized to the drawn icon.
         */
        BitmapLoadTarget(InventoryBarView owner, String cacheKey, int w, int h) {
            super(w, h);
            this.cacheKey = cacheKey;
            this.owner = owner;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            if (owner != null) {
                owner.cacheBitmap(cacheKey, resource);
                owner.removeLoadingTarget(cacheKey);
                owner = null;//及时释放
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (owner != null) {
                owner.removeLoadingTarget(cacheKey);
                owner = null;//及时释放
            }
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            if (owner != null) {
                owner.removeLoadingTarget(cacheKey);
                owner = null;//及时释放
            }
        }
    }

    /**
     * Contract behind the bar, read for positions 0 to getCount()-1 on every measure, draw and
     * tap. A non-null URL takes priority, and getImageRes is the fallback while the URL is null,
     * not yet loaded, or throws. Any badge count of zero or below is drawn as the plain dot, not
     * only -1.
     */
    public interface BarAdapter {

        int getCount();

        String getImageUrl(int position);//优先使用url

        int getImageRes(int position);

        String getLabel(int position);

        boolean hasBadge(int position);

        int getBadgeCount(int position);// -1表示小红点

        void onItemClick(int position);
    }

    private BarAdapter adapter;

    /**
     * Equals -(ascent + descent). Adding half of it to a centre y centres the glyphs: ascent -30
     * and descent 8 give 22, so centre 50 puts the baseline at 61 and the glyph box at 31..69,
     * whose middle is 50.
     */
    private float textBaseline;
    private Paint textPaint;

    private PaintFlagsDrawFilter drawFilter;

    /**
     * Reused for every bitmap drawn, so onDraw allocates no rectangles.
     */
    private Rect dstRect = new Rect();
    private Rect srcRect = new Rect();

    private int iconHeight;
    private int iconWidth;
    private int labelGap;

    private int textColor;
    private int textSize;

    /**
     * Floor for each item's width when there are more than four items, so short labels still get a
     * usable tap area.
     */
    private int minLabelWidth;

    /**
     * Gap added before every item except the first, and only when there are more than four items
     * (see needsGroupSpacing).
     */
    private int groupSpacing;

    private GestureDetector gestureDetector;

    private int dividerColor;

    /**
     * X where the bottom divider starts; the divider runs to screenWidth.
     */
    private int dividerStart;

    /**
     * Display width, read once in init. For one to four items it is split among them, regardless
     * of the view's measured width.
     */
    private int screenWidth;

    private Paint badgePaint;
    private int badgeRadius;
    private int badgeSize;
    private int badgePadding;
    /**
     * Created on the first numeric badge and reused afterwards.
     */
    private RectF badgeRect;
    private int badgeTextSize;
    private float badgeTextBaseline;

    /**
     * bitmapCache is keyed by URL and filled by Glide callbacks. positionBitmaps is checked per
     * position before a resource is decoded. Both are cleared when the adapter changes.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();
    private SparseArray<Bitmap> positionBitmaps = new SparseArray<>();

    // 正在加载的tag列表
    private ConcurrentHashMap<String, BitmapLoadTarget> loadingTargets = new ConcurrentHashMap<>();

    public InventoryBarView(Context context) {
        super(context);
        init();
    }

    public InventoryBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InventoryBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Reads every size and colour from resources once. The icon width and height come from the
     * same dimension, so icons are drawn square. The text size has to be set on each paint before
     * its font metrics are read, because the baselines depend on it.
     */
    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        iconHeight = this.getResources().getDimensionPixelSize(R.dimen.fb);
        iconWidth = this.getResources().getDimensionPixelSize(R.dimen.fb);

        badgeRadius = this.getResources().getDimensionPixelSize(R.dimen.fd);
        badgeSize = this.getResources().getDimensionPixelSize(R.dimen.cc);
        badgePadding = this.getResources().getDimensionPixelSize(R.dimen.lc);
        badgeTextSize = this.getResources().getDimensionPixelSize(R.dimen.ij);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        badgePaint.setTextSize(badgeTextSize);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics badgeFontMetrics = badgePaint.getFontMetrics();
        // Same centring offset as textBaseline, taken at the badge text size and used to centre
        // digits inside the badge pill.
        badgeTextBaseline = -(badgeFontMetrics.ascent + badgeFontMetrics.descent);

        textSize = this.getResources().getDimensionPixelSize(R.dimen.j3);
        textColor = this.getResources().getColor(R.color.e6);

        labelGap = this.getResources().getDimensionPixelSize(R.dimen.dx);
        groupSpacing = this.getResources().getDimensionPixelSize(R.dimen.k9);
        minLabelWidth = this.getResources().getDimensionPixelSize(R.dimen.ho);


        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        Paint.FontMetrics textFontMetrics = textPaint.getFontMetrics();
        textBaseline = -(textFontMetrics.ascent + textFontMetrics.descent);

        gestureDetector = new GestureDetector(getContext(), this);
        dividerStart = this.getResources().getDimensionPixelSize(R.dimen.jc);
        dividerColor = this.getResources().getColor(R.color.c9);


        // The only place screenWidth is assigned, so the value stays fixed for the life of the
        // view.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
    }

    /**
     * Swapping adapters drops the cached bitmaps, so the old data's images are not shown for new
     * positions. requestLayout is needed because the count and item widths drive onMeasure.
     */
    public void setBarAdapter(BarAdapter adapter) {
        this.adapter = adapter;

        positionBitmaps.clear();
        bitmapCache.clear();
        requestLayout();
    }

    private int getItemCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    /**
     * Resolution order: a cached URL bitmap, then positionBitmaps, then a decode of getImageRes. A
     * cache miss starts a deduplicated load and falls through to the local resource for this
     * frame; when Glide delivers, cacheBitmap invalidates and the next draw finds the cached
     * bitmap. Adapter exceptions are printed and treated as "no bitmap". Returns null when there
     * is no adapter or every source fails.
     */
    private Bitmap getItemBitmap(int position) {
        Bitmap bitmap = null;
        if (adapter != null) {
            try {
                String url = adapter.getImageUrl(position);
                if (url != null) {
                    bitmap = bitmapCache.get(url);
                    if (bitmap == null) {//加载图片
                        loadImage(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A recycled bitmap cannot be drawn, so it is treated like a miss.
            if (bitmap == null || bitmap.isRecycled()) {//如果取不到，使用本地资源
                bitmap = positionBitmaps.get(position);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        int imageRes = adapter.getImageRes(position);
                        bitmap = BitmapFactory.decodeResource(getResources(), imageRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Pauses in-flight Glide requests but keeps their targets in loadingTargets, so
     * onAttachedToWindow can begin them again when the view returns.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            for (Map.Entry<String, BitmapLoadTarget> target : loadingTargets.entrySet()) {
                com.bumptech.glide.request.Request request = target.getValue().getRequest();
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
            for (Map.Entry<String, BitmapLoadTarget> target : loadingTargets.entrySet()) {
                com.bumptech.glide.request.Request request = target.getValue().getRequest();
                if (request != null) {
                    request.begin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter exceptions become null, which skips the label and, with more than four items, gives
     * the item minLabelWidth.
     */
    private String getLabel(int position) {
        if (adapter != null) {
            try {
                return adapter.getLabel(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Width rule shared by measure, draw and tap. With count 3 and a 1080px screen, each item is
     * 360. With count 6, a 40px label and minLabelWidth 60, the width is 60. A count of zero gives
     * 0. Label widths use textPaint's current size, which init and onDraw both set to textSize.
     */
    private int getItemWidth(int position, int count) {
        if (count > 4) {
            int minWidth = 0;
            String label = getLabel(position);
            if (label != null) {
                minWidth = (int) textPaint.measureText(label);
            }
            return Math.max(minWidth, minLabelWidth);
        } else if (count > 0) {
            return screenWidth / count;
        }
        return 0;
    }

    /**
     * Two items place the label beside the icon, so only the icon height counts. Otherwise the
     * icon, gap and one line of text are summed and truncated: 48 + 8 + 20.4 gives 76.
     */
    private float getContentHeight(int count) {
        if (count == 2) {
            return iconHeight;
        } else {
            return (int) (iconHeight + labelGap + textPaint.getFontSpacing());
        }
    }

    /**
     * Runs from the Glide target callback; invalidate makes the next onDraw use the new bitmap.
     */
    private void cacheBitmap(String cacheKey, Bitmap bitmap) {
        bitmapCache.put(cacheKey, bitmap);
        invalidate();
    }

    /**
     * Called by the target on success, failure or clear, so a URL that failed is requested again
     * the next time getItemBitmap misses the cache.
     */
    private void removeLoadingTarget(String cacheKey) {
        loadingTargets.remove(cacheKey);
    }

    /**
     * Keeps at most one in-flight target per URL. The map entry exists from here until the
     * target's callback removes it, so repeated draws during a load start no new requests.
     */
    private void loadImage(String url) {
        BitmapLoadTarget target = loadingTargets.get(url);
        if (target == null) {
            target = new BitmapLoadTarget(this, url, iconWidth, iconHeight);
            loadingTargets.put(url, target);
            com.bumptech.glide.Glide.with(this).asBitmap().apply(new com.bumptech.glide.request.RequestOptions().override(iconWidth, iconHeight)).load(url).into(target);
        }
    }

    /**
     * Width: EXACTLY and AT_MOST take the offered size. UNSPECIFIED sums item widths plus group
     * spacing, and adds horizontal padding only with more than four items: six 60px items, spacing
     * 10 and padding 16+16 give 32+360+50=442. Height: AT_MOST is capped at padding plus content
     * height, and UNSPECIFIED uses that sum directly.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        switch (modeWidth) {
            case MeasureSpec.EXACTLY:
                // 具体的值和match_parent
                sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                // wrap_content
                sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
            case MeasureSpec.UNSPECIFIED:
                // 不指定大小，一般是自定义View或者系统应用
                int count = getItemCount();
                sizeWidth = (count > 4) ? (getPaddingLeft() + getPaddingRight()) : 0;
                for (int i = 0; i < count; i++) {
                    if (needsGroupSpacing(i, count)) {
                        sizeWidth += groupSpacing;
                    }
                    sizeWidth += getItemWidth(i, count);
                }

                break;
            default:
                sizeWidth = 0;
                break;
        }

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        switch (modeHeight) {
            case MeasureSpec.AT_MOST:
                // wrap_content
                sizeHeight = Math.min(sizeHeight, (int) (getPaddingTop() + getPaddingBottom() + getContentHeight(getItemCount())));
                break;
            case MeasureSpec.EXACTLY:
                // 具体的值和match_parent
                sizeHeight = sizeHeight;
                break;
            case MeasureSpec.UNSPECIFIED:
                // 不指定大小，一般是自定义View或者系统应用
                sizeHeight = (int) (getPaddingTop() + getPaddingBottom() + getContentHeight(getItemCount()));
                break;
            default:
                sizeHeight = 0;
                break;
        }
        // 保存测量宽度和测量高度
        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    /**
     * Two branches follow the layout rules of getItemWidth. Both reset the shared paint's colour,
     * size, alignment and alpha first, because the divider at the end leaves the paint set to the
     * divider colour.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        int count = getItemCount();
        // Two-item layout: items start at x=0 and the label is left-aligned just after the icon,
        // centred vertically in the measured height. The badge here is drawn whether or not the
        // view is enabled.
        if (count == 2) {
            int paddingTop = getPaddingTop();
            Bitmap bitmap;
            int left = 0;
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The paint's alpha applies to the bitmap as well as the text, so a disabled bar draws
            // both at about half opacity.
            boolean enabled = isEnabled();
            if (enabled) {
                textPaint.setAlpha(255);
            } else {
                textPaint.setAlpha(127);
            }
            for (int i = 0; i < count; i++) {
                String label = getLabel(i);
                float itemWidth = getItemWidth(i, count);
                bitmap = getItemBitmap(i);
                int marginRight;
                if (bitmap != null && !bitmap.isRecycled()) {
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Horizontal inset of the icon from its item's left edge, read again for each
                    // item.
                    int offset = getResources().getDimensionPixelSize(R.dimen.lf);
                    int marginLeft = left + offset;
                    marginRight = marginLeft + iconWidth;
                    int marginBottom = paddingTop + iconHeight;
                    dstRect.set(marginLeft, paddingTop, marginRight, marginBottom);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, textPaint);

                    if (adapter.hasBadge(i)) {
                        drawBadge(canvas, adapter.getBadgeCount(i), marginRight, paddingTop);
                    }

                } else {
                    // Without an icon the label starts at textSize from this item's left edge.
                    marginRight = left;
                }
                if (label != null) {
                    // Places the label textSize pixels to the right of the icon edge (or of the
                    // item start), centred vertically using textBaseline.
                    canvas.drawText(label, marginRight + textSize, (getMeasuredHeight() >> 1) + textBaseline / 2, textPaint);
                }


                left += (int) itemWidth;
            }
        } else {
            // Grid layout: only the more-than-four mode starts at the left padding and inserts
            // group spacing. The icon is centred in its item and the centre-aligned label sits
            // below it.
            int left = 0;
            if (count > 4) {
                left = getPaddingLeft();
            }
            int paddingTop = getPaddingTop();
            Bitmap bitmap;
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            boolean enabled = isEnabled();
            if (enabled) {
                textPaint.setAlpha(255);
            } else {
                textPaint.setAlpha(127);
            }
            for (int i = 0; i < count; i++) {
                if (needsGroupSpacing(i, count)) {
                    left += groupSpacing;
                }
                String label = getLabel(i);
                float itemWidth = getItemWidth(i, count);
                bitmap = getItemBitmap(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Centres the icon in its slot: left 0, item width 360 and icon width 48 give
                    // 156.
                    int marginLeft = (int) (left + (itemWidth - iconWidth) / 2);
                    int marginRight = marginLeft + iconWidth;
                    int marginBottom = paddingTop + iconHeight;
                    dstRect.set(marginLeft, paddingTop, marginRight, marginBottom);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, textPaint);
                    // In this layout badges are drawn only while the view is enabled.
                    if (enabled && adapter.hasBadge(i)) {
                        drawBadge(canvas, adapter.getBadgeCount(i), marginRight, paddingTop);
                    }

                }
                if (label != null) {
                    // Baseline is paddingTop + iconHeight + labelGap + textBaseline, the same
                    // bottom edge that onSingleTapUp uses for hit testing.
                    canvas.drawText(label, left + itemWidth / 2, iconHeight + paddingTop + labelGap + textBaseline, textPaint);
                }

                left += (int) itemWidth;
            }
        }
        // Full alpha and the divider colour for the bottom line; the next onDraw restores the text
        // settings before drawing items.
        textPaint.setAlpha(255);
        textPaint.setColor(dividerColor);
        // One-pixel divider along the bottom edge, from dividerStart to screenWidth.
        canvas.drawLine(dividerStart, getMeasuredHeight() - 1, screenWidth, getMeasuredHeight(), textPaint);
    }

    /**
     * Callers pass the icon's top-right corner as the centre. A positive count draws a pill
     * centred on it horizontally, from centerY - badgeRadius/2 down 2*badgeSize, with width
     * max(2*badgeSize, text + 2*badgePadding). With badgeSize 8, text "5" measuring 7 and padding
     * 4, the content is 15 < 16, so the pill is 16 wide. Counts of 99 or more show "99+". Zero or
     * below draws a dot of badgeRadius on the corner.
     */
    private void drawBadge(Canvas canvas, int badgeCount, float centerX, float centerY) {
        if (badgeCount > 0) {
            String text;
            if (badgeCount >= 99) {
                text = "99+";
            } else {
                text = String.valueOf(badgeCount);
            }
            if (badgeRect == null) {
                badgeRect = new RectF();
            }
            float textWidth = badgePaint.measureText(text) + badgePadding * 2;
            if (textWidth < badgeSize * 2) {
                badgeRect.left = centerX - badgeSize;
                badgeRect.right = centerX + badgeSize;
            } else {
                badgeRect.left = centerX - textWidth / 2;
                badgeRect.right = centerX + textWidth / 2;
            }
            badgeRect.top = centerY - (badgeRadius >> 1);
            badgeRect.bottom = badgeRect.top + badgeSize * 2;
            badgePaint.setColor(0xFFFF6333);
            canvas.drawRoundRect(badgeRect, badgeSize, badgeSize, badgePaint);
            badgePaint.setColor(Color.WHITE);
            canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() + badgeTextBaseline / 2, badgePaint);
        } else {// 小红点
            badgePaint.setColor(0xFFFF6333);
            canvas.drawCircle(centerX, centerY, badgeRadius, badgePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the gesture detector; only single taps are handled.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning true claims the gesture, so the detector receives the later events and can report
     * onSingleTapUp.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Hit test that repeats the layout: it walks the items, adding widths (and group spacing after
     * the first item when there are more than four), starting at the left padding. Vertically the
     * band runs from paddingTop to the label baseline. The comparisons are strict, so a tap
     * exactly on a boundary hits nothing; a hit calls onItemClick and consumes the tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int count = getItemCount();
        float top = getPaddingTop();
        float bottom = getPaddingTop() + iconHeight + labelGap + textBaseline;
        float left = getPaddingLeft();
        for (int i = 0; i < count; i++) {
            if (needsGroupSpacing(i, count)) {
                left += groupSpacing;
            }

            float itemWidth = getItemWidth(i, count);
            if (e.getX() > left && e.getX() < left + itemWidth && e.getY() > top && e.getY() < bottom) {
                if (adapter != null) {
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
     * For count 6, item 0 gets no gap and items 1 to 5 each get one, five gaps in all. Four or
     * fewer items get none.
     */
    private boolean needsGroupSpacing(int i, int count) {
        return count > 4 && i > 0;
    }
}
