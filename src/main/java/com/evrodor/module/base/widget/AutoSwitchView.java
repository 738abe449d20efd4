/*
 * Rotates a ViewAnimator, or a single view, through a list of items, switching every three seconds
 * only while the view is both started and visible. Subclasses supply the binding and the shown and
 * clicked callbacks. setDataSource binds items and reports the current one, and start and stop set
 * the enabled flag. Pager visibility arrives through onPagerViewVisibleChanged, and
 * updateScheduling posts or removes autoScrollTask whenever the visible-and-enabled pair changes.
 * Each run rebinds, flips to the next child, advances index and reports the newly shown item, and
 * an optional ValueListener receives every shown and clicked item.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.ValueListener;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.yeemiao.R;

import java.util.List;

public abstract class AutoSwitchView<T> extends RelativeLayout implements View.OnClickListener, PagerVisibleListener {

    /**
     * Interval between switches, and also the delay before the first switch once scheduling
     * starts.
     */
    private static final int DELAY_MILLIS = 3000;
    private View animatorView;
    /**
     * Grows with every switch and is not reset when the list changes; the shown item is index
     * modulo the list size.
     */
    private int index;
    private List<T> dataSource;
    private UrlBuilder path;
    /**
     * Whether autoScrollTask is posted; updateScheduling keeps it in step with visible && enabled.
     */
    private boolean running = false;
    private boolean enabled = false;
    private boolean visible = false;

    public AutoSwitchView(Context context) {
        super(context);
    }

    public AutoSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPath(UrlBuilder path) {
        // Stores a child of the given builder, extended with a segment from a string resource,
        // rather than the builder itself.
        this.path = UrlBuilder.createChild(path, getResources().getString(R.string.m3));
    }

    public UrlBuilder getPath() {
        return path;
    }

    public void setDataSource(List<T> dataSource) {
        // Compared by reference, so passing the same list after changing its contents does not
        // rebind; call refreshItems for that.
        if (this.dataSource != dataSource) {
            this.dataSource = dataSource;
            refreshItems();
            showCurrentItem();
        }
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    public void setPagerVisibleOwner(PagerVisibilityOwner owner) {
        VisibilityTrackers.createTracker(owner).attachTo(this);
    }

    public void setOnAnalysisStateChangedListener(ValueListener<T> listener) {
        analysisListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The animator child is looked up only once inflation finishes, so the inflated layout
        // must contain that id.
        initViews();
    }

    private ValueListener<T> analysisListener;

    private void initViews() {
        animatorView = findViewById(R.id.aov);
    }

    /**
     * Binds the current item into the displayed child and the next item into the other child, so
     * the coming showNext reveals prepared content. With index 4 and three items, the displayed
     * child gets item 1 and the other child gets item 2. A null or empty list hides the whole
     * view.
     */
    public void refreshItems() {
        if (dataSource != null) {
            int size = dataSource.size();

            if (size > 0) {
                if (animatorView instanceof ViewAnimator) {
                    ViewAnimator vf = (ViewAnimator) animatorView;

                    try {
                        int displayedChild = vf.getDisplayedChild();
                        int childCount = vf.getChildCount();

                        if (childCount > 0) {
                            T item = dataSource.get(index % size);

                            View v = vf.getChildAt(displayedChild);
                            v.setOnClickListener(this);
                            v.setTag(item);
                            bindView(v, item);
                        }

                        if (childCount > 1) {
                            T item = dataSource.get((index + 1) % size);
                            // The other child is taken as 1 - displayedChild, which matches an
                            // animator alternating between children 0 and 1.
                            View v = vf.getChildAt(1 - displayedChild);
                            v.setOnClickListener(this);
                            v.setTag(item);
                            bindView(v, item);

                            // Made visible only after both children are bound; with a single child
                            // the view keeps its previous visibility.
                            setVisibility(VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without an animator there is no flip, so this single view just receives a
                    // bound item and the click listener.
                    View v = animatorView;
                    v.setOnClickListener(this);
                    try {
                        T item = dataSource.get((index + 1) % size);
                        v.setTag(item);
                        bindView(v, item);
                        setVisibility(VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    protected abstract void bindView(View view, T item);

    /**
     * Called from showCurrentItem: after a new list is set, after each switch, and when the view
     * becomes visible again.
     */
    protected abstract void onItemShown(int index, T item);

    protected abstract void onItemClicked(int index, T item);

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            @SuppressWarnings("unchecked")
            T item = (T) tag;

            // A null list falls back to size 1 so the modulo cannot divide by zero; the position
            // comes from index, while the item comes from the clicked view's tag.
            int size = dataSource != null ? dataSource.size() : 1;
            onItemClicked(index % size, item);

            if (analysisListener != null) {
                analysisListener.onClicked(item);
            }
        }
    }

    boolean hasMultipleItems() {
        return dataSource != null && dataSource.size() > 1;
    }

    public void start() {
        // With fewer than two items this does nothing, leaving any earlier enabled state as it
        // was.
        if (hasMultipleItems()) {
            enabled = true;
            updateScheduling();
        }
    }

    public void stop() {
        enabled = false;
        updateScheduling();
    }

    private void updateScheduling() {
        boolean shouldRun = visible && enabled;
        // Acts only when the wanted state differs from running, so repeated start or visibility
        // calls do not restart the three-second delay.
        if (shouldRun != running) {
            if (shouldRun) {
                // 取消之后再开始，避免重复添加 Runnable
                removeCallbacks(autoScrollTask);
                postDelayed(autoScrollTask, DELAY_MILLIS);
            } else {
                removeCallbacks(autoScrollTask);
            }
            running = shouldRun;
        }
    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        this.visible = visible;

        // Becoming visible reports the current item as shown again before switching may resume.
        if (visible) {
            showCurrentItem();
        }

        updateScheduling();
    }

    protected void showCurrentItem() {
        if (dataSource != null) {
            int size = dataSource.size();

            if (size > 0) {
                try {
                    // With index 7 and three items, position 1 is reported.
                    int realIndex = index % size;
                    T current = dataSource.get(realIndex);
                    onItemShown(realIndex, current);

                    if (analysisListener != null) {
                        analysisListener.onShown(current);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Ends the repeat chain when scheduling was switched off or fewer than two items
            // remain.
            if (running && hasMultipleItems()) {
                // Rebinding just before the flip makes the hidden child hold the item after index
                // and picks up any list change.
                refreshItems();
                animateNext();
                // 切换后 index 指向当前显示的条目
                index++;
                showCurrentItem();

                // Reposting itself keeps one switch every DELAY_MILLIS for as long as the checks
                // above pass.
                postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    private void animateNext() {
        if (animatorView instanceof ViewAnimator) {
            ((ViewAnimator) animatorView).showNext();
        }
    }
}
