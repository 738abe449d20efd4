/*
 * Draws a block of wrapped text, optionally with a start icon before it and an end icon right
 * after its widest line, and turns taps into listener calls. showText and hide drive a shared
 * progress value between 0 and 1 through one reused ValueAnimator; onMeasure multiplies the full
 * content height by it and onDraw uses it as text alpha, so the view grows and fades in or shrinks
 * and fades out. onMeasure builds the StaticLayout and the end icon's hit rectangle, onDraw moves
 * that rectangle next to the text, and onTouchEvent tests taps against it: a tap there hides the
 * view and calls onTipClick, any other tap calls onTouchOutside.
 */
package com.evrodor.module.base.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evrodor.yeemiao.R;

public class Tip extends View {
    private static final int NO_POINTER = -1;

    private String text = "";
    private RectF endIconBounds = new RectF();
    private StaticLayout textLayout;
    private int contentHeight;
    private PaintFlagsDrawFilter drawFilter;
    private TextPaint textPaint;
    private ValueAnimator animator;
    /**
     * Fraction of the view shown, from 0 to 1; starts at 1 so a tip placed in a layout appears at
     * full size before any showText call.
     */
    private float progress = 1F;
    private Drawable startIcon;
    private Drawable endIcon = null;
    private OnTipClickListener tipClickListener;
    private boolean textDirty;
    /**
     * True from ACTION_DOWN until the tracked pointer moves beyond the touch slop; ACTION_UP only
     * counts as a tap while it is still set.
     */
    private boolean tapPending;
    private int activePointerId = NO_POINTER;
    private int downX;
    private int downY;
    private int touchSlop;
    /**
     * Slop squared lets move distances be compared without a square root, e.g. a slop of 8 gives
     * 64, so a move of (6, 6) with 72 cancels the tap and (5, 6) with 61 does not.
     */
    private int touchSlopSquared;
    private int iconSpacing;
    private int textStyle;
    private boolean showIcon;
    /**
     * These paddings come from dimension resources, not from the View's own padding, and feed
     * onMeasure, onDraw and the end icon bounds.
     */
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int endIconSpacing;

    public Tip(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public Tip(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public Tip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Tip(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Styleable entries are read by index: 3 text, 2 color, 0 text size, 4 end icon, 5 end
        // icon spacing, 6 start icon resource, 7 whether the start icon is shown, 1 typeface
        // style.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Tip, 0, 0);
        int defaultTextColor = getResources().getColor(R.color.e5);
        float defaultTextSize = getResources().getDimensionPixelSize(R.dimen.j3);
        // A missing text attribute leaves the text empty, as showText does with null, since
        // StaticLayout is built from this value if onMeasure runs first.
        text = a.hasValue(3) ? a.getString(3) : "";
        int textColor = a.getColor(2, defaultTextColor);
        float textSize = a.getDimension(0, defaultTextSize);
        endIcon = a.getDrawable(4);
        endIconSpacing = a.getDimensionPixelSize(5, 0);
        int iconId = a.getResourceId(6, R.drawable.h1);
        showIcon = a.getBoolean(7, false);
        textStyle = a.getInteger(1, Typeface.NORMAL);
        a.recycle();
        setDrawablesWithIntrinsicBounds(endIcon);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create((String) null, textStyle));
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        paddingRight = paddingLeft = getResources().getDimensionPixelSize(R.dimen.jc);
        paddingBottom = paddingTop = getResources().getDimensionPixelSize(R.dimen.cf);
        // The start icon and its spacing are loaded only when showIcon is set, so iconSpacing
        // stays 0 otherwise.
        if (showIcon) {
            startIcon = getResources().getDrawable(iconId);
            setDrawablesWithIntrinsicBounds(startIcon);
            iconSpacing = getResources().getDimensionPixelSize(R.dimen.lc);
        }
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        touchSlopSquared = touchSlop * touchSlop;
    }

    /**
     * Gives a drawable bounds from the origin to its intrinsic size, ignoring null; onDraw
     * positions icons by translating the canvas instead of moving these bounds.
     */
    public void setDrawablesWithIntrinsicBounds(Drawable drawable) {
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public void setOnTipClickListener(OnTipClickListener l) {
        tipClickListener = l;
    }

    public void showText(int textId) {
        showTextResource(textId, false, 100);
    }

    public void showText(int textId, boolean animation) {
        showTextResource(textId, animation, 450);
    }

    public void showText(String text) {
        showText(text, false, 100);
    }

    public void showTextResource(int textId, boolean animation, int duration) {
        showText(getResources().getString(textId), animation, duration);
    }

    /**
     * The duration argument is applied as the animator's start delay, and the animation itself
     * runs for the ValueAnimator default length because obtainAnimator sets none.
     */
    public void showText(String text, boolean animation, int duration) {
        // Repeating the same text while already visible and not being hidden is a no-op, so a
        // running show animation is not restarted.
        if (this.text != null && this.text.equals(text) && getVisibility() == VISIBLE
                && (animator == null || animator.getListeners() == null || !animator.getListeners().contains(dismissListener))) {
            return;
        }
        // 需要显示的文本为空，置文本为空字符串
        if (text != null) {
            this.text = text;
        } else {
            this.text = "";
        }
        // Marking the text dirty makes onMeasure rebuild the StaticLayout; requestLayout is needed
        // because the wrapped height can change with the text.
        textDirty = true;
        invalidate();
        requestLayout();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // 动画状态
        if (animation && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // Animation happens only with MarginLayoutParams, otherwise the text appears at full
            // size at once. Progress is reset to 0 before the view becomes visible so the first
            // measure gives height 0 and the animator grows it.
            progress = 0;
            setVisibility(View.VISIBLE);
            ValueAnimator animator = obtainAnimator();
            animator.setFloatValues(0, 1);
            animator.setStartDelay(duration);
            animator.start();
        } else {
            if (animator != null) {
                // Cancelling also fires onAnimationCancel on a pending dismissListener, which
                // detaches it, so an earlier animated hide no longer turns the view GONE.
                animator.cancel();
            }
            setVisibility(View.VISIBLE);
            progress = 1;
        }
    }

    public void hide() {
        hide(false);
    }

    public void hide(boolean animation) {
        if (animation) {
            ValueAnimator animator = obtainAnimator();
            if (dismissListener == null) {
                // Created once and reused; it turns the view GONE only when the animation ends,
                // and on cancel it just removes itself, leaving visibility as it is.
                dismissListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                        animation.removeListener(this);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animation.removeListener(this);
                    }
                };
            }
            // Starts from the current progress, so hiding a half-shown tip shrinks it from where
            // it is, e.g. 0.4 down to 0, instead of jumping to full height first.
            animator.setFloatValues(progress, 0);
            animator.addListener(dismissListener);
            animator.start();
        } else {
            progress = 0;
            setVisibility(GONE);
        }
    }

    /**
     * Its presence among the animator's listeners is how showText tells that an animated hide is
     * in progress.
     */
    private Animator.AnimatorListener dismissListener;

    /**
     * Returns the single animator, created lazily with a progress update listener. A running
     * animation is cancelled before Animator listeners are removed, so a pending dismissListener
     * still receives onAnimationCancel; removeAllListeners leaves the update listener attached.
     */
    private ValueAnimator obtainAnimator() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(animation -> Tip.this.onAnimationProgress(animation));
        }
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.removeAllListeners();
        return animator;
    }

    private void onAnimationProgress(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        // onMeasure recomputes the height from the new progress, and onDraw reads the same value
        // for text alpha.
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        MotionEvent vtev = MotionEvent.obtain(e);
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, e.g. 10.6 becomes 11.
                downX = (int) (e.getX() + 0.5f);
                downY = (int) (e.getY() + 0.5f);
                tapPending = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger takes over tracking and resets the reference point, but a tap
                // already cancelled stays cancelled.
                activePointerId = e.getPointerId(actionIndex);
                downX = (int) (e.getX(actionIndex) + 0.5f);
                downY = (int) (e.getY(actionIndex) + 0.5f);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(activePointerId);
                if (index < 0) {
                    // The tracked pointer is missing from this event, so the event is reported as
                    // not handled.
                    return false;
                }
                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                int dx = downX - x;
                int dy = downY - y;
                if (dx * dx + dy * dy > touchSlopSquared) {
                    tapPending = false;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(e);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (tapPending) {
                    final int index = e.findPointerIndex(activePointerId);
                    if (index < 0) {
                        return false;
                    }
                    final int x = (int) (e.getX(index) + 0.5f);
                    final int y = (int) (e.getY(index) + 0.5f);
                    // The hit area is the end icon rectangle grown by iconSpacing on each side;
                    // the emptiness check rejects a zero-sized rectangle, as left when there is no
                    // end icon and iconSpacing is 0.
                    float left = endIconBounds.left - iconSpacing;
                    float top = endIconBounds.top - iconSpacing;
                    float right = endIconBounds.right + iconSpacing;
                    float bottom = endIconBounds.bottom + iconSpacing;
                    boolean inEndIcon = left < right && top < bottom && x >= left && x < right && y >= top && y < bottom;
                    if (inEndIcon) {
                        // Tapping the end icon hides with animation before notifying the listener.
                        hide(true);
                        if (tipClickListener != null) {
                            tipClickListener.onTipClick();
                        }
                        return true;
                    } else {
                        // Without a listener an outside tap falls through to the final return,
                        // which also reports the event as handled.
                        if (tipClickListener != null) {
                            tipClickListener.onTouchOutside();
                            return true;
                        }
                    }
                }
                break;
            }
        }
        vtev.recycle();
        // Returning true for ACTION_DOWN keeps this view receiving the rest of the gesture.
        return true;
    }

    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // When the tracked pointer lifts, the pointer at index 0, or index 1 if index 0 is the
            // one lifting, takes over and becomes the new reference point.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            downX = (int) (ev.getX(newPointerIndex) + 0.5f);
            downY = (int) (ev.getY(newPointerIndex) + 0.5f);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Width is taken from the spec size whatever its mode, so the tip fills the width offered
        // by its parent.
        int width = MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        // Line width left for text, e.g. width 300 minus paddings of 20 and 20, a 24 px start icon
        // with 8 px spacing and a 24 px end icon with 10 px spacing gives 300 - 40 - 32 - 34 =
        // 194; a negative result is clamped to 0 for StaticLayout.
        int maxLineWidth = width - paddingLeft - paddingRight;
        if (showIcon && startIcon != null) {
            maxLineWidth -= startIcon.getIntrinsicWidth() + iconSpacing;
        }
        if (endIcon != null) {
            maxLineWidth -= endIconSpacing + endIcon.getIntrinsicWidth();
        }
        maxLineWidth = maxLineWidth < 0 ? 0 : maxLineWidth;
        if (textDirty || textLayout == null || contentHeight == 0) {
            textLayout = new StaticLayout(
                    text,
                    textPaint,
                    maxLineWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    1,
                    0,
                    true);
        }

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                // Wrapped text height plus vertical padding; with EXACTLY the parent's height is
                // used instead and onDraw centers the text inside it.
                contentHeight = textLayout.getHeight() + paddingTop + paddingBottom;
                break;
            case MeasureSpec.EXACTLY:
                contentHeight = heightSize;
                break;
        }

        // Only the reported height is scaled, e.g. content 60 at progress 0.5 gives 30;
        // contentHeight keeps the full value so drawing and icon centering use the unscaled
        // height.
        setMeasuredDimension(width, (int) (contentHeight * progress));

        if (endIcon != null) {
            int iconTop = (contentHeight - endIcon.getIntrinsicHeight()) / 2;
            // These bounds pin the end icon to the right edge; onDraw then moves them horizontally
            // to where the icon is drawn, so until the next draw taps are tested at the right-edge
            // position.
            float left = getMeasuredWidth() - iconSpacing - paddingRight - endIcon.getIntrinsicWidth();
            float right = getMeasuredWidth() - iconSpacing - paddingRight;
            int bottom = iconTop + endIcon.getIntrinsicHeight();
            endIconBounds.set(left, iconTop, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (textLayout != null) {
            canvas.setDrawFilter(drawFilter);
            // Text alpha follows progress, e.g. 0.5 gives 127.
            textPaint.setAlpha((int) (progress * 255));
            int textLeft = paddingLeft;
            if (startIcon != null) {
                canvas.save();
                // Shifting right by one halves the free height, centering the icon vertically in
                // the full content height.
                canvas.translate(paddingLeft, (contentHeight - startIcon.getIntrinsicHeight()) >> 1);
                startIcon.draw(canvas);
                canvas.restore();
                textLeft += startIcon.getIntrinsicWidth() + iconSpacing;
            }
            canvas.save();
            int layoutHeight = textLayout.getHeight();
            // Centers the wrapped text block in the full content height, so with an EXACTLY height
            // the text sits in the middle.
            int top = (contentHeight - layoutHeight) / 2;
            canvas.translate(textLeft, top);
            textLayout.draw(canvas);
            canvas.restore();
            if (endIcon != null) {
                canvas.save();
                // The end icon follows the widest wrapped line, so it sits right after the text,
                // and its hit area is moved to where it is drawn.
                float actualMaxLineWidth = 0;
                int lineCount = textLayout.getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    float lineWidth = textLayout.getLineWidth(i);
                    if (actualMaxLineWidth < lineWidth) {
                        actualMaxLineWidth = lineWidth;
                    }
                }
                float iconLeft = textLeft + actualMaxLineWidth + endIconSpacing;
                endIconBounds.offsetTo(iconLeft, endIconBounds.top);
                canvas.translate(iconLeft, (contentHeight - endIcon.getIntrinsicHeight()) >> 1);
                endIcon.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Both callbacks are empty defaults, so a listener may implement only the one it needs.
     */
    public interface OnTipClickListener {
        default void onTipClick() {

        }

        ;

        default void onTouchOutside() {

        }

        ;
    }
}
