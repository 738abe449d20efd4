/*
 * A panel placed below an anchor view that lists rows of one or two strings inside a ScrollView
 * with a rounded shadow background, and slides that ScrollView in or out by animating its top
 * margin. show() rebuilds the rows only when the data differ, moves the panel below the anchor,
 * then animates or jumps to the open state; hide() reverses this, and both report through
 * ShowHideListener. While the panel is shown, an item touch listener sits on a RecyclerView found
 * among its ancestors, so vertical drags over the panel scroll the ScrollView instead of the outer
 * list. One ValueAnimator serves both directions, and its listeners are swapped on each call.
 */
package com.evrodor.module.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrodor.common.text.SpannableBuilder;
import com.evrodor.yeemiao.R;

import java.util.List;

//可展开/收起的更多疫苗列表
public class MoreVaccineListView extends FrameLayout {


    private TextView titleView;
    private ScrollView scrollLayout;
    private LinearLayout listLayout;
    /**
     * The last state asked for by show() or hide(). It is set at the start of the call, so it can
     * already be true or false while the animation is still running.
     */
    private boolean shown;
    /**
     * True from an animation's start callback until its end callback; isAnimating() exposes it to
     * callers.
     */
    private boolean animating;
    /**
     * Created lazily by getAnimator() and shared by show and hide.
     */
    private ValueAnimator animator;

    private View dividerLine;

    public MoreVaccineListView(Context context) {
        super(context);
        init();
    }

    public MoreVaccineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreVaccineListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The list last passed to show(). isSameData compares against it to skip rebuilding the rows.
     */
    private List<String[]> items;

    public void setListViewUpdateListener(ShowHideListener listViewUpdateListener) {
        this.listener = listViewUpdateListener;
    }

    public boolean isAnimating() {
        return animating;
    }

    private ShowHideListener listener;

    /**
     * Drives the slide-in: each frame writes the animated int (from -h400 up to 0) into the
     * ScrollView's top margin and passes the fraction from 0 to 1 to the listener.
     */
    private ValueAnimator.AnimatorUpdateListener showUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ((MarginLayoutParams) scrollLayout.getLayoutParams()).topMargin = (Integer) animation.getAnimatedValue();
            scrollLayout.requestLayout();
            if (listener != null) {
                listener.onShowProgress(animation.getAnimatedFraction());
            }
        }
    };


    /**
     * Registers touch forwarding and makes the panel visible at the start, so that even a panel
     * made GONE by a cancelled hide reappears when the show starts.
     */
    private AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(final Animator animation) {
            animating = true;
            registerScrollListener();
            setVisibility(VISIBLE);
            if (listener != null) {
                listener.onShowStart();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            if (listener != null) {
                listener.onShowEnd();
            }
        }
    };

    /**
     * Same margin update as the show listener, but the values run from 0 down to minus the panel's
     * measured height, so the list slides up out of view.
     */
    private ValueAnimator.AnimatorUpdateListener hideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ((MarginLayoutParams) scrollLayout.getLayoutParams()).topMargin = (Integer) animation.getAnimatedValue();
            scrollLayout.requestLayout();
            if (listener != null) {
                listener.onHideProgress(animation.getAnimatedFraction());
            }
        }
    };
    /**
     * At the end this removes touch forwarding, notifies the listener and only then sets GONE, so
     * onHideEnd still sees the panel visible.
     */
    private AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
            if (listener != null) {
                listener.onHideStart();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            unregisterScrollListener();
            if (listener != null) {
                listener.onHideEnd();
            }
            setVisibility(GONE);
            animating = false;
        }
    };
    /**
     * Cached after the first successful ancestor search and reused by later register and
     * unregister calls.
     */
    private RecyclerView recyclerView;

    /**
     * Inflates the layout into this FrameLayout and looks up the child views. Every constructor
     * calls it, so these fields are non-null after construction.
     */
    private void init() {
        inflate(getContext(), R.layout.more_vaccine_list_view, this);

        titleView = (TextView) findViewById(R.id.title);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        listLayout = (LinearLayout) findViewById(R.id.list);
        dividerLine = findViewById(R.id.divider_line);
        // The background is installed only when the ScrollView does not already carry a
        // RoundedShadowDrawable. The same check in show() keeps an existing one from being
        // replaced.
        if (!(scrollLayout.getBackground() instanceof RoundedShadowDrawable)) {
            scrollLayout.setLayerType(LAYER_TYPE_SOFTWARE, null);
            scrollLayout.setBackgroundDrawable(new RoundedShadowDrawable(
                    com.rey.material.util.ThemeUtil.dpToPx(getContext(), 10), Color.WHITE, getResources().getDimensionPixelSize(R.dimen.h10), 0x12000000));
        }
    }


    /**
     * 设置显示的标题
     */
    public void setTitle(String title) {
        // Null or empty hides both the title and its divider. Any other title is built with
        // SpannableBuilder, which styles and sizes the part from the last line break to the end.
        if (title != null && title.length() > 0) {
            title = title.replaceAll("\\n", "\n");
            SpannableBuilder builder = new SpannableBuilder(getContext());
            builder.setText(title);
            builder.applyRangeStyle(title.lastIndexOf("\n"), title.length());
            builder.setTextSize(getResources().getDimensionPixelSize(R.dimen.w30), title.lastIndexOf("\n"));
            titleView.setText(builder.build());
            titleView.setVisibility(VISIBLE);
            dividerLine.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
            dividerLine.setVisibility(GONE);
        }
    }

    /**
     * Built once with a 250 ms duration. Callers set the values and listeners again before each
     * start.
     */
    private ValueAnimator getAnimator() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(250);
        }
        return animator;
    }

    /**
     * Compares by content: the same reference or two equal lists match. For example, [["A","B"]]
     * against [["A",null]] fails at the second string, because "B" does not equal null. Two null
     * strings in the same slot count as equal.
     */
    private boolean isSameData(List<String[]> items) {
        if (this.items == items) {
            return true;
        }
        // A null list matches only another null, because the reference check above already caught
        // that case.
        if (this.items == null || items == null || this.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < this.items.size(); i++) {
            int subCount = this.items.get(i).length;
            if (subCount != items.get(i).length) {
                return false;
            }
            for (int j = 0; j < subCount; j++) {
                String oldString = this.items.get(i)[j];
                String newString = items.get(i)[j];
                if ((oldString == null && newString != null) || (oldString != null && !oldString.equals(newString))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * relativeView must already be laid out, since its top and measured height decide where the
     * panel sits. shown is set first, so a reattach during the animation restores touch
     * forwarding.
     */
    public void show(List<String[]> items, View relativeView, boolean animated) {
        shown = true;

        // When the data match the current rows, the rows and the ScrollView height are left as
        // they are, and only the position and animation below run.
        if (!isSameData(items)) {
            this.items = items;
            // Clears the old rows, so each row is inflated anew and tagged with its two text
            // views. A row with one string hides its second text, and an empty row gets null text.
            listLayout.removeAllViews();
            if (items != null) {
                int count = items.size();
                int listViewCount = listLayout.getChildCount();
                int i = 0;

                int min = Math.min(listViewCount, count);
                int max = Math.max(listViewCount, count);

                for (i = 0; i < min; i++) {
                    String[] item = items.get(i);
                    View[] holders = (View[]) listLayout.getChildAt(i).getTag();
                    if (item.length > 0) {
                        ((TextView) holders[0]).setText(item[0]);
                        if (item.length > 1) {
                            ((TextView) holders[1]).setText(item[1]);
                        } else {
                            holders[1].setVisibility(View.GONE);
                        }
                    } else {
                        ((TextView) holders[0]).setText(null);
                    }
                }
                for (; i < max; i++) {
                    if (i < listViewCount) {
                        listLayout.getChildAt(i).setVisibility(View.GONE);
                    } else {
                        String[] item = items.get(i);
                        View view = inflate(getContext(), R.layout.child_count_down_item_overdue_vaccine, null);
                        TextView overdueVacc = (TextView) view.findViewById(R.id.overdue_vacc);
                        TextView overdueDate = (TextView) view.findViewById(R.id.overdue_date);
                        view.setTag(new View[]{overdueVacc, overdueDate});
                        if (item.length > 0) {
                            overdueVacc.setText(item[0]);
                            if (item.length > 1) {
                                overdueDate.setText(item[1]);
                            } else {
                                overdueDate.setVisibility(View.GONE);
                            }
                        } else {
                            overdueVacc.setText(null);
                        }

                        listLayout.addView(view);
                    }
                }

                MarginLayoutParams params = (MarginLayoutParams) scrollLayout.getLayoutParams();
                // More than four rows gets a fixed h290 height so the ScrollView scrolls. For
                // example, 6 rows are capped and 3 rows wrap their content.
                if (count > 4) {
                    params.height = getResources().getDimensionPixelOffset(R.dimen.h290);
                } else {
                    params.height = LayoutParams.WRAP_CONTENT;
                }
                scrollLayout.requestLayout();
                if (!(scrollLayout.getBackground() instanceof RoundedShadowDrawable)) {
                    scrollLayout.setLayerType(LAYER_TYPE_SOFTWARE, null);
                    scrollLayout.setBackgroundDrawable(new RoundedShadowDrawable(
                            com.rey.material.util.ThemeUtil.dpToPx(getContext(), 10), Color.WHITE, getResources().getDimensionPixelSize(R.dimen.h10), 0x12000000));
                }
            }
        }

        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        // The bottom of the anchor plus an h20 gap, in the parent's coordinates. For example, an
        // anchor with top 100 and height 200, and a gap of 20, gives a top margin of 320.
        params.topMargin = relativeView.getTop()+relativeView.getMeasuredHeight() + getResources().getDimensionPixelOffset(R.dimen.h20);
        setVisibility(View.VISIBLE);
        requestLayout();
        if (animated) {
            ((MarginLayoutParams) scrollLayout.getLayoutParams()).topMargin = -getResources().getDimensionPixelOffset(R.dimen.h400);
            scrollLayout.requestLayout();
            // Cancelling a running hide runs its end callback, which sets GONE and removes
            // forwarding. showListener's start callback then undoes both, because the old
            // listeners are cleared only after the cancel.
            ValueAnimator animator = getAnimator();
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.addListener(showListener);
            animator.addUpdateListener(showUpdateListener);
            // The start value matches the margin set just above, so the first frame does not jump.
            animator.setIntValues(-getResources().getDimensionPixelOffset(R.dimen.h400), 0);
            animator.start();
        } else {
            ((MarginLayoutParams) scrollLayout.getLayoutParams()).topMargin = 0;
            scrollLayout.requestLayout();
            // The instant path does what the animation listeners would do, but sends only progress
            // 1.0 and onShowEnd, with no onShowStart.
            registerScrollListener();
            setVisibility(VISIBLE);
            if (listener != null) {
                listener.onShowProgress(1.0f);
                listener.onShowEnd();
            }
        }
    }

    /**
     * Mirrors show(). The instant path sends progress 1.0 and onHideEnd without onHideStart, and
     * leaves the touch listener registered. That listener checks visibility, so a GONE panel lets
     * events pass through.
     */
    public void hide(boolean animated) {
        shown = false;
        if (animated) {
            ValueAnimator animator = getAnimator();
            if (animator.isRunning()) {
                animator.cancel();
            }
            // The end value depends on the current measured height, so a panel that has never been
            // measured animates from 0 to 0.
            animator.setIntValues(0, -getMeasuredHeight());
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.addListener(hideListener);
            animator.addUpdateListener(hideUpdateListener);
            animator.start();
        } else {
            setVisibility(GONE);
            if (listener != null) {
                listener.onHideProgress(1.0f);
                listener.onHideEnd();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forwarding is restored after reattach while the panel is shown.
        if (shown) {
            registerScrollListener();
        }
    }

    /**
     * Always removes the listener from the cached RecyclerView, so a detached panel no longer
     * receives its touches.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterScrollListener();
    }

    private void registerScrollListener() {
        if (recyclerView == null) {
            recyclerView = findRecyclerView(getParent(), 0);
        }
        if (recyclerView != null) {
            // Removing before adding keeps a single registration when show() or a reattach runs
            // more than once.
            recyclerView.removeOnItemTouchListener(touchListener);
            recyclerView.addOnItemTouchListener(touchListener);
        }
    }

    private void unregisterScrollListener() {
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(touchListener);
        }
    }

    /**
     * The search starts at the grandparent, because it tests parent.getParent(), so the direct
     * parent is never checked. It gives up with null after ten steps up or at the top of the
     * hierarchy.
     */
    private RecyclerView findRecyclerView(ViewParent parent, int depth) {
        if (parent == null || depth >= 10) {
            return null;
        }
        ViewParent nextParent = parent.getParent();
        return nextParent instanceof RecyclerView ? ((RecyclerView) nextParent) : findRecyclerView(nextParent, depth + 1);
    }

    private Rect visibleRect = new Rect();
    /**
     * The raw Y of the previous event. Its difference from the current event gives the drag
     * direction: negative or zero means the finger moves up, and the check asks whether the
     * ScrollView can scroll further down.
     */
    private float lastTouchY;

    /**
     * Called by the RecyclerView before its own handling. It forwards events only while the panel
     * is visible, the ScrollView can still move in the drag direction, and the touch lies inside
     * the ScrollView's visible area on screen.
     */
    RecyclerView.SimpleOnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
            if (getVisibility() == VISIBLE) {
                boolean cansDown = scrollLayout.canScrollVertically(1);
                boolean canUp = scrollLayout.canScrollVertically(-1);
                // A new gesture resets the reference, so the difference is 0 on ACTION_DOWN. The
                // down event is therefore claimed whenever the ScrollView can scroll either way.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchY = event.getRawY();
                }
                if ((cansDown && event.getRawY() - lastTouchY <= 0.0f) || (canUp && event.getRawY() - lastTouchY >= 0.0f)) {//列表还能朝手指方向滚动时，把事件转交给 scrollLayout
                    scrollLayout.getGlobalVisibleRect(visibleRect);
                    if (visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        try {
                            MotionEvent e = MotionEvent.obtain(event);
                            // Converts raw screen coordinates into the ScrollView's frame by
                            // subtracting its visible rectangle's origin. For example, raw (300,
                            // 900) with left 40 and top 700 becomes (260, 200).
                            e.setLocation(event.getRawX() - visibleRect.left, event.getRawY() - visibleRect.top);
                            // Returning true claims the gesture for this listener, so the
                            // following events of the gesture reach onTouchEvent instead of the
                            // RecyclerView's own scrolling. That return also happens when
                            // forwarding throws.
                            scrollLayout.onInterceptTouchEvent(e);
                            e.recycle();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    }
                }
                // Updated only when the event was not claimed, because the claiming paths return
                // earlier.
                lastTouchY = event.getRawY();
            }
            return false;
        }

        // Receives the rest of a gesture claimed in onInterceptTouchEvent. The checks are
        // repeated, so a move toward an edge the ScrollView has reached is dropped rather than
        // passed on.
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent event) {
            if (getVisibility() == VISIBLE) {
                boolean cansDown = scrollLayout.canScrollVertically(1);
                boolean canUp = scrollLayout.canScrollVertically(-1);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastTouchY = event.getRawY();
                }
                if ((cansDown && event.getRawY() - lastTouchY <= 0.0f) || (canUp && event.getRawY() - lastTouchY >= 0.0f)) {
                    scrollLayout.getGlobalVisibleRect(visibleRect);
                    if (visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        try {
                            MotionEvent e = MotionEvent.obtain(event);
                            e.setLocation(event.getRawX() - visibleRect.left, event.getRawY() - visibleRect.top);
                            // The full dispatch lets the ScrollView scroll itself with the claimed
                            // gesture. This path repeats the direction and hit test of onInterceptTouchEvent.
                            scrollLayout.dispatchTouchEvent(e);
                            e.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Unlike the intercept path, the reference is updated after every event, so the
                // direction always follows the last step of the drag.
                lastTouchY = event.getRawY();
            }
        }
    };

    /**
     * Animated transitions call start, a series of progress values from 0 to 1 and then end.
     * Instant ones call progress 1.0 and end only.
     */
    public interface ShowHideListener {
        void onShowStart();

        void onShowProgress(float progress);

        void onShowEnd();

        void onHideProgress(float progress);

        void onHideStart();

        void onHideEnd();
    }
}
