/*
 * Draws a collapsible header with a row of round head items, an add button, a title and subtitle,
 * a right-side badge with a location icon, and a white triangle pointer under the selected head.
 * An outside scroller calls setScrollFraction with a value from 0 (expanded) to 1 (collapsed).
 * That value sets the measured height, and on each draw updateHeads shrinks and moves the selected
 * head and the title while lifting and fading the other heads. selectWithAnimation records each
 * head's current rect, then a ValueAnimator moves the heads to their slots through layoutHead, and
 * onDraw skips updateHeads while it runs. Taps go through a GestureDetector to the badge, the add
 * button or one of the first four heads, and each reports to HeadClickListener.
 */
package com.evrodor.module.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.evrodor.common.util.AnimatorUtils;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 上滚动部header
 */
public class ScrollHeaderView extends View implements GestureDetector.OnGestureListener, VerticalScrollable {

    /**
     * Scroll fraction, 0 when fully expanded and 1 when fully collapsed; it drives computeHeight,
     * updateHeads and the fades in onDraw.
     */
    private float progress = 0.0f;
    private int maxScrollValue; //最大滚动值
    private int minScrollValue; //最小滚动值
    private int bigHeadSize; //扩张时的大图标大小
    private int smallHeadSize; //自带
    private int headSize; //（包括边框）
    private int expandedHeadX; //扩张时的图标位置(圆心)
    private int expandedHeadY;

    private int collapsedHeadX; //合并后自带的位置(圆心)
    private int collapsedHeadY;

    private int titleTextSize; //标题字体大小
    private int subtitleTextSize; //子标题大小

    private int smallStep; //自带缩小一级
    private int bigStep; //自带缩小二级
    private int farHeadSpacing; //题型缩放后的图标间距
    private int maxTitleWidth; //最大的title宽度

    /**
     * These three texts are replaced only by setHeadTexts, from the selected head.
     */
    private String title = "";
    private String subtitle = "";
    private String rightText = "";
    /**
     * Measured once from a single sample character at title size, and used to turn the title's
     * vertical centre into a text baseline.
     */
    private int textHeight;
    /**
     * Used to place the subtitle and the divider line right after the title; it stays 0 when the
     * title is empty.
     */
    private int titleWidth;
    private int rightTextWidth;
    private int textGap; //文字的像素差

    private Bitmap locBitmap;
    private Rect locSrcRect;
    private int locIconHeight; //定位图标高度
    private int locGap;

    private Bitmap addBitmap;

    private Bitmap arrowBitmap;
    private Rect arrowSrcRect;
    private int arrowWidth;
    private int arrowHeight;

    private boolean roundBadge = false; //右侧按钮是不是圆角标

    private int titleX;
    private int titleY;

    /**
     * The title's positions at progress 0 and progress 1; updateHeads interpolates titleX/titleY
     * between them.
     */
    private int startTitleX;
    private int startTitleY;
    private int endTitleX;
    private int endTitleY;

    private int headRadius;

    /**
     * Current centre of the selected head; loadDimensions starts it at the expanded centre and
     * updateHeads moves it with progress.
     */
    private int headX;
    private int headY;

    private HeadItem addButton;

    private Paint textPaint;
    private PaintFlagsDrawFilter drawFilter;

    private int headSpacing;

    private Paint pathPaint;
    private int pathBottomOffset; //阴影Path向下偏移值
    private int pathHalfWidth; //阴影Path一半宽
    /**
     * Reused for the pointer triangle on every draw and reset before it is rebuilt.
     */
    Path path = new Path();

    /**
     * Set just right of the big expanded head; layoutAddButton puts the add button here when the
     * list is empty.
     */
    private int firstHeadX; //选择头后，第一个头的x
    private int headTopY; //选择后，头y
    private int hiddenTopY; //隐藏时的Y

    private int lineGap; //间隔竖划线的上下间隔长度


    private GestureDetector detector;

    private HeadClickListener headClickListener;

    private HeadDrawer drawer;

    private ValueAnimator animator;

    /**
     * The add button is drawn only while the head count is below this value.
     */
    private int maxItems = 5;

    public ScrollHeaderView(Context context) {
        super(context);
        initView();
    }

    public ScrollHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = 21)
    public ScrollHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private static final String sampleText = "我";

    private void initView() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        locSrcRect = new Rect();
        arrowSrcRect = new Rect();

        drawer = new HeadDrawer();

        headList = new HeadList(this);
        detector = new GestureDetector(getContext(), this);

        // The dimensions here must load before initAnimator, loadDimensions and initAddButton run,
        // because textHeight feeds startTitleY.
        titleTextSize = getResources().getDimensionPixelSize(R.dimen.w32);
        subtitleTextSize = getResources().getDimensionPixelSize(R.dimen.w24);
        maxTitleWidth = getResources().getDimensionPixelSize(R.dimen.w200);

        pathPaint = new Paint();
        pathPaint.setColor(Color.WHITE);
        pathPaint.setAntiAlias(true);

        locGap = getResources().getDimensionPixelSize(R.dimen.h20);
        locIconHeight = getResources().getDimensionPixelSize(R.dimen.h26);

        arrowWidth = getResources().getDimensionPixelSize(R.dimen.h12);
        arrowHeight = getResources().getDimensionPixelSize(R.dimen.h22);

        // Rounds the corners of the pointer triangle by 8 px.
        CornerPathEffect effect = new CornerPathEffect(8);   //拐角效果
        pathPaint.setPathEffect(effect);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        Rect bounds = new Rect();
        textPaint.setTextSize(titleTextSize);
        textPaint.getTextBounds(sampleText, 0, 1, bounds);
        textHeight = bounds.height();
        titleWidth = bounds.width();

        // loadDimensions must come before initAddButton, because layoutAddButton reads firstHeadX,
        // headTopY, headSpacing and headSize.
        initAnimator();
        loadDimensions();
        initAddButton();
    }

    private void initAddButton() {
        addButton = new HeadItem();
        addButton.attach(this);
        layoutAddButton();
    }

    private void initAnimator() {
        AnimatorUtils.prepare();
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // This local is the animator's 0 to 1 value for the selection move, not the scroll
                // progress field.
                float progress = (float) valueAnimator.getAnimatedValue();
                applyAnimation(progress);
            }
        });

    }

    private void layoutAddButton() {
        // The add button follows the last head's right edge by headSpacing. With no heads it takes
        // firstHeadX. Its top is the unscrolled row top, headTopY.
        List<HeadItem> array = getArrayStartWithSelect();
        Rect addRect = addButton.getRect();
        if (array.size() == 0) { //如果选择X之前的坐标
            addRect.left = firstHeadX;
        } else {
            HeadItem lastHead = array.get(array.size() - 1);
            //其他的正常在之前的头+headSpacing
            addRect.left = lastHead.getRect().right + headSpacing;
        }
        addRect.top = headTopY;
        addRect.right = addRect.left + headSize;
        addRect.bottom = addRect.top + headSize;
    }

    private void loadDimensions() {

        int animStart = 0;
        int startHeaderPadding = 0;
        int startTitleGap = 0;
        int expandedHeadTop;

        // With a translucent status bar, everything is pushed down by the top padding, and
        // animStart keeps the collapsed head below the bar.
        if (StatusBarUtils.isTranslucentSupported()) {
            startHeaderPadding = getResources().getDimensionPixelSize(R.dimen.h30);
            animStart = getResources().getDimensionPixelSize(R.dimen.h48);
            expandedHeadTop = startHeaderPadding + getResources().getDimensionPixelSize(R.dimen.h50);
            startTitleGap = getResources().getDimensionPixelSize(R.dimen.h15);
        } else {
            startTitleGap = getResources().getDimensionPixelSize(R.dimen.h18);
            expandedHeadTop = startHeaderPadding + getResources().getDimensionPixelSize(R.dimen.h30);
        }
        maxScrollValue = startHeaderPadding + getResources().getDimensionPixelSize(R.dimen.h220);
        minScrollValue = startHeaderPadding + getResources().getDimensionPixelSize(R.dimen.h110);

        bigHeadSize = getResources().getDimensionPixelSize(R.dimen.h100);
        smallHeadSize = getResources().getDimensionPixelSize(R.dimen.h70);
        headSize = getResources().getDimensionPixelSize(R.dimen.h64);
        // Starts at half the big size; updateHeads later rewrites it between the big and small
        // half sizes as progress changes.
        headRadius = bigHeadSize / 2;

        int startHeadMargin = getResources().getDimensionPixelSize(R.dimen.h30);
        int endTitleGap = getResources().getDimensionPixelSize(R.dimen.h10);

        headSpacing = getResources().getDimensionPixelSize(R.dimen.w28);

        lineGap = getResources().getDimensionPixelSize(R.dimen.h7);

        smallStep = getResources().getDimensionPixelSize(R.dimen.w2);

        bigStep = getResources().getDimensionPixelSize(R.dimen.w4);

        farHeadSpacing = getResources().getDimensionPixelSize(R.dimen.w38);

        pathBottomOffset = getResources().getDimensionPixelSize(R.dimen.h16);

        pathHalfWidth = getResources().getDimensionPixelSize(R.dimen.w16);

        textGap = getResources().getDimensionPixelSize(R.dimen.w15);

        expandedHeadX = startHeadMargin + headRadius;
        expandedHeadY = expandedHeadTop + headRadius;

        headX = expandedHeadX;
        headY = expandedHeadY;

        collapsedHeadX = startHeadMargin + smallHeadSize / 2;
        // Centres the collapsed head between animStart and the collapsed height, for example 48 +
        // (140 - 48) / 2 = 94.
        collapsedHeadY = animStart + (minScrollValue - animStart) / 2;

        startTitleX = getResources().getDimensionPixelSize(R.dimen.h30);
        startTitleY = headY + headRadius + startTitleGap + textHeight / 2;

        titleX = startTitleX;
        titleY = startTitleY;

        endTitleX = startHeadMargin + smallHeadSize + endTitleGap;
        endTitleY = collapsedHeadY;

        // Right of the expanded head's edge by one headSpacing.
        firstHeadX = headX + headRadius + headSpacing;

        headTopY = headY - headSize / 2;

        // A rect whose top is -headSize ends at y = 0, so interpolating to it slides the row fully
        // above the view.
        hiddenTopY = -headSize;
    }

    /**
     * Decodes each bitmap lazily on first draw, and again only if it was recycled; the source
     * rects take the decoded sizes.
     */
    private void loadBitmaps() {
        if (locBitmap == null || locBitmap.isRecycled()) {
            locBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loc_white);
            locSrcRect.set(0, 0, locBitmap.getWidth(), locBitmap.getHeight());
        }

        if (arrowBitmap == null || arrowBitmap.isRecycled()) {
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_white_left_small);
            arrowSrcRect.set(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
        }

        if (addBitmap == null || addBitmap.isRecycled()) {
            addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_add);
        }
    }

    /**
     * Only changes whether the add button is drawn; the head list itself is not limited here.
     */
    public void setAllowAddMaxItem(int maxItems) {
        this.maxItems = maxItems;
    }

    /**
     * setHeadTexts ignores the returned head unless it is marked selected, so the header texts
     * change only when the add selects it.
     */
    public void addHead(HeadItem head) {
        HeadItem selectHead = headList.add(head);
        setHeadTexts(selectHead);
    }

    public void removeHead(String id) {
        headList.remove(id);
    }

    public HeadItem selectHead(String id) {
        HeadItem selectHead = headList.select(id);
        setHeadTexts(selectHead);
        return selectHead;
    }

    private HeadList headList;

    private List<HeadItem> getArrayStartWithSelect() {
        return headList.getItems();
    }

    public HeadItem getSelectHead() {
        return headList.getSelected();
    }

    public HeadItem getAddButton() {
        return addButton;
    }

    public void clearHeads() {
        headList.clear();
    }

    public Rect getAddButtonRect() {
        return getAddButton().getRect();
    }

    /**
     * Returns a copy, so callers can't move the live head rect; null when nothing is selected.
     */
    public Rect getSelectedHeadRect() {
        HeadItem head = getSelectHead();
        if (head != null) {
            return new Rect(head.getRect());
        } else {
            return null;
        }
    }

    /**
     * Copy of item 1's rect, or null when there are fewer than two items.
     */
    public Rect getSecondHeadRect() {
        List<HeadItem> heads = getArrayStartWithSelect();
        if (heads != null && heads.size() > 1) {
            HeadItem head = heads.get(1);
            return new Rect(head.getRect());
        } else {
            return null;
        }
    }

    /**
     * Integer copy of the badge bounds computed in the last onDraw; the fractions are truncated.
     */
    public Rect getHospitalRect() {
        if (hospitalRect != null) {
            return new Rect((int) hospitalRect.left, (int) hospitalRect.top, (int) hospitalRect.right, (int) hospitalRect.bottom);
        } else {
            return null;
        }
    }

    /**
     * Does nothing for a null or unselected head. Otherwise it copies the head's texts and
     * remeasures the widths that onDraw uses for layout.
     */
    public void setHeadTexts(HeadItem head) {
        if (head != null && head.isSelected()) {
            rightText = head.getRightText();
            title = head.getTitle();
            subtitle = head.getSubtitle();
            roundBadge = head.isRoundBadge();
            if (TextUtils.isEmpty(title)) {
                titleWidth = 0;
            } else {
                titleWidth = measureText(title, titleTextSize).width();
                // A title is cut only when it has more than 6 characters and is also wider than
                // maxTitleWidth; it becomes its first 6 characters plus "..." and is measured
                // again.
                if(title.length()>6) {
                    if(titleWidth>maxTitleWidth){
                        title = title.substring(0,6)+"...";
                        titleWidth = measureText(title, titleTextSize).width();
                    }
                }

            }
            if (TextUtils.isEmpty(rightText)) {
                rightTextWidth = 0;
            } else {
                // Right text over 8 characters keeps its first 8 plus "..."; its width is measured
                // at subtitle size, matching how onDraw draws it.
                if (rightText.length() > 8) { //长度超过8 省略号。
                    rightText = rightText.substring(0, 8) + "...";
                }
                rightTextWidth = measureText(rightText, subtitleTextSize).width();
            }
        }
    }


    /**
     * Calls layoutHead with fraction 1, so each rect lands straight on its end slot: start + (end
     * - start) * 1 = end.
     */
    private void layoutHeads() {
        List<HeadItem> items = getArrayStartWithSelect();
        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                HeadItem head = items.get(i);
                head.setStartAlpha(headAlpha(i));
                layoutHead(items, head, i, 1.0f);
            }
        }
    }

    /**
     * Re-slots the heads, then puts the add button after the last one, which needs the heads' new
     * right edges first.
     */
    public void refreshLayout() {
        layoutHeads();
        layoutAddButton();
        invalidate();
    }

    /**
     * Linearly moves a head from its recorded start rect toward its slot by fraction. Index 0
     * takes the big expanded circle and the rest take the row.
     */
    private void layoutHead(List<HeadItem> items, HeadItem head, int index, float fraction) {
        int alpha = headAlpha(index);
        int endLeft;
        int endTop;
        int endRight;
        int endBottom;

        if (index == 0) {
            endLeft = expandedHeadX - headRadius;
            endTop = expandedHeadY - headRadius;
            endRight = expandedHeadX + headRadius;
            endBottom = expandedHeadY + headRadius;

            head.setRadius((int) (smallStep + bigStep * fraction));
            head.setStartAlpha(alpha);

        } else {
            // Indices 1 to 3 sit at fixed steps: index 2 ends at expandedHeadX + headRadius + 2 *
            // (headSize + headSpacing).
            if (index < 4) {
                endRight = expandedHeadX + headRadius + (headSize + headSpacing) * index;
            } else {
                HeadItem fartherHead = items.get(index - 1);
                // Later heads chain off the previous head's right edge with a gap that shrinks by
                // bigStep per index; index 4 uses farHeadSpacing - 2 * bigStep. The previous head
                // must already be laid out, so callers go in ascending order.
                int farSpacing = farHeadSpacing - bigStep * (index - 2);
                endRight = fartherHead.getRect().right + farSpacing;
            }
            endLeft = endRight - headSize;
            endTop = headTopY;
            endBottom = endTop + headSize;

            head.setRadius(smallStep);
            head.setStartAlpha((int) (alpha * fraction));
        }

        // Each edge is start + (end - start) * fraction, truncated to int; at fraction 0.5 a left
        // edge moving from 100 to 200 gives 150.
        Rect sRect = head.getStartRect();
        head.setRect(
                (int) (sRect.left + (endLeft - sRect.left) * fraction),
                (int) (sRect.top + (endTop - sRect.top) * fraction),
                (int) (sRect.right + (endRight - sRect.right) * fraction),
                (int) (sRect.bottom + (endBottom - sRect.bottom) * fraction));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and forces the height that matches scroll progress;
        // width passes through unchanged.
        int height = computeHeight();
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void setScrollFraction(float fraction) {
        // Re-layout is requested only when the fraction changes, and the new height takes effect
        // on the next measure.
        if (this.progress != fraction) {
            this.progress = fraction;
            requestLayout();
        }
    }

    private int computeHeight() {
        // Linear from max to min height: with max 250, min 140 and progress 0.5 this gives 250 -
        // 110 * 0.5 = 195.
        return (int) (maxScrollValue - (maxScrollValue - minScrollValue) * progress);
    }

    @Override
    public int getMaxVerticalScrollValue() {
        return maxScrollValue;
    }

    @Override
    public int getMinVerticalScrollValue() {
        return minScrollValue;
    }

    @Override
    public int getVerticalScrollRange() {
        return maxScrollValue - minScrollValue;
    }

    /**
     * Derives all scroll-driven positions from progress and writes them straight into the head
     * rects. It runs from onDraw only while no selection animation is running.
     */
    private void updateHeads() {
        headRadius = (int) interpolate(progress, bigHeadSize / 2, smallHeadSize / 2);

        headX = (int) interpolate(progress, expandedHeadX, collapsedHeadX);
        headY = (int) interpolate(progress, expandedHeadY, collapsedHeadY);
        titleX = (int) interpolate(progress, startTitleX, endTitleX);
        titleY = (int) interpolate(progress, startTitleY, endTitleY);

        // Unselected heads and the add button share one top, sliding from the row top at progress
        // 0 to fully hidden at progress 1.
        int addTop = (int) interpolate(progress, headTopY, hiddenTopY);
        addButton.getRect().top = addTop;
        addButton.getRect().bottom = addTop + headSize;

        List<HeadItem> items = headList.getItems();

        // Squared remaining fraction, so unselected heads fade faster than they move: at progress
        // 0.5 this is 0.25.
        float fraction = easeIn(1 - progress);

        for (HeadItem item : items) {
            if (!item.isSelected()) {
                item.getRect().top = addTop;
                item.getRect().bottom = addTop + headSize;

                // Scales the item's current alpha, as held by HeadItem, by the ease factor.
                int alpha = (int) (item.getAlpha() * fraction);
                item.setAlpha(alpha);
            } else {
                item.getRect().left = headX - headRadius;
                item.getRect().top = headY - headRadius;
                item.getRect().right = headX + headRadius;
                item.getRect().bottom = headY + headRadius;
                item.setAlpha(255);
                // Goes from bigStep + smallStep when expanded down to bigStep when collapsed.
                item.setRadius((int) (bigStep + smallStep * fraction));
            }
        }
    }


    private RectF hospitalRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bitmaps must exist before the add button and the badge icons are drawn below.
        loadBitmaps();

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The animator owns the head rects while running; updateHeads here would overwrite its
        // frames.
        if (!animator.isRunning()) {
            updateHeads();
        }

        canvas.setDrawFilter(drawFilter);
        List<HeadItem> heads = getArrayStartWithSelect();
        // Drawn from last to first, so item 0, the big expanded head, is painted last and lands on
        // top of any overlap.
        for (int i = heads.size() - 1; i >= 0; i--) {
            HeadItem head = heads.get(i);
            if (head.isSelected()) {
                drawer.drawSelected(canvas, head);
            } else {
                drawer.drawNormal(canvas, head);
            }
        }

        // With the default maxItems of 5, the add button disappears once five heads are present.
        if (heads.size() < maxItems) {
            addButton.setBitmap(addBitmap);
            drawer.drawAddButton(canvas, addButton);
        }

        int drawX = titleX;
        // drawText takes a baseline, so half the sample glyph height is added to the title's
        // vertical centre.
        int drawY = titleY + textHeight / 2;

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(255);

        if (!TextUtils.isEmpty(title)) {
            textPaint.setStrokeWidth(1);
            textPaint.setTextSize(titleTextSize);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(title, drawX, drawY, textPaint);
        }

        textPaint.setTypeface(Typeface.DEFAULT);
        if (!TextUtils.isEmpty(subtitle)) {
            textPaint.setStrokeWidth(1);
            textPaint.setTextSize(subtitleTextSize);

            // Subtitle starts two text gaps after the title, less 5 px, leaving room for the
            // divider drawn one gap after the title.
            canvas.drawText(subtitle, drawX + titleWidth + textGap * 2 - 5, drawY, textPaint);
            textPaint.setStrokeWidth(smallStep);

            // Vertical divider from lineGap below the glyph top down to the baseline, stroked with
            // smallStep width.
            int lineX = drawX + titleWidth + textGap;
            int startY = titleY - textHeight / 2 + lineGap;

            int endY = drawY;
            canvas.drawLine(lineX, startY, lineX, endY, textPaint);
        }

        // 1 when expanded and 0 when collapsed; it fades the badge and flattens the pointer.
        float pathRatio = 1 - progress;

        path.reset();
        // Apex sits pathBottomOffset above the bottom when expanded and reaches the bottom at
        // progress 1, so the triangle vanishes. The base is 6 px below the view so no gap shows at
        // the edge.
        path.moveTo(headX, height - pathBottomOffset * pathRatio);
        path.lineTo(headX - pathHalfWidth, height + 6); //6个像素防止少画
        path.lineTo(headX + pathHalfWidth, height + 6);
        path.close();
        canvas.drawPath(path, pathPaint);


        // Right-aligns the text with a margin of 20 smallSteps from the view's right edge.
        int rightX = width - rightTextWidth - smallStep * 20;
        textPaint.setStrokeWidth(1);
        // The paint alpha also applies to the bitmaps and the badge outline drawn with this paint
        // below.
        textPaint.setAlpha((int) (pathRatio * 255));

        textPaint.setTextSize(subtitleTextSize);
        canvas.drawText(rightText, rightX, drawY, textPaint);
        // Location icon is placed just left of the text, with its bottom a little below the
        // baseline.
        iconRect.set(rightX - locGap - smallStep * 2, drawY - locIconHeight + smallStep * 2, rightX - smallStep * 2, drawY + smallStep * 2);
        canvas.drawBitmap(locBitmap, locSrcRect, iconRect, textPaint);

        // Padded bounds of the icon and text; onSingleTapUp and getHospitalRect rely on this last
        // drawn value.
        hospitalRect.left = iconRect.left - smallStep * 8;
        hospitalRect.top = iconRect.top - smallStep * 3;
        hospitalRect.right = rightX + rightTextWidth + smallStep * 9;
        hospitalRect.bottom = iconRect.bottom + smallStep * 3;

        textPaint.setStyle(Paint.Style.STROKE);

        // A round badge outlines the whole area as a pill with corner radius half its height;
        // otherwise only an arrow is drawn after the text.
        if (roundBadge) {
            canvas.drawRoundRect(hospitalRect, hospitalRect.height() / 2, hospitalRect.height() / 2, textPaint);
        } else {
            int arrowX = rightX + rightTextWidth + getResources().getDimensionPixelSize(R.dimen.w6);
            iconRect.set(arrowX, drawY - arrowHeight, arrowX + arrowWidth, drawY);
            canvas.drawBitmap(arrowBitmap, arrowSrcRect, iconRect, textPaint);
        }
    }

    private Rect iconRect = new Rect();

    /**
     * Leaves textPaint at the given size; onDraw sets the size again before each drawText.
     */
    private Rect measureText(String text, int textSize) {
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    /**
     * Square curve: 0.5 gives 0.25 and 0.9 gives 0.81.
     */
    private float easeIn(float progress) {
        return (float) Math.pow(progress, 2);
    }

    /**
     * Same as start + (end - start) * progress in either direction, for example progress 0.5 from
     * 100 to 40 gives 100 - 60 * 0.5 = 70.
     */
    private float interpolate(float progress, int start, int end) {
        if (start == end) {
            return start;
        }

        int range = Math.abs(start - end);

        if (start > end) {
            return start - range * progress;
        } else {
            return start + range * progress;
        }
    }

    /**
     * One animation frame: lays out every head in ascending order at the animated value, so far
     * heads can chain off their neighbours, then redraws.
     */
    private void applyAnimation(float progress) {
        List<HeadItem> items = getArrayStartWithSelect();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            HeadItem head = items.get(i);
            layoutHead(items, head, i, progress);
        }
        invalidate();
    }

    public void selectWithAnimation(String headId) {
        // Only runs when fully expanded and not already animating, since the end slots assume the
        // expanded layout.
        if (animator.isRunning() || progress != 0.0f) {
            return;
        }

        if(headList.size() == 0){
            return;
        }
        // Switches the selection and header texts first; an unknown id returns null and stops
        // here.
        HeadItem selected = selectHead(headId); //先切换逻辑

        if (selected == null) {
            return;
        }

        List<HeadItem> items = getArrayStartWithSelect();
        for (int i = 0; i < items.size(); i++) {
            HeadItem head = items.get(i);
            // Each head's current rect must be recorded as its start before the animator's first
            // frame calls layoutHead.
            head.prepareAnimation(); //先把开始的位置记录下来
        }

        animator.setDuration(350);
        // Cancel resets any previous run so start always plays from 0 over the 350 ms set just
        // above.
        animator.cancel();
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector and is consumed, so the view receives whole gestures.
        detector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning true from the down event lets the detector go on to report the single tap.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // Hit order is badge first, then the add button, then heads. Only one callback fires, and
        // a tap on nothing calls none.
        if (hospitalRect != null && hospitalRect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
            if (headClickListener != null) {
                headClickListener.onSelectedClick(getSelectHead());
            }
        } else {

            if (!addButton.getRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                //判断点击
                List<HeadItem> array = getArrayStartWithSelect();
                // Only the first four items are tested for taps.
                int count = Math.min(4, array.size());
                for (int i = 0; i < count; i++) {
                    HeadItem item = array.get(i);
                    if (item.getRect().contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                        if (item.isSelected()) {
                            if (headClickListener != null) {
                                headClickListener.onExpandedHeadClick(item);
                            }
                        } else {
                            //这里先判断一下，如果动画正在进行时，不踢刷新
                            if (headClickListener != null && animator != null) {
                                // Taps on unselected heads are ignored mid-animation, while rects
                                // are moving.
                                if (!animator.isRunning()) {
                                    headClickListener.onCollapsedHeadClick(item);
                                }
                            }
                        }
                        return true;
                    }
                }
            } else {
                if (headClickListener != null) {
                    headClickListener.onAddClick();
                }
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        return true;
    }

    public void setOnHeadClickListener(HeadClickListener listener) {
        this.headClickListener = listener;
    }

    /**
     * Item 0 is fully opaque, items 1 and 2 are half, and from index 3 it rises by 6 per step:
     * index 5 gives 80 + 2 * 6 = 92.
     */
    private int headAlpha(int index) {
        switch (index) {
            case 0:
                return 255;
            case 1:
                return 127;
            case 2:
                return 127;
            default:
                return 80 + (index - 3) * 6;
        }
    }
}
