/*
 * Custom view that lays out and paints a row of child avatars: the head at list index 0 sits
 * enlarged in a fixed centre slot and the rest in slots after it. It also paints that head's name
 * and subtitle, an add button and a bottom-right pill button, and turns taps on these into
 * listener callbacks. Heads live in a ChildHeadManager, and refresh() lays each one out at full
 * progress from the slot rects given by getHeadRect(). onDraw then paints from the resulting
 * bounds through ChildHeadRenderer. A selection change first copies every head's current slot into
 * its start rect; the select animator then blends bounds from start to slot, after which the pulse
 * animator nudges the last head sideways. Slot rects are cached by index and shared by layout,
 * animation, the add button and hit testing.
 */
package com.evrodor.module.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * Also its own GestureDetector listener: onTouchEvent feeds every event to the detector, which
 * calls back into the gesture methods below.
 */
public class ChildHeadScrollView extends View implements GestureDetector.OnGestureListener {

    /**
     * Only measured, to get the ink height used to centre the pill button's label vertically; the
     * label actually drawn comes from the head.
     */
    private static final String SELF_TEXT = "我";

    /**
     * Length in ms of the selection move; it is also the pulse animator's start delay, so the
     * pulse begins as the move ends.
     */
    private static final int SELECT_ANIMATION_DURATION = 250;

    /**
     * List index whose head is treated as selected: laid out in the centre slot, painted with
     * drawSelectedHead and reported through onSelectedHeadClick when tapped.
     */
    private static final int DEFAULT_INDEX = 0;

    //头像间间距
    private int headGap;
    //宝宝名称字体
    private int nameTextSize;
    //名称最大宽度，如果超过最大长度，名称做隐藏显示
    private int nameMaxWidth;
    //名称的实际展示宽度
    private int nameTextWidth;
    //名称的实际展示高度
    private int nameTextHeight;
    //主标签字体大小
    private int primaryTextSize;
    //辅标签字体大小
    private int secondaryTextSize;
    //主标签和辅标签、辅标签和辅标签间距
    private int textGap;
    //标签开始的X坐标
    private int textStartX;
    //标签的中点Y坐标
    private int textCenterY;
    //辅标签字体大小
    private int subtitleTextSize;
    //辅标签展示宽度
    private int subtitleWidth;
    //辅标签展示高度
    private int subtitleHeight;

    //头像的直径大小
    private int headDiameter;
    //头像半径大小
    private int headRadius;
    //起始坐标x距离第一个头像
    private int headStartOffset;
    /**
     * Stroke width of the divider drawn before the subtitle; it also extends the divider's lower
     * end.
     */
    private int headStrokeWidth;
    /**
     * Used three ways: the gap set on every head during layout, the step by which spacing shrinks
     * for slots from index 5 on, and the inset of the divider's top end.
     */
    private int headSpacingSmall;
    /**
     * Base shift added to each slot's right edge from index 5 on, before the shrinking step is
     * taken off.
     */
    private int headOverlapOffset;

    //头像中点坐标
    private int centerX;
    /**
     * Together with centerX, the centre of slot 0 and the point tested to tell whether a head
     * started in that slot.
     */
    private int centerY;

    //头像上边界坐标
    private int headTop;

    //名称
    private String headName = "";

    //辅标签
    private String headSubtitle = "";

    //添加按钮的圆圈包含区域
    private RectF addButtonRect = new RectF();

    //底部右边我的按钮的包含区域
    private RectF selfButtonRect = new RectF();

    /**
     * Holds the head list and the selection; every layout, draw and hit test reads heads from it
     * by index.
     */
    private ChildHeadManager headManager;
    /**
     * One shared paint whose size, colour, stroke, cap and typeface are changed by measureText and
     * each drawing step, so each step sets what it needs before drawing.
     */
    private Paint paint;

    /**
     * Size and margins of the pill button anchored to the bottom-right corner; its rect is rebuilt
     * from them on each measure.
     */
    private int selfButtonWidth;
    private int selfButtonHeight;
    private int selfButtonTextSize;
    private int selfButtonMarginRight;
    private int selfButtonMarginBottom;
    private int selfButtonTextHeight;
    private int selfButtonColor;
    private int selfButtonTextColor;
    /**
     * Fill of the add button's circle; crossColor is used for the plus drawn on it.
     */
    private int circleColor;
    private int crossColor;

    //头像绘制
    private ChildHeadRenderer headRenderer;
    //绘制时开启抗锯齿和位图过滤
    private PaintFlagsDrawFilter drawFilter;

    //点击事件
    private OnHeadClickListener headClickListener;

    /**
     * Moves heads from their start rects to their slots; while it runs, taps on unselected heads
     * are ignored.
     */
    private ValueAnimator selectAnimator;
    /**
     * Nudges the last head sideways once after a selection move.
     */
    private ValueAnimator pulseAnimator;
    private GestureDetector gestureDetector;

    /**
     * Length of the add button's plus arms and their stroke width, both read from dimensions.
     */
    private int CROSS_SIZE;
    private int CROSS_STROKE_WIDTH;

    // 底部我的文本
    private String myText;

    /**
     * Slot rects keyed by slot index, including -1 for the empty centre point, built on first use
     * and kept; callers copy from them with set() and must not change the returned Rect.
     */
    private SparseArray<Rect> rectCache = new SparseArray<>();

    /**
     * All three constructors run the same setup.
     */
    public ChildHeadScrollView(Context context) {
        super(context);
        initView();
    }

    public ChildHeadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChildHeadScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);

        headRenderer = new ChildHeadRenderer(getContext());

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        headManager = new ChildHeadManager(this);

        gestureDetector = new GestureDetector(getContext(), this);

        myText = getResources().getString(R.string.os);

        initSelectAnimator();

        initPulseAnimator();

        // Dimensions and colours are read after the paint exists, because both steps measure text
        // with it.
        initDimens();

        initColors();
    }

    private void initSelectAnimator() {
        // Runs from 0 to 1 over 250 ms, decelerating; each value is the fraction handed to every
        // head's layout.
        selectAnimator = ValueAnimator.ofFloat(0, 1);
        selectAnimator.setInterpolator(new DecelerateInterpolator());
        selectAnimator.setDuration(SELECT_ANIMATION_DURATION);
        selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();

                animateHeads(fraction);
            }
        });
    }

    private void initPulseAnimator() {
        pulseAnimator = ValueAnimator.ofFloat(0, 1);
        // CycleInterpolator(1) maps time to one sine period, so within 200 ms the value rises to
        // 1, falls through 0 to -1 and returns to 0, moving the last head right, left and back.
        pulseAnimator.setInterpolator(new CycleInterpolator(1));
        pulseAnimator.setDuration(200);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                pulseLastHead(fraction);
            }
        });
    }

    private void initDimens() {
        Resources res = getResources();
        // Top margin of the centre slot; centerY is this plus the centre slot's radius.
        int marginTop = res.getDimensionPixelSize(R.dimen.dw);
        int headSize = res.getDimensionPixelSize(R.dimen.g6);
        headDiameter = res.getDimensionPixelSize(R.dimen.g7);
        // The centre slot's radius comes from its own size resource, while headDiameter sizes
        // every other slot, so the two can differ.
        headRadius = headSize >> 1;
        headStartOffset = res.getDimensionPixelSize(R.dimen.jj);
        headGap = res.getDimensionPixelSize(R.dimen.je);
        headSpacingSmall = res.getDimensionPixelSize(R.dimen.k6);
        headOverlapOffset = res.getDimensionPixelSize(R.dimen.k3);
        headStrokeWidth = res.getDimensionPixelSize(R.dimen.ip);

        centerX = headStartOffset + headRadius;
        centerY = marginTop + headRadius;

        // Top of the smaller slots, chosen so their centres share the centre slot's middle line:
        // centerY 100 with headDiameter 60 gives 70.
        headTop = centerY - (headDiameter >> 1);

        textStartX = res.getDimensionPixelSize(R.dimen.k7);
        subtitleTextSize = res.getDimensionPixelSize(R.dimen.j2);
        textGap = res.getDimensionPixelSize(R.dimen.ia);
        int textMarginTop = res.getDimensionPixelSize(R.dimen.cy);
        nameTextSize = res.getDimensionPixelSize(R.dimen.jn);
        nameMaxWidth = res.getDimensionPixelSize(R.dimen.ir);
        //计算文本高度
        Rect nameRect = measureText("我", nameTextSize);
        // The ink height of one character sets the initial text line; textCenterY below is fixed
        // from it and is not recomputed when names change.
        nameTextHeight = nameRect.height();
        nameTextWidth = nameRect.width();

        // Middle of the text line: below the centre slot's bottom by textMarginTop plus half the
        // text height.
        textCenterY = centerY + headRadius + textMarginTop + nameTextHeight / 2;

        primaryTextSize = res.getDimensionPixelSize(R.dimen.jt);
        secondaryTextSize = res.getDimensionPixelSize(R.dimen.j_);

        CROSS_SIZE = res.getDimensionPixelSize(R.dimen.di);
        CROSS_STROKE_WIDTH = res.getDimensionPixelSize(R.dimen.eg);

        paint.setTextSize(primaryTextSize);
        paint.setTextSize(secondaryTextSize);
    }

    private void initColors() {
        Resources res = getResources();
        selfButtonWidth = res.getDimensionPixelSize(R.dimen.ib);
        selfButtonHeight = res.getDimensionPixelSize(R.dimen.f1);
        selfButtonMarginRight = res.getDimensionPixelSize(R.dimen.jj);
        selfButtonMarginBottom = res.getDimensionPixelSize(R.dimen.eb);
        selfButtonTextSize = res.getDimensionPixelSize(R.dimen.je);
        // Tight ink bounds of the sample character; onDraw lowers the label baseline by half this
        // height to centre it in the pill.
        Rect selfButtonRect = measureText(SELF_TEXT, selfButtonTextSize);
        selfButtonTextHeight = selfButtonRect.height();
        selfButtonColor = ContextCompat.getColor(getContext(), R.color.d1);
        selfButtonTextColor = ContextCompat.getColor(getContext(), R.color.df);

        circleColor = ContextCompat.getColor(getContext(), R.color.d3);
        crossColor = ContextCompat.getColor(getContext(), R.color.d1);
    }

    /**
     * 添加孩子节点
     */
    public void addHead(ChildHead head) {
        // The manager returns a head; when it is the selected one, its name and subtitle are
        // measured again before the redraw.
        ChildHead old = headManager.addHead(head);
        if (headManager.getSelectedHead() == old) {
            updateHeadText(old);
        }
        refresh();
    }

    /**
     * 添加孩子节点集合
     */
    public void setHeads(List<ChildHead> heads) {
        // A null list clears the manager; otherwise the texts follow whichever head the manager
        // reports as selected, and updateHeadText ignores null.
        if (heads != null) {
            headManager.setHeads(heads);
            ChildHead head = headManager.getSelectedHead();
            updateHeadText(head);
        } else {
            headManager.clear();
        }
        refresh();
    }

    /**
     * 移除孩子节点
     */
    public void removeHead(long headId) {
        // Text fields are left as they are; only layout and drawing are redone.
        headManager.removeHead(headId);
        refresh();
    }

    /**
     * 选择孩子
     */
    public void selectHead(long headId) {
        selectHeadWithAnimation(headId, false);
    }

    /**
     * 选择节点的动画
     *
     * @param headId  节点ID
     * @param animate 是否显示动画
     */
    public void selectHeadWithAnimation(long headId, boolean animate) {

        // Set only when the selection changes, meaning nothing was selected or another id is asked
        // for.
        boolean needAnimate = false;

        ChildHead sh = headManager.getSelectedHead();
        if (sh == null || headId != sh.getId()) {
            List<ChildHead> heads = headManager.getHeads();
            // Start rects are copied from the slot each index occupies before selectHead runs, so
            // the move goes from old slot to new slot.
            for (int i = 0; i < heads.size(); i++) {
                ChildHead head = heads.get(i);
                //记录头像的起始坐标
                head.getStartRect().set(getHeadRect(i));
            }
            //选中动画
            needAnimate = true;
            sh = headManager.selectHead(headId);
        }

        // Selecting the current head again during a move leaves that animation alone. A new
        // selection during a move cancels both animators, so the move restarts from the fresh
        // snapshot.
        if (this.selectAnimator.isRunning() && !needAnimate) {
            return;
        } else if (this.selectAnimator.isRunning()) {
            this.selectAnimator.cancel();
            this.pulseAnimator.cancel();
        }
        ChildHead head = sh;

        // A null head from the manager skips the text update and layout.
        if (head != null) {
            this.updateHeadText(head);
            if (needAnimate) {
                if (animate) {
                    this.pulseAnimator.cancel();
                    this.selectAnimator.cancel();

                    // Both animators are cancelled first so a pulse queued by an earlier selection
                    // cannot overlap. The pulse's delay equals the move's duration, so it follows
                    // the move.
                    this.selectAnimator.start();

                    this.pulseAnimator.setStartDelay(SELECT_ANIMATION_DURATION);

                    this.pulseAnimator.start();
                } else {
                    //无动画刷新效果
                    refresh();
                }
            } else {
                //无动画刷新效果
                refresh();
            }

        }
    }

    public ChildHead getSelectHead() {
        return headManager.getSelectedHead();
    }

    /**
     * 更新节点信息
     */
    public void updateHeadText(ChildHead head) {
        // Caches the displayed name and subtitle with their measured sizes; onDraw uses them to
        // place the divider and subtitle.
        if (head != null) {
            //主题宝宝昵称
            headName = head.getName();
            //描述信息
            headSubtitle = head.getSubtitle();

            if (!TextUtils.isEmpty(headName)) {
                Rect rect = measureText(headName, nameTextSize);
                nameTextWidth = rect.width();
                nameTextHeight = rect.height();
                // A name is cut only when it is both longer than 6 chars and wider than
                // nameMaxWidth. A 10-char name that fits stays whole, and a 4-char name that
                // overflows is not cut. The cut keeps 6 chars plus an ellipsis and is measured
                // again so the divider follows it.
                if (headName != null && headName.length() > 6 && nameTextWidth > nameMaxWidth) {
                    headName = headName.substring(0, 6) + "...";
                    nameTextWidth = measureText(headName, nameTextSize).width();
                }
            } else {
                // With no name only the width is zeroed, so the subtitle starts one textGap from
                // textStartX; nameTextHeight keeps its last value.
                nameTextWidth = 0;
            }
            if (!TextUtils.isEmpty(headSubtitle)) {
                Rect rect = measureText(headSubtitle, subtitleTextSize);
                subtitleWidth = rect.width();
                subtitleHeight = rect.height();
            } else {
                subtitleWidth = 0;
                subtitleHeight = 0;
            }
        }
    }


    /**
     * 将头像集合重新绘制
     */
    private void layoutHeads() {
        // Lays out every head at full progress, then places the add button after the last slot.
        List<ChildHead> heads = headManager.getHeads();
        int len = heads.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                ChildHead head = heads.get(i);
                layoutHead(head, i, len, 1f);
            }
        }
        updateAddButtonRect(len);
    }

    /**
     * 刷新布局
     */
    public void refresh() {
        layoutHeads();
        invalidate();
    }


    /**
     * Sets one head's bounds for the given progress, blending from its start rect to the slot for
     * its index.
     */
    private void layoutHead(ChildHead head, int index, int headMount, float fraction) {
        Rect targetRect = head.getStartRect();
        int actualHeadIndex = index;
        if (actualHeadIndex == DEFAULT_INDEX) {
            //选中头像显示中间View区域
            Rect rect = getHeadRect(actualHeadIndex);
            interpolateHead(head, targetRect, rect, fraction);
        } else if (selectAnimator.isRunning() && (index == headMount - 1)) {
            boolean contains = targetRect.contains(centerX, centerY);
            if (contains) {
                //起始区域包含中心点
                if (!pulseAnimator.isRunning()) {
                    Rect rect = getHeadRect(-1);
                    interpolateHead(head, targetRect, rect, fraction);
                }
            } else {
                Rect rect = getHeadRect(actualHeadIndex);
                interpolateHead(head, targetRect, rect, fraction);
            }

        } else {
            Rect rect = getHeadRect(actualHeadIndex);

            interpolateHead(head, targetRect, rect, fraction);
        }
    }

    /**
     * Blends each edge linearly: fraction 0 gives startRect, 1 gives finalRect, and left 100 to
     * 200 at 0.25 gives 125. The int cast truncates.
     */
    private void interpolateHead(ChildHead head, Rect startRect, Rect finalRect, float fraction) {

        //计算中间值
        int l = (int) (startRect.left + (finalRect.left - startRect.left) * fraction);
        int r = (int) (startRect.right + (finalRect.right - startRect.right) * fraction);
        int t = (int) (startRect.top + (finalRect.top - startRect.top) * fraction);
        int b = (int) (startRect.bottom + (finalRect.bottom - startRect.bottom) * fraction);

        //头像距离底部的位置
        head.setBounds(l, t, r, b);
        // The fraction also becomes the head's progress, and every layout resets its gap to
        // headSpacingSmall.
        head.setProgress(fraction);

        int gap = headSpacingSmall;
        head.setGap(gap);
    }

    /**
     * Shifts the slot rect sideways by a fifth of its width times the pulse value, keeping its
     * size; with width 60 and value -1 it moves 12 px left.
     */
    private void animateHead(ChildHead head, int index, float pulseFraction) {
        //当前刷新的头像
        Rect headRect = getHeadRect(index);
        int l = (int) (headRect.left + headRect.width() * 0.2f * pulseFraction);
        int r = (int) (headRect.right + headRect.width() * 0.2f * pulseFraction);
        int t = headRect.top;
        int b = headRect.bottom;
        head.setBounds(l, t, r, b);
    }

    //获取各个头像展示的位置
    private Rect getHeadRect(int index) {
        // Each slot is computed once; caching holds because every input is a dimension fixed
        // during construction.
        Rect result = this.rectCache.get(index);
        if (result == null) {
            result = new Rect();

            int l;
            int r;
            int t;
            int b;
            // Slot -1 is a zero-size rect at the centre point, the target for a head shrinking out
            // of the centre slot.
            if (index == -1) {
                //中心点处的空区域
                l = r = centerX;
                t = b = centerY;
            } else if (index == DEFAULT_INDEX) {
                l = centerX - headRadius;
                r = centerX + headRadius;
                t = centerY - headRadius;
                b = centerY + headRadius;
            } else if (index < 5) {
                int distance = headDiameter + headGap;
                int rightIndex = index;
                r = centerX + headRadius + (rightIndex) * distance;
                l = r - headDiameter;
                t = headTop;
                b = headDiameter + t;
            } else {
                // From slot 5 on, each right edge is the previous one plus headOverlapOffset minus
                // headSpacingSmall times (index - 2), computed recursively through the cache. With
                // offset 20 and step 4, slot 5 sits 8 px right of slot 4 and slot 6 sits 4 px
                // right of slot 5.
                Rect resource = getHeadRect(index - 1);
                int overlay = headOverlapOffset;
                int delta = headSpacingSmall;
                r = resource.right + (overlay - delta * (index - 2));
                l = r - headDiameter;
                t = headTop;
                b = headDiameter + t;
            }

            result.set(l, t, r, b);
            this.rectCache.put(index, result);
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pill button rect depends on the measured size, so it is rebuilt after every measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateSelfButtonRect();
    }

    private void updateSelfButtonRect() {
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();

        // Example: width 1080, right margin 30 and button width 150 give left 900 and right 1050.
        selfButtonRect.left = viewWidth - selfButtonMarginRight - selfButtonWidth;
        selfButtonRect.top = viewHeight - selfButtonMarginBottom - selfButtonHeight;
        selfButtonRect.right = viewWidth - selfButtonMarginRight;
        selfButtonRect.bottom = viewHeight - selfButtonMarginBottom;
    }


    private void updateAddButtonRect(int mount) {
        //少于5个宝宝时显示添加按钮
        if (mount > 0 && mount < 5) {
            // Anchored to the last head's slot rect rather than its animated bounds. Same size as
            // a small slot: its centre is headGap plus half a diameter right of that slot, on the
            // small slots' middle line.
            Rect finalRect = getHeadRect(mount - 1);
            float r = finalRect.right;
            float offsetCenter = headDiameter >> 1;
            //添加按钮的中心点，位于最后一个头像右侧
            float addCenterX = r + headGap + offsetCenter;
            float addCenterY = headTop + offsetCenter;


            addButtonRect.left = addCenterX - offsetCenter;
            addButtonRect.top = addCenterY - offsetCenter;
            addButtonRect.right = addCenterX + offsetCenter;
            addButtonRect.bottom = addCenterY + offsetCenter;

        } else {
            // An empty rect contains no point, so taps fall through to the other targets while the
            // button is hidden.
            addButtonRect.setEmpty();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        List<ChildHead> childHeads = headManager.getHeads();
        int len = childHeads.size();

        // With no heads nothing is drawn, not even the pill or add button.
        if (len > 0) {
            String buttonStr = myText;
            // Painted from last to first, so lower indices land on top where slots overlap and the
            // selected head is painted last. The pill label ends as the index-0 head's button
            // text.
            for (int i = len - 1; i >= 0; i--) {
                ChildHead head = childHeads.get(i);
                if (i == DEFAULT_INDEX) {
                    buttonStr = head.getButtonText();
                    //在展示区域展示头像
                    headRenderer.drawSelectedHead(canvas, head);
                } else {
                    headRenderer.drawHead(canvas, head);
                }
            }

            //文本开始的X坐标
            int textStartX = this.textStartX;
            //主标签的基线Y坐标
            int headNameCenterY = textCenterY + nameTextHeight / 2;
            //绘制文本对其
            paint.setTextAlign(Paint.Align.LEFT);
            //绘制样式
            paint.setStyle(Paint.Style.FILL);
            //设置主标签文字颜色
            paint.setColor(getResources().getColor(R.color.d5));
            paint.setAlpha(255);
            //绘制主标签（姓名）
            if (!TextUtils.isEmpty(headName)) {
                paint.setStrokeWidth(1);
                // The size is set again here because measureText may have left another size on the
                // shared paint.
                paint.setTextSize(nameTextSize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                canvas.drawText(headName, textStartX, headNameCenterY, paint);
            }
            // Reset so the subtitle is not drawn bold.
            paint.setTypeface(Typeface.DEFAULT);

            //辅助标签的绘制
            if (!TextUtils.isEmpty(headSubtitle)) {
                //辅标签开始X坐标
                int startX = textStartX + nameTextWidth + textGap;
                // The divider spans from headSpacingSmall below the text line's top to
                // headStrokeWidth below its bottom; the subtitle begins one more textGap to its
                // right. With textStartX 40, name width 100 and textGap 12, the divider is at x
                // 152 and the subtitle at 164.
                paint.setStrokeWidth(headStrokeWidth);
                paint.setColor(-1184275);
                float startY = textCenterY - nameTextHeight / 2f + headSpacingSmall;
                float endX = textStartX + nameTextWidth + textGap;
                float endY = textCenterY + nameTextHeight / 2f + headStrokeWidth;
                canvas.drawLine(startX, startY, endX, endY, paint);

                startX += textGap;
                // The baseline is lowered by half the subtitle's ink height to centre it on
                // textCenterY; the integer division drops a half pixel.
                float baseLine = textCenterY + subtitleHeight / 2;
                //设置辅标签字号
                paint.setTextSize(subtitleTextSize);
                //设置辅标签文字颜色
                paint.setColor(getResources().getColor(R.color.d6));
                canvas.drawText(headSubtitle, startX, baseLine, paint);
            }

            //添加孩子按钮，只有小于5个孩子才显示
            if (len < 5) {
                // The circle fills the add button rect with radius half its width; the plus arms
                // are CROSS_SIZE long with round caps.
                float ar = addButtonRect.width() / 2f;
                float acx = addButtonRect.centerX();
                float acy = addButtonRect.centerY();
                //绘制圆型
                paint.setColor(circleColor);
                canvas.drawCircle(acx, acy, ar, paint);

                paint.setStrokeCap(Paint.Cap.ROUND);
                // The stroke width is saved and the cap reset afterwards, returning the shared
                // paint to its earlier stroke.
                float cacheStrokeWidth = paint.getStrokeWidth();
                paint.setStrokeWidth(CROSS_STROKE_WIDTH);
                paint.setColor(crossColor);

                int offset = CROSS_SIZE >> 1;
                canvas.drawLine(acx - offset, acy, acx + offset, acy, paint);
                canvas.drawLine(acx, acy - offset, acx, acy + offset, paint);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeWidth(cacheStrokeWidth);
            }

            //绘制底部右边我的按钮
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selfButtonColor);
            // A corner radius of half the height gives the pill fully round ends.
            canvas.drawRoundRect(selfButtonRect, selfButtonRect.height() / 2, selfButtonRect.height() / 2, paint);
            paint.setColor(selfButtonTextColor);
            paint.setTextSize(selfButtonTextSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextAlign(Paint.Align.CENTER);
            // Align.CENTER centres the label horizontally; the baseline sits half the sample text
            // height below the pill's centre line.
            canvas.drawText(buttonStr, selfButtonRect.centerX(), selfButtonRect.centerY() + (selfButtonTextHeight >> 1), paint);
        }
    }

    /**
     * Returns the tight ink bounds of the text at the given size and leaves the paint at that
     * size, so drawing code sets its own size again.
     */
    private Rect measureText(String text, int size) {
        paint.setTextSize(size);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Per-frame layout during a move; unlike refresh, it does not update the add button.
     */
    private void animateHeads(float fraction) {

        List<ChildHead> heads = headManager.getHeads();
        int len = heads.size();
        for (int i = 0; i < len; i++) {
            ChildHead head = heads.get(i);
            layoutHead(head, i, len, fraction);
        }
        //绘制
        invalidate();
    }


    /**
     * Only runs with two or more heads, since a single head is the selected one; the view is
     * redrawn either way.
     */
    private void pulseLastHead(float fraction) {
        int headmount = headManager.getHeads().size();

        if (headmount > 1) {
            int index = headmount - 1;
            ChildHead head = headManager.getHeads().get(index);
            animateHead(head, index, fraction);
        }

        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true, so this view keeps the whole gesture; onDown also returns true,
        // which the detector needs before it reports a tap.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Targets are checked in order: add button, pill button, then heads; the first target hit
     * takes the tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //判断是否点击添加孩子的位置
        if (addButtonRect != null && addButtonRect.contains((int) e.getX(), (int) e.getY())) {
            if (headClickListener != null) {
                headClickListener.onAddClick();
            }

        } else if (selfButtonRect != null && selfButtonRect.contains((int) e.getX(), (int) e.getY())) {
            //选中底部我的孩子信息(点击底部我的) ，获取选中的显示孩子信息
            if (headClickListener != null) {
                headClickListener.onSelfClick(getSelectHead());
            }

        } else {
            //点击切换孩子操作
            //展示区域的头像
            List<ChildHead> heads = headManager.getHeads();
            // Heads at index 5 or more are not hit-tested.
            int headMount = Math.min(5, heads.size());
            for (int i = 0; i < headMount; i++) {
                ChildHead head = heads.get(i);
                // Bounds are those last set by layout or animation, so a tap during a move hits
                // where the head is drawn. Taps on other heads are dropped while the move runs,
                // but a tap on the selected head is always reported.
                if (head.getBounds().contains((int) e.getX(), (int) e.getY())) {
                    //点击头像的逻辑
                    if (i != 0) {
                        //点击的不是选中 的头像展示逻辑
                        if (headClickListener != null && selectAnimator != null && !selectAnimator.isRunning()) {
                            headClickListener.onHeadClick(head);
                        }
                    } else {
                        //点击选中孩子
                        if (headClickListener != null) {
                            headClickListener.onSelectedHeadClick(head);
                        }
                    }
                    // The first head hit wins, and a tap that hits nothing is still consumed.
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Scroll and fling are reported as handled but do nothing.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * 设置点击宝宝头像的回调
     */
    public void setOnHeadClickListener(OnHeadClickListener headClickListener) {
        // Replaces any earlier listener; null stops all tap callbacks.
        this.headClickListener = headClickListener;
    }
}
