/*
 * Stacks two children at the same origin and cross-fades between them as a progress value moves
 * from 1 (expanded, top child shown) to 0 (collapsed, bottom child shown), while the view's own
 * height slides between the two children's heights. A 200 ms ValueAnimator drives progress: each
 * frame stores the value, requests layout and reports it to an ExpandListener. onMeasure then
 * applies the alphas and the height and rebuilds the mask paths. After the children are drawn, a
 * shadowed band along the bottom edge and two caps in the side paddings are painted, fading in as
 * progress falls. The expand button found at inflate toggles between the two states.
 */
package com.evrodor.module.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.widget.ptr.PtrFrame.PtrLayoutParams;
import com.evrodor.yeemiao.R;

/**
 * Description :白色覆盖层
 */
public class NextPlanCardMaskView extends ViewGroup {

    /**
     * Bottom band whose top edge follows the lower half of an ellipse; rebuilt in every onMeasure
     * because it depends on the current height.
     */
    private Path maskPath;
    /**
     * Half-ellipses filling the left and right padding at the top of the band, rebuilt alongside
     * maskPath on each measure.
     */
    private Path leftCapPath;
    private Path rightCapPath;
    private Paint paint;

    private int maskColor;
    private int capColor;
    private RectF rect;
    /**
     * Height in pixels of the strip at the bottom of the view that the mask paths occupy.
     */
    private int cornerSize;

    /**
     * 1 means fully expanded (top child opaque, mask invisible) and 0 fully collapsed; child
     * alphas, view height and mask opacity are all derived from it.
     */
    private float progress = 1.0f;
    private ValueAnimator animator;

    private ExpandListener expandListener;
    /**
     * Children's measured heights plus their vertical margins, recomputed in onMeasure for the
     * height interpolation.
     */
    private int topHeight;
    private int bottomHeight;

    private View topView;
    private View bottomView;

    /**
     * Target state rather than the current picture: it flips as soon as an animation starts, while
     * progress may still be in between.
     */
    private boolean expanded = true;

    private TextView expandButton;

    /**
     * Becomes true on the first tap of the expand button; nothing in this class clears it.
     */
    private boolean expandClicked;

    public NextPlanCardMaskView(Context context) {
        super(context);
        initialize();
    }

    public NextPlanCardMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NextPlanCardMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        maskPath = new Path();
        leftCapPath = new Path();
        rightCapPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = Color.WHITE;
        capColor = 0xffeaeaea;
        rect = new RectF();
        cornerSize = getResources().getDimensionPixelSize(R.dimen.eh);
        // Software layer so the shadow layer that drawMask sets for a path is rendered; hardware
        // rendering does not support shadow layers on non-text shapes before API 28.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public boolean isExpandClicked() {
        return expandClicked;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.mu);
        bottomView = findViewById(R.id.hx);
        expandButton = findViewById(R.id.mt);
        // Falls back to the first and second children when the ids are absent, so a layout without
        // those ids still gets top and bottom views.
        if (topView == null && getChildCount() > 0) {
            topView = getChildAt(0);
        }
        if (bottomView == null && getChildCount() > 1) {
            bottomView = getChildAt(1);
        }
        if (expandButton != null) {
            expandButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the target state, so a tap during an animation reverses it
                    // from the current progress.
                    expandClicked = true;
                    if (expanded) {
                        collapse();
                    } else {
                        expand();
                    }
                }
            });
        }
    }

    /**
     * Requires the expand button to have been found in onFinishInflate; otherwise expandButton is
     * null here.
     */
    public void setExpandButtonText(String text) {
        expandButton.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lPadding = getPaddingLeft();
        int rPadding = getPaddingRight();
        if (topView != null) {
            // Margins are read through MarginLayoutParams casts here and in onLayout, so each
            // child's params must be margin-aware.
            measureChildWithMargins(topView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) topView.getLayoutParams();
            topHeight = topView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Alpha is applied during measure, which is why each animation frame calls
            // requestLayout rather than only invalidate.
            topView.setAlpha(progress);
        }
        if (bottomView != null) {
            measureChildWithMargins(bottomView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) bottomView.getLayoutParams();
            bottomHeight = bottomView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            bottomView.setAlpha(1.0f - progress);

            // From 0.9 upward the bottom child is hidden outright, so at alpha 0.1 or less it
            // neither draws nor receives touches.
            if (progress >= 0.9f) {
                bottomView.setVisibility(INVISIBLE);
            } else {
                bottomView.setVisibility(VISIBLE);
            }
        }
        int height;
        // Linear interpolation when the top child is taller: top 300, bottom 100 and progress 0.5
        // give 100 + 200 × 0.5 = 200. Otherwise the height stays at the bottom child's height in
        // every state.
        if (topHeight > bottomHeight) {
            height = (int) (bottomHeight + (topHeight - bottomHeight) * progress);
        } else {
            height = bottomHeight;
        }
        int measuredHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, measuredHeightSpec);

        int width = getMeasuredWidth();

        // Mask geometry sits in the last cornerSize pixels; with cornerSize 40 the ellipse spans
        // offsetY+10 to offsetY+30, its sides meet at offsetY+20, and the band ends at the bottom
        // edge, offsetY+40.
        int offsetY = height - cornerSize;
        maskPath.reset();
        maskPath.moveTo(width - rPadding, offsetY + (cornerSize >> 1));
        rect.set(lPadding, offsetY + (cornerSize >> 2), width - rPadding,
                offsetY + cornerSize - (cornerSize >> 2));
        // Angles start at the right and run clockwise on screen, so 0 to 180 traces the lower half
        // from the right side to the left; the closed shape is the area under that curve, deepest
        // at the sides.
        maskPath.arcTo(rect, 0, 180);
        maskPath.lineTo(lPadding, offsetY + (cornerSize >> 1));
        maskPath.lineTo(lPadding, offsetY + cornerSize);
        maskPath.lineTo(width - rPadding, offsetY + cornerSize);
        maskPath.close();

        leftCapPath.reset();
        leftCapPath.moveTo(lPadding, offsetY + (cornerSize >> 1));
        // The cap ellipse is twice the padding wide and centred on the padding edge, so the 90 to
        // 270 sweep keeps only its left half inside the padding, from offsetY to offsetY +
        // cornerSize/2.
        rect.set(0, offsetY, lPadding * 2, offsetY + (cornerSize >> 1));
        leftCapPath.arcTo(rect, 90, 180);
        leftCapPath.close();

        rightCapPath.reset();
        rightCapPath.moveTo(width - rPadding, offsetY);
        // Mirror of the left cap: 270 through 0 to 90 draws the right half of an ellipse centred
        // on the right padding edge.
        rect.set(width - rPadding * 2, offsetY, width, offsetY + (cornerSize >> 1));
        rightCapPath.arcTo(rect, 270, 180);
        rightCapPath.close();
    }

    public void collapse() {
        // The flag flips before animating so repeated calls are ignored, and starting from the
        // current progress lets a collapse interrupt an expansion without a jump.
        if (expanded) {
            expanded = false;
            ensureAnimator();
            if (animator.isRunning()) {
                // Cancelling reports through onAnimationCancel and then onAnimationEnd, both
                // forwarding to onExpandEnd, before start fires onExpandStart again.
                animator.cancel();
            }
            animator.setFloatValues(progress, 0.0f);
            animator.start();
        }
    }

    /**
     * Jumps straight to progress 0 without creating the animator, then sends the listener the same
     * start, progress and end sequence an animation would; expandImmediately is the counterpart
     * ending at 1.
     */
    public void collapseImmediately() {
        if (expanded) {
            expanded = false;
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            progress = 0;
            requestLayout();
            if (expandListener != null) {
                expandListener.onExpandStart();
                expandListener.onExpandProgress(progress);
                expandListener.onExpandEnd();
            }
        }
    }

    public void expand() {
        if (!expanded) {
            ensureAnimator();
            expanded = true;
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.setFloatValues(progress, 1.0f);
            animator.start();
        }
    }

    public void expandImmediately() {
        if (!expanded) {
            expanded = true;
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            progress = 1.0f;
            requestLayout();
            if (expandListener != null) {
                expandListener.onExpandStart();
                expandListener.onExpandProgress(progress);
                expandListener.onExpandEnd();
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Creates the shared animator lazily on first use; collapse and expand set its range per call,
     * and its listeners map animator events onto ExpandListener.
     */
    private void ensureAnimator() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    // Layout, not just a redraw, is needed because height, child alphas and mask
                    // paths are all computed in onMeasure.
                    requestLayout();
                    if (expandListener != null) {
                        expandListener.onExpandProgress(progress);
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (expandListener != null) {
                        expandListener.onExpandStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (expandListener != null) {
                        expandListener.onExpandEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (expandListener != null) {
                        expandListener.onExpandEnd();
                    }
                }
            });

            animator.setDuration(200);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children first, then the mask, so the band covers the bottom of whichever child is
        // showing.
        super.dispatchDraw(canvas);
        drawMask(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Both children are placed at the same padded origin and overlap; with default child
        // clipping, this view's shorter height cuts off the lower part of the taller child.
        if (topView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) topView.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            int right = left + topView.getMeasuredWidth();
            int bottom = top + topView.getMeasuredHeight();
            topView.layout(left, top, right, bottom);
        }

        if (bottomView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) bottomView.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            int right = left + bottomView.getMeasuredWidth();
            int bottom = top + bottomView.getMeasuredHeight();
            bottomView.layout(left, top, right, bottom);
        }
    }

    private void drawMask(Canvas canvas) {
        // Shadow and fill colours are scaled by 1 - progress, so the mask is invisible when
        // expanded and fully drawn when collapsed; the -10 y offset casts the shadow upward over
        // the content.
        paint.setShadowLayer(10.0f, 0, -10, com.rey.material.util.ColorUtil.getColor(0x12000000, 1.0f - progress));
        paint.setColor(com.rey.material.util.ColorUtil.getColor(maskColor, 1.0f - progress));
        canvas.drawPath(maskPath, paint);

        paint.setColor(com.rey.material.util.ColorUtil.getColor(capColor, 1.0f - progress));
        // Shadow cleared so the caps are drawn flat.
        paint.setShadowLayer(0, 0, 0, 0);
        canvas.drawPath(leftCapPath, paint);
        canvas.drawPath(rightCapPath, paint);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only PtrLayoutParams are accepted; the generate methods below build that type, so
        // inflated and added children pass this check.
        return p != null && p instanceof PtrLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new PtrLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new PtrLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PtrLayoutParams(getContext(), attrs);
    }

    public static class MaskLayoutParams extends MarginLayoutParams {

        public MaskLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public MaskLayoutParams(int width, int height) {
            super(width, height);
        }

        public MaskLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public MaskLayoutParams(LayoutParams source) {
            super(source);
        }
    }

    /**
     * Callbacks arrive as start, any number of progress values, then end, whether driven by the
     * animator or by the immediate methods.
     */
    public interface ExpandListener {
        void onExpandStart();

        void onExpandProgress(float progress);

        void onExpandEnd();
    }
}
