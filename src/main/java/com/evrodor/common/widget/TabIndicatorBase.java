/*
 * Shows the factory's tab titles as a horizontal RecyclerView of checkable text views and draws
 * its own indicator bar under the selected one. Selection comes through setCurrentTab or
 * onTabSelected, which check the tab and post animateToTab. The bar's position lives in
 * mIndicatorOffset and mIndicatorWidth; updateIndicator writes them and drawIndicator reads them
 * during draw. While pages are dragged, onTabScrolled slides the bar between neighbouring tabs,
 * and mScrolling stops the posted placement from overriding it. Once idle, the bar snaps back to
 * the selected tab.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.util.ThemeUtil;
import com.rey.material.widget.CheckedTextView;
import com.rey.material.widget.TabIndicatorView;

/**
 * rey's TabIndicatorView with its tab list, indicator state and steps open to subclasses: the
 * tab widgets of this app move and draw the indicator themselves. Text tabs only.
 */
public class TabIndicatorBase extends TabIndicatorView {

    protected int mTabPadding;
    protected int mTextAppearance;
    protected boolean mTabSingleLine = true;
    /**
     * Left edge and width of the indicator bar in pixels, relative to this view.
     */
    protected int mIndicatorOffset;
    protected int mIndicatorWidth;
    protected int mIndicatorHeight;
    protected boolean mIndicatorAtTop;
    protected Paint mPaint;
    protected int mSelectedPosition;
    /**
     * True while a page drag or settle is in progress; only onTabScrollStateChanged sets it.
     */
    protected boolean mScrolling;
    protected LinearLayoutManager mLayoutManager;
    protected Adapter mAdapter;
    protected TabIndicatorFactory mFactory;
    /**
     * The pending placement posted by animateToTab; at most one is queued at a time.
     */
    protected Runnable mTabAnimSelector;
    /** The tab the indicator was last placed under. */
    protected View mSelectedView;
    /** MODE_SCROLL: each tab as wide as its text, the row scrolls; MODE_FIXED: the row's width shared evenly. */
    protected int mMode = MODE_SCROLL;

    public TabIndicatorBase(Context context) {
        super(context);
    }

    public TabIndicatorBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabIndicatorBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ThemeUtil.colorAccent(context, 0xFFFFFFFF));
        mIndicatorHeight = ThemeUtil.dpToPx(context, 2);
        mTabPadding = ThemeUtil.dpToPx(context, 12);
        // Defaults are set first because each attribute lookup below falls back to the current
        // value.
        TypedArray a = context.obtainStyledAttributes(attrs, com.rey.material.R.styleable.TabPageIndicator, defStyleAttr, defStyleRes);
        mTabPadding = a.getDimensionPixelSize(com.rey.material.R.styleable.TabPageIndicator_tpi_tabPadding, mTabPadding);
        mPaint.setColor(a.getColor(com.rey.material.R.styleable.TabPageIndicator_tpi_indicatorColor, mPaint.getColor()));
        mIndicatorHeight = a.getDimensionPixelSize(com.rey.material.R.styleable.TabPageIndicator_tpi_indicatorHeight, mIndicatorHeight);
        mIndicatorAtTop = a.getBoolean(com.rey.material.R.styleable.TabPageIndicator_tpi_indicatorAtTop, false);
        mTabSingleLine = a.getBoolean(com.rey.material.R.styleable.TabPageIndicator_tpi_tabSingleLine, true);
        mTextAppearance = a.getResourceId(com.rey.material.R.styleable.TabPageIndicator_android_textAppearance, 0);
        a.recycle();

        // rey's own list parts are replaced, so its private indicator stays at zero width.
        clearOnScrollListeners();
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        mAdapter = new Adapter();
        setAdapter(mAdapter);
        // The selected tab moves whenever the row scrolls, so the bar is re-placed on every scroll
        // step. Once the tab leaves the screen, findViewByPosition returns null and the bar is
        // hidden.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    selectIndicator(mLayoutManager.findViewByPosition(mSelectedPosition));
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                selectIndicator(mLayoutManager.findViewByPosition(mSelectedPosition));
            }
        });
    }

    @Override
    public void setTabIndicatorFactory(TabIndicatorFactory factory) {
        super.setTabIndicatorFactory(factory);
        mFactory = factory;
        // mAdapter is null until init has run; after that, the tabs rebind to the new factory's
        // count and titles.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (factory != null) {
            // Then the factory's current tab is selected, which posts the bar placement.
            setCurrentTab(factory.getCurrentTabIndicator());
        }
    }

    @Override
    public void setCurrentTab(int position) {
        if (mSelectedPosition != position) {
            // Only a tab that is on screen can be unchecked here. A recycled tab gets its checked
            // state from onBindViewHolder when it returns.
            View v = mLayoutManager.findViewByPosition(mSelectedPosition);
            if (v instanceof android.widget.Checkable) {
                ((android.widget.Checkable) v).setChecked(false);
            }
        }
        mSelectedPosition = position;
        View v = mLayoutManager.findViewByPosition(mSelectedPosition);
        if (v instanceof android.widget.Checkable) {
            ((android.widget.Checkable) v).setChecked(true);
        }
        animateToTab(position);
    }

    /** Puts the indicator under the tab at position once it is laid out, and scrolls to it. */
    protected void animateToTab(final int position) {
        // Out-of-range positions are ignored, including every position while there are no tabs.
        if (position < 0 || position >= mAdapter.getItemCount()) {
            return;
        }
        // A newer target cancels the pending one, so only the last requested tab is used.
        if (mTabAnimSelector != null) {
            removeCallbacks(mTabAnimSelector);
        }
        mTabAnimSelector = new Runnable() {
            @Override
            public void run() {
                View v = mLayoutManager.findViewByPosition(position);
                // During a page drag the bar follows onTabScrolled, so only the scroll happens
                // here.
                if (!mScrolling) {
                    selectIndicator(v);
                }
                smoothScrollToPosition(mSelectedPosition);
                mTabAnimSelector = null;
            }
        };
        // Posted rather than run now, so a tab that was just bound can be laid out before
        // findViewByPosition looks for it.
        post(mTabAnimSelector);
    }

    protected void updateIndicator(int offset, int width) {
        mIndicatorOffset = offset;
        mIndicatorWidth = width;
        invalidate();
    }

    /** Places the indicator under anchorView and then remembers it as the selected tab. */
    private void selectIndicator(View anchorView) {
        updateIndicator(anchorView);
        mSelectedView = anchorView;
    }

    protected void updateIndicator(View anchorView) {
        if (anchorView != null) {
            updateIndicator(anchorView.getLeft(), anchorView.getMeasuredWidth());
            // Placing the bar also checks its tab, keeping the check state and the bar on the same
            // view.
            if (anchorView instanceof android.widget.Checkable) {
                ((android.widget.Checkable) anchorView).setChecked(true);
            }
        } else {
            // With no anchor the bar starts at the right edge with zero width, so nothing is
            // drawn.
            updateIndicator(getWidth(), 0);
        }
    }

    public void setTabIndicatorMode(int mode) {
        if (mMode != mode) {
            mMode = mode;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // In fixed mode onBindViewHolder derives each tab's width from the row width, so a width
        // change needs a rebind. The bar is then re-placed for the new size.
        if (mMode == MODE_FIXED && w != oldw && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        selectIndicator(mLayoutManager.findViewByPosition(mSelectedPosition));
    }

    @Override
    protected void onTabScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            mScrolling = false;
            selectIndicator(mLayoutManager.findViewByPosition(mSelectedPosition));
        } else {
            mScrolling = true;
        }
    }

    @Override
    protected void onTabScrolled(int position, float positionOffset) {
        View view = mLayoutManager.findViewByPosition(position);
        View nextView = mLayoutManager.findViewByPosition(position + 1);
        if (view != null && nextView != null) {
            int widthView = view.getMeasuredWidth();
            int widthNextView = nextView.getMeasuredWidth();
            // Moves the bar's centre and width linearly from this tab to the next. Example: a tab
            // at left 0 with width 100, a next tab of width 60 and positionOffset 0.5 give
            // distance 80, width 100 + (60 - 100) * 0.5 = 80 and offset 0 + 50 + 40 - 40 = 50. The
            // bar spans 50 to 130 with its centre at 90, halfway between the tab centres 50 and
            // 130. The added 0.5 rounds instead of truncating. Nothing moves if either tab is off
            // screen.
            float distance = (widthView + widthNextView) / 2f;
            int width = (int) (widthView + (widthNextView - widthView) * positionOffset + 0.5f);
            int offset = (int) (view.getLeft() + widthView / 2f + distance * positionOffset - width / 2f + 0.5f);
            updateIndicator(offset, width);
        }
    }

    @Override
    protected void onTabSelected(int position) {
        setCurrentTab(position);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Drawn after super so the bar lies on top of the tabs.
        super.draw(canvas);
        drawIndicator(canvas);
    }

    /** Draws the indicator bar; subclasses change its shape. */
    protected void drawIndicator(@NonNull Canvas canvas) {
        int x = mIndicatorOffset;
        int y = mIndicatorAtTop ? 0 : getHeight() - mIndicatorHeight;
        canvas.drawRect(x, y, x + mIndicatorWidth, y + mIndicatorHeight, mPaint);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (CheckedTextView) itemView;
        }
    }

    /** One checkable text view per tab of the factory; a click selects that tab. */
    public class Adapter extends RecyclerView.Adapter<ViewHolder> implements OnClickListener {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckedTextView v = new CheckedTextView(parent.getContext());
            // The check mark drawable is removed, so only the text shows.
            v.setCheckMarkDrawable(null);
            v.setGravity(Gravity.CENTER);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setSingleLine(mTabSingleLine);
            if (mTextAppearance != 0) {
                v.setTextAppearance(parent.getContext(), mTextAppearance);
            }
            v.setPadding(mTabPadding, 0, mTabPadding, 0);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            v.setOnClickListener(this);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.textView.setText(mFactory.getText(position));
            int count = getItemCount();
            int rowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Fixed-mode example: a 362 px row with 5 tabs gives 72 px each, and the 2 px
            // remainder goes unused. Before the first layout the row width is 0, so tabs wrap
            // their text until onSizeChanged rebinds them.
            holder.textView.getLayoutParams().width = mMode == MODE_FIXED && count > 0 && rowWidth > 0
                    ? rowWidth / count : ViewGroup.LayoutParams.WRAP_CONTENT;
            // Restores the checked state on recycled views, since setCurrentTab only reaches
            // visible ones.
            holder.textView.setChecked(position == mSelectedPosition);
        }

        @Override
        public int getItemCount() {
            // With no factory the list is empty, so onBindViewHolder never reaches mFactory.
            return mFactory == null ? 0 : mFactory.getTabIndicatorCount();
        }

        @Override
        public void onClick(View v) {
            int position = mLayoutManager.getPosition(v);
            if (mFactory != null && position != RecyclerView.NO_POSITION) {
                // The click is passed to the factory instead of selecting the tab here; this view
                // changes its selection only through setCurrentTab or onTabSelected.
                mFactory.onTabIndicatorSelected(position);
            }
        }
    }
}
