/*
 * List item that hosts one InoculationPanel per child and animates between panels when the child
 * changes. showChild adds the first panel directly. For a new id, it keeps the old panel as
 * outgoing, adds a new panel, and starts a 250 ms ValueAnimator. The animator's value, progress,
 * drives both the measured height, which moves from the old height toward the new one, and a
 * horizontal slide in onLayout. When the animation ends, PanelRemover posts removal of the
 * outgoing panel. Ids come from AccountManager on bind and attach and from the fragment's change
 * events, and a null id maps to -1.
 */
package com.evrodor.module.home.ui.inoculation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.widget.item.HolderContract;

/**
 * Description: 接种切换器
 */
public class InoculationSwitcher extends ViewGroup implements ValueAnimator.AnimatorUpdateListener, HolderContract<RangeKey>, InoculationFragment.ChildChangeListener {

    /**
     * The panel sliding out during a switch. It stays a child view until PanelRemover removes it.
     */
    private InoculationPanel outgoingPanel;
    private int previousHeight;
    private InoculationPanel currentPanel;
    private int targetHeight;
    /**
     * -1 before any panel exists and whenever the requested id was null.
     */
    private long childId = -1;

    private ValueAnimator heightAnimator;
    /**
     * Animation fraction. At 1 the new panel is fully in place and the height equals targetHeight.
     */
    private float progress = 1;

    private RecyclerView recyclerView;
    private InoculationFragment adapter;

    public InoculationSwitcher(Context context, InoculationFragment adapter, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public void init() {

    }

    @Override
    public void bind(int position, RangeKey baseViewType) {
        // The RangeKey is not used, and the id always comes from AccountManager.
        showChild(AccountManager.getInstance().getUser().getCurrentChildId());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, because onDetachedFromWindow removes it.
        adapter.addListener((InoculationFragment.ChildChangeListener) this);
        showChild(AccountManager.getInstance().getUser().getCurrentChildId());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        adapter.removeListener(this);
    }

    @Override
    public void onChildChanged(Long childId) {
        Long currentId = AccountManager.getInstance().getUser().getCurrentChildId();
        // Acts only if there is no current child or the event's id is the current one. For
        // example, with current child 7, an event for 9 is ignored.
        if (currentId == null || currentId.equals(childId)) {
            showChild(childId);
        }
    }

    private void showChild(Long childId) {
        if (childId == null) {
            childId = -1L;
        }
        if (currentPanel == null) {
            currentPanel = new InoculationPanel(getContext(), adapter, recyclerView);
            addView(currentPanel);
            currentPanel.setChildId(childId);
        } else if (this.childId != childId) {
            // cancel() also delivers onAnimationEnd, so the previous PanelRemover still posts
            // removal of the earlier outgoing panel before the listeners are replaced below.
            if (heightAnimator != null && heightAnimator.isRunning()) {
                heightAnimator.cancel();
            }
            outgoingPanel = currentPanel;
            previousHeight = currentPanel.getMeasuredHeight();

            currentPanel = new InoculationPanel(getContext(), adapter, recyclerView);
            addView(currentPanel);
            currentPanel.setChildId(childId);
            // The new panel has not had a measure pass yet. onMeasure replaces targetHeight with
            // its real height.
            targetHeight = currentPanel.getMeasuredHeight();

            if (heightAnimator == null) {
                heightAnimator = ValueAnimator.ofFloat(1);
                heightAnimator.addUpdateListener(this);
                heightAnimator.setDuration(250);
            }

            // After this, only the remover for this switch stays attached. removeAllListeners
            // leaves update listeners in place, so onAnimationUpdate keeps firing.
            heightAnimator.removeAllListeners();
            heightAnimator.addListener(new PanelRemover(outgoingPanel));
            heightAnimator.setFloatValues(1);
            heightAnimator.start();
        } else {
            currentPanel.setChildId(childId);
        }
        this.childId = childId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (outgoingPanel != null) {
            // A height spec of 0 is UNSPECIFIED, so each panel is measured at its natural height.
            measureChild(outgoingPanel, widthMeasureSpec, 0);
            int outgoingHeight = outgoingPanel.getMeasuredHeight();
            if (previousHeight != outgoingHeight) {
                previousHeight = outgoingHeight;
            }
        }
        if (currentPanel != null) {
            measureChild(currentPanel, widthMeasureSpec, 0);
            int currentHeight = currentPanel.getMeasuredHeight();
            if (targetHeight != currentHeight) {
                targetHeight = currentHeight;
            }

        }
        // Previous 400, target 600 and progress 0.5 give a change of 100 and a height of 500. At
        // progress 1 the height is 600.
        int change = (int) (Math.abs(previousHeight - targetHeight) * progress);
        int resultHeight;
        if (previousHeight > targetHeight) {
            resultHeight = previousHeight - change;
        } else {
            resultHeight = previousHeight + change;
        }
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l;
        // With a width of 1080 and progress 0.25, change is 270. The new panel's left edge is 810
        // and the old panel's left edge is -270. At progress 1 the new panel sits at 0 and the old
        // one is fully off to the left.
        int change = (int) (right * progress);
        if (currentPanel != null) {
            int currentLeft = right - change;
            currentPanel.layout(currentLeft, 0, currentLeft + right, currentPanel.getMeasuredHeight());
        }
        if (outgoingPanel != null) {
            int outgoingLeft = -change;
            outgoingPanel.layout(outgoingLeft, 0, outgoingLeft + right, outgoingPanel.getMeasuredHeight());
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        progress = value;
        // Each frame re-runs onMeasure and onLayout with the new progress.
        requestLayout();
    }

    /**
     * Holds one outgoing panel. When the animation ends, it posts the panel's removal to the
     * panel's queue instead of removing it inside the animator callback.
     */
    private static class PanelRemover implements Animator.AnimatorListener, Runnable {

        private InoculationPanel panel;

        PanelRemover(InoculationPanel panel) {
            this.panel = panel;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (panel != null) {
                panel.post(this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void run() {
            if (panel != null) {
                ViewParent parent = panel.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(panel);
                    // The removed panel stops its marquee through dispatchPageShow.
                    panel.dispatchPageShow();
                }
            }
            // The reference is cleared, so a second run does nothing.
            panel = null;
        }
    }
}
