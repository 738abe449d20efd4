/*
 * Draws one circle per adapter page of the attached ViewPager and fills the one at mCurrentPage.
 * setViewPager registers this view as the pager's page-change listener. onPageSelected moves the
 * filled dot and repaints, and all three callbacks are relayed to an optional second listener.
 * Size and position come only from the adapter count and mRadius.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, the dot of the current page filled. The page change listener
 * set here hears the pager's page changes too.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3dp converted to pixels; at density 2 it is 6 px.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mPaintPage.setColor(Color.LTGRAY);
        mPaintFill.setColor(Color.DKGRAY);
    }

    public void setViewPager(ViewPager view) {
        // Returning early for the same pager avoids registering this listener twice; a different
        // pager first has the old registration removed.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        // Width is count dots of diameter 2r plus count-1 gaps of 2r, plus padding and one pixel.
        // With r = 6 and 3 pages that is 36 + 24 = 60 before padding. With no pages the gap term
        // is negative, hence Math.max.
        int width = (int) (count * 2 * mRadius + (count - 1) * mRadius * 2 + getPaddingLeft() + getPaddingRight() + 1);
        int height = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float step = mRadius * 4;
        // Centres are 4r apart (one diameter plus one gap), and left centres the row. For example,
        // width 61, 3 pages and step 24 give centres 6.5, 30.5 and 54.5.
        float left = (getWidth() - (count - 1) * step) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dot moves only on selection, not during scrolling, so it jumps once the new page is
        // chosen.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
