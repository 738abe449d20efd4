/*
 * Draws a tab strip with a fixed-width rounded indicator centered under the selected tab. While
 * there are no tabs it can draw dashed placeholder bars. When the tab factory is an
 * ArrowPageListener, it draws small triangular arrows after the tab text. updateIndicator(View)
 * sets the state for a settled selection, and onTabScrolled interpolates it while the pager moves.
 * Both record arrow x positions and directions in fields that drawArrows reads during onDraw, with
 * -1 meaning no arrow.
 */
package com.evrodor.common.widget.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.widget.TabIndicatorBase;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;

public class MTabIndicatorView extends TabIndicatorBase {

    protected Paint arrowPaint;
    protected Path arrowPath = new Path();
    /**
     * Arrow tip x in view coordinates for the current (left) and next (right) tab. A value not
     * above zero means the arrow is not drawn, and -1 is used for that.
     */
    private int leftArrowX;
    private boolean leftArrowUp;
    private int rightArrowX;
    private boolean rightArrowUp;

    /**
     * Scroll fraction toward the next tab, 0 when settled. drawArrows uses it to cross-fade the
     * two arrows.
     */
    private float positionOffset;
    private int arrowMargin;
    private int arrowHeight;
    private int arrowWidth;

    private final RectF indicatorRect = new RectF();
    /**
     * Indicator width in pixels, read from a dimension resource. It does not follow the tab width.
     */
    private final int indicatorWidth;
    private boolean dividerEnabled;
    private Paint dividerPaint;
    /**
     * Dash size for the empty-state bars. dividerEnabled is turned on only through setDashSize.
     */
    private int dashWidth, dashHeight;


    public MTabIndicatorView(Context context) {
        super(context);

        indicatorWidth = getResources().getDimensionPixelSize(R.dimen.jw);
    }

    public MTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        indicatorWidth = getResources().getDimensionPixelSize(R.dimen.jw);
    }

    public MTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        indicatorWidth = getResources().getDimensionPixelSize(R.dimen.jw);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super.init(context, attrs, defStyleAttr, defStyleRes);

        // The corner path effect rounds the corners of each arrow triangle.
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setPathEffect(new CornerPathEffect(getResources().getDimensionPixelSize(R.dimen.ii)));
        arrowMargin = getResources().getDimensionPixelSize(R.dimen.hz);
        arrowHeight = getResources().getDimensionPixelSize(R.dimen.bx);
        arrowWidth = getResources().getDimensionPixelSize(R.dimen.hq);
    }

    /**
     * Enables the empty-state dashes. The paint is created once, and later calls only change the
     * size.
     */
    public void setDashSize(int dashWidth, int dashHeight) {
        this.dividerEnabled = true;
        this.dashWidth = dashWidth;
        this.dashHeight = dashHeight;
        if (dividerPaint == null) {
            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            dividerPaint.setColor(getResources().getColor(R.color.divider_7f0500a3));
        }
        invalidate();
    }

    @Override
    public void setTabIndicatorFactory(TabIndicatorView.TabIndicatorFactory factory) {
        // A new factory turns the dashes off until setDashSize is called again.
        this.dividerEnabled = false;
        super.setTabIndicatorFactory(factory);
    }

    @Override
    protected void updateIndicator(View child) {
        // Unchecks the previous selection and returns it to normal weight before the new tab is
        // checked and set bold.
        if (mSelectedView != null && mSelectedView != child && mSelectedView instanceof CheckedTextView) {
            ((CheckedTextView) mSelectedView).setChecked(false);
            ((CheckedTextView) mSelectedView).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if (child != null) {
            if (child instanceof CheckedTextView) {
                ((CheckedTextView) child).setChecked(true);
                ((CheckedTextView) child).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            int contentWidth = getTabContentWidth(child);
            // Half the unused width on each side of the centered text. For example, a tab width of
            // 200 and text width of 80 give 60.
            int padding = (child.getMeasuredWidth() - contentWidth) >> 1;
            // Centers the fixed-width indicator in the tab. For example, left 100, width 200 and
            // indicatorWidth 40 give 100 + 160 / 2 = 180.
            updateIndicator(child.getLeft() + (child.getMeasuredWidth() - indicatorWidth) / 2, indicatorWidth);
            // A settled selection resets the scroll fraction, and the next tab's arrow is cleared
            // below.
            positionOffset = 0;
            int position = mLayoutManager.getPosition(child);
            if (mFactory instanceof ArrowPageListener) {
                ArrowPageListener pageListener = (ArrowPageListener) mFactory;
                if (pageListener.hasArrow(position)) {
                    leftArrowUp = pageListener.isArrowUp(position);
                    // Places the arrow arrowMargin past the text's right edge. With left 100,
                    // width 200 and padding 60, the text ends at 240.
                    leftArrowX = child.getLeft() + child.getMeasuredWidth() - padding + arrowMargin;
                } else {
                    leftArrowUp = false;
                    leftArrowX = -1;
                }
                rightArrowUp = false;
                rightArrowX = -1;
            } else {
                leftArrowUp = false;
                leftArrowX = -1;
                rightArrowUp = false;
                rightArrowX = -1;
            }

        } else {
            // With no selection, a zero-width indicator is placed at the right edge.
            updateIndicator(getWidth(), 0);
        }
    }

    /**
     * For text tabs this is the text width as measured by the TextView's paint. For other views it
     * is the measured width minus tab padding, and it is 0 for null.
     */
    private int getTabContentWidth(View child) {
        int contentWidth = 0;
        if (child != null) {
            if (child instanceof TextView) {
                TextView textChild = (TextView) child;
                if (textChild.getPaint() != null) {
                    contentWidth = (int) ((TextView) child).getPaint().measureText(textChild.getText().toString());
                }
            } else {
                // For non-text children the content width is the measured width minus
                // mTabPadding on each side.
                contentWidth = child.getMeasuredWidth() - mTabPadding * 2;
            }
        }
        return contentWidth;
    }

    @Override
    protected void onTabScrolled(int position, float positionOffset) {
        // Stored before the early return, so drawArrows uses the new fraction even when the tab
        // views cannot be found.
        this.positionOffset = positionOffset;
        View fromView = mLayoutManager.findViewByPosition(position);
        View toView = mLayoutManager.findViewByPosition(position + 1);
        // If either tab view is not currently laid out, the indicator and arrows keep their last
        // positions.
        if (fromView == null || toView == null) {
            return;
        }

        int fromViewWidth = fromView.getMeasuredWidth();
        int toViewWidth = toView.getMeasuredWidth();

        int contentWidthFrom = getTabContentWidth(fromView);
        int contentWidthTo = getTabContentWidth(toView);

        int paddingLeftFrom = (fromViewWidth - contentWidthFrom) >> 1;
        int paddingLeftTo = (toViewWidth - contentWidthTo) >> 1;

        // The current tab and the next tab each get their own arrow, so the drawing can fade one
        // into the other.
        if (mFactory instanceof ArrowPageListener) {
            ArrowPageListener pageListener = (ArrowPageListener) mFactory;
            if (pageListener.hasArrow(position)) {
                leftArrowUp = pageListener.isArrowUp(position);
                leftArrowX = fromView.getLeft() + fromViewWidth - paddingLeftFrom + arrowMargin;
            } else {
                leftArrowUp = false;
                leftArrowX = -1;
            }
            if (pageListener.hasArrow(position + 1)) {
                rightArrowUp = pageListener.isArrowUp(position + 1);
                rightArrowX = toView.getLeft() + toViewWidth - paddingLeftTo + arrowMargin;
            } else {
                rightArrowUp = false;
                rightArrowX = -1;
            }
        } else {
            leftArrowUp = false;
            leftArrowX = -1;
            rightArrowUp = false;
            rightArrowX = -1;
        }

        // Moving from one tab center to the next covers half of each tab's width. For example,
        // widths 100 and 140 give 120.
        float halfSpan = (fromView.getMeasuredWidth() + toView.getMeasuredWidth()) / 2.0F;
        // Takes the start center plus halfSpan times the fraction, shifts it left by half the
        // indicator, then rounds. For example, left 0, width 100, halfSpan 120, fraction 0.5 and
        // indicatorWidth 20 give 50 + 60 - 10 + 0.5, truncated to 100.
        updateIndicator((int) (fromView.getLeft() + fromView.getMeasuredWidth() / 2.0F + halfSpan * positionOffset - indicatorWidth / 2.0F + 0.5F), indicatorWidth);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Dashes stand in for tabs only while there are no items.
        if (dividerEnabled && (mAdapter == null || mAdapter.getItemCount() == 0)) {
            drawDividers(canvas);
        }
        // Arrows are drawn last, over the tabs and indicator.
        drawArrows(canvas);
    }

    protected void drawDividers(@NonNull Canvas canvas) {
        int width = getMeasuredWidth();
        // Each dash is preceded and followed by a gap of mTabPadding, so dashes repeat every
        // dashWidth + 2*mTabPadding. The loop may start a final dash past the right edge, which
        // the canvas clips.
        int offsetY = (getMeasuredHeight() - dashHeight) >> 1, x_offset = 0;
        // With mTabPadding 10 and dashWidth 20, the dashes cover 10 to 30, then 50 to 70, and so
        // on.
        while (x_offset < width + dashWidth) {
            x_offset += mTabPadding;
            canvas.drawRect(x_offset, offsetY, x_offset + dashWidth, offsetY + dashHeight, dividerPaint);
            x_offset += dashWidth + mTabPadding;
        }
    }

    @Override
    protected void drawIndicator(@NonNull Canvas canvas) {
        // The x position comes from mIndicatorOffset, while the width is always the fixed
        // indicatorWidth.
        int x = mIndicatorOffset, y;
        if (mIndicatorAtTop) {
            y = 0;
        } else {
            y = getHeight() - mIndicatorHeight;
        }

        indicatorRect.set(x, y, x + indicatorWidth, y + mIndicatorHeight);
        // A corner radius of half the height gives the indicator fully rounded ends.
        canvas.drawRoundRect(indicatorRect, mIndicatorHeight >> 1, mIndicatorHeight >> 1, mPaint);
    }

    private void drawArrows(@NonNull Canvas canvas) {
        // An x of -1, meaning no arrow, fails this test.
        if (leftArrowX > 0) {
            int centerY = getMeasuredHeight() >> 1;
            // The current tab's arrow uses factor 1 - positionOffset and the next tab's uses
            // positionOffset, so the two change in opposite directions during a scroll.
            arrowPaint.setColor(com.rey.material.util.ColorUtil.getColor(Color.BLACK, 1.0f - positionOffset));
            arrowPath.reset();
            // Pointing up puts the tip at the top center with the base along the bottom. Pointing
            // down mirrors this.
            if (leftArrowUp) {
                arrowPath.moveTo(leftArrowX, centerY - (arrowHeight >> 1));
                arrowPath.lineTo(leftArrowX - (arrowWidth >> 1), centerY + (arrowHeight >> 1));
                arrowPath.lineTo(leftArrowX + (arrowWidth >> 1), centerY + (arrowHeight >> 1));
            } else {
                arrowPath.moveTo(leftArrowX, centerY + (arrowHeight >> 1));
                arrowPath.lineTo(leftArrowX - (arrowWidth >> 1), centerY - (arrowHeight >> 1));
                arrowPath.lineTo(leftArrowX + (arrowWidth >> 1), centerY - (arrowHeight >> 1));
            }
            arrowPath.close();
            canvas.drawPath(arrowPath, arrowPaint);
        }
        if (rightArrowX > 0) {
            int centerY = getMeasuredHeight() >> 1;
            arrowPaint.setColor(com.rey.material.util.ColorUtil.getColor(Color.BLACK, positionOffset));
            arrowPath.reset();
            if (rightArrowUp) {
                arrowPath.moveTo(rightArrowX, centerY - (arrowHeight >> 1));
                arrowPath.lineTo(rightArrowX - (arrowWidth >> 1), centerY + (arrowHeight >> 1));
                arrowPath.lineTo(rightArrowX + (arrowWidth >> 1), centerY + (arrowHeight >> 1));
            } else {
                arrowPath.moveTo(rightArrowX, centerY + (arrowHeight >> 1));
                arrowPath.lineTo(rightArrowX - (arrowWidth >> 1), centerY - (arrowHeight >> 1));
                arrowPath.lineTo(rightArrowX + (arrowWidth >> 1), centerY - (arrowHeight >> 1));
            }
            arrowPath.close();
            canvas.drawPath(arrowPath, arrowPaint);
        }
    }


    /**
     * Factory that tells MTabIndicatorView which positions show an arrow and which way each
     * points, on top of the base pager-following behavior. The defaults show no arrows.
     */
    public static abstract class ArrowPageListener extends TabIndicatorView.ViewPagerIndicatorFactory {

        private final ViewPager viewPager;
        /**
         * Kept from setTabIndicatorView so that onPageSelected can make the view recompute its
         * arrows.
         */
        private TabIndicatorView indicatorView;

        /**
         * @param viewPager The ViewPager the tabs follow.
         */
        public ArrowPageListener(ViewPager viewPager) {
            super(viewPager);
            this.viewPager = viewPager;
        }

        @Override
        protected void setTabIndicatorView(TabIndicatorView view) {
            super.setTabIndicatorView(view);
            indicatorView = view;
        }

        @Override
        public void onPageSelected(int position) {
            // Acts only when position is already current and has an arrow. The callback gets the
            // direction isArrowUp reports before the redraw, and updateIndicator then re-reads
            // isArrowUp, so a direction changed in the callback is shown.
            if (viewPager.getCurrentItem() == position && hasArrow(position)) {
                if (isArrowUp(position)) {
                    onArrowUp(position);
                } else {
                    onArrowDown(position);
                }
                if (indicatorView instanceof MTabIndicatorView) {
                    final MTabIndicatorView tabIndicatorView = (MTabIndicatorView) indicatorView;
                    tabIndicatorView.updateIndicator(tabIndicatorView.mSelectedView);
                }
            }

            // The base handling runs in every case, after any arrow callback.
            super.onPageSelected(position);
        }

        /**
         * Subclass hooks, called from onPageSelected according to what isArrowUp reports.
         */
        public void onArrowDown(int position) {
        }

        public void onArrowUp(int position) {
        }

        public boolean isArrowUp(int position) {
            return false;
        }

        public boolean hasArrow(int position) {
            return false;
        }
    }
}
