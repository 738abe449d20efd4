/*
 * Tab strip that shows the selected tab by scaling its text up to 1.12 and recoloring it, while
 * drawIndicator draws nothing. During a drag, onTabScrolled shrinks the current tab and grows the
 * next one by the scroll offset. On selection, setCurrentTab shrinks the previous view and a 200
 * ms animator grows the new one. Starting a drag cancels that animator so the two never set scales
 * at once. Each tab view must carry its ViewHolder as its tag.
 */
package com.evrodor.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;


/**
 * 修改文字的大小动画
 */
public class ScaleTabIndicatorView extends TabIndicatorBase {

    // 0: idle, 1: dragging
    private int scrollState = 0;
    /**
     * Created on the first selection and then reused; its update listener scales whatever
     * selectedView holds at that moment.
     */
    private ValueAnimator selectAnimator;
    private View selectedView;

    public ScaleTabIndicatorView(Context context) {
        super(context);
    }

    public ScaleTabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTabIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        mAdapter = new ScaleTabIndicatorView.ScaleTabAdapter();
        setAdapter(mAdapter);
    }

    @Override
    protected void onTabScrolled(int postion, float positionOffset) {
        // Only laid-out views are found; other positions give null, which enlargeTab and shrinkTab
        // skip.
        View selected = mLayoutManager.findViewByPosition(postion);
        View selectedNext = mLayoutManager.findViewByPosition(postion + 1);

        // Only a user drag drives the scales here; for example, an offset of 0.25 makes the
        // current tab 1.09 and the next 1.03.
        if (this.scrollState == 1) {
            shrinkTab(selected, positionOffset);
            enlargeTab(selectedNext, positionOffset);
        }
    }

    @Override
    protected void drawIndicator(@NonNull Canvas canvas) {

    }

    @Override
    public void setCurrentTab(int tab) {
        super.setCurrentTab(tab);
        // Looks up the view at mSelectedPosition, which is null when that tab is not currently
        // laid out.
        View v = mLayoutManager.findViewByPosition(mSelectedPosition);
        if (v != this.selectedView) {
            if (this.selectedView != null) {
                shrinkTab(this.selectedView, 1.f);
            }
            this.selectedView = v;
            if (this.selectedView != null) {
                if (this.selectAnimator == null) {
                    this.selectAnimator = ValueAnimator.ofFloat(0, 1);
                    this.selectAnimator.setDuration(200);
                    this.selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            enlargeTab(ScaleTabIndicatorView.this.selectedView, ((Float) animation.getAnimatedValue()).floatValue());
                        }
                    });
                }

                ViewHolder holder = (ViewHolder) v.getTag();
                // Starting from the scale the text already has avoids a jump: a scale of 1.06
                // gives fraction 0.5, so the animation runs from 0.5 to 1.
                if (holder.textView.getScaleX() != 1.12f) {
                    float fraction = (holder.textView.getScaleX() - 1.f) / 0.12f;
                    this.selectAnimator.setFloatValues(fraction, 1);
                    this.selectAnimator.start();
                }
            }
        }
    }

    @Override
    protected void animateToTab(final int position) {
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }

        // Drops any pending selector so that only the latest request runs.
        if (mTabAnimSelector != null) {
            removeCallbacks(mTabAnimSelector);
        }

        mTabAnimSelector = new Runnable() {
            @Override
            public void run() {
                final View v = mLayoutManager.findViewByPosition(position);
                if (!mScrolling) {
                    updateIndicator(v);
                }
                // Scrolls to the selected position, which is not necessarily the position passed
                // in.
                smoothScrollToPosition(mSelectedPosition);

                mTabAnimSelector = null;
            }
        };

        post(mTabAnimSelector);
    }


    @Override
    protected void updateIndicator(int width, int height) {
        mIndicatorOffset = width;
        mIndicatorWidth = height;
        invalidate();
    }

    @Override
    protected void updateIndicator(View v) {
        // Without mFactory the indicator is set from the view width and zero; with one, the base
        // update runs and then the visible tab scales are reset.
        if (mFactory == null) {
            updateIndicator(getWidth(), 0);
        } else {
            super.updateIndicator(v);
            updateTabScales(v);
        }
    }


    private void updateTabScales(View selected) {
        if (selected == null) {
            return;
        }
        // Visits only attached children, so off-screen tabs get their scale when the adapter binds
        // them.
        for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
            View tab = mLayoutManager.getChildAt(i);
            if (selected == tab) {
                enlargeTab(tab, 1);
            } else {
                shrinkTab(tab, 1);
            }
        }
    }

    private void enlargeTab(View tab, float fraction) {
        if (tab != null) {
            ViewHolder holder = (ViewHolder) tab.getTag();
            holder.textView.setTextColor(com.rey.material.util.ColorUtil.getMiddleColor(0xffe2fbff, 0xffffffff, fraction));
            // Scale grows linearly: fraction 0 gives 1.0, 0.5 gives 1.06 and 1 gives 1.12.
            holder.textView.setScaleX(1.f + 0.12f * fraction);
            holder.textView.setScaleY(1.f + 0.12f * fraction);
        }
    }

    private void shrinkTab(View tab, float fraction) {
        if (tab != null) {
            ViewHolder holder = (ViewHolder) tab.getTag();
            holder.textView.setTextColor(com.rey.material.util.ColorUtil.getMiddleColor(0xffffffff, 0xffe2fbff, fraction));
            // Mirror of enlargeTab: fraction 0 keeps 1.12 and fraction 1 returns to 1.0.
            holder.textView.setScaleX(1.12f - 0.12f * fraction);
            holder.textView.setScaleY(1.12f - 0.12f * fraction);
        }
    }

    @Override
    protected void onTabScrollStateChanged(int state) {
        this.scrollState = state;
        if (this.scrollState == 1 && this.selectAnimator != null) {
            this.selectAnimator.cancel();
        }
        super.onTabScrollStateChanged(state);
    }

    private class ScaleTabAdapter extends Adapter {
        @Override
        public void onBindViewHolder(ViewHolder h, int position) {
            super.onBindViewHolder(h, position);
            // Rebinding restores the right scale for this position, since recycled views may
            // arrive enlarged or shrunk.
            if (position == mSelectedPosition) {
                enlargeTab(h.itemView, 1);
            } else {
                shrinkTab(h.itemView, 1);
            }
        }

    }
}
