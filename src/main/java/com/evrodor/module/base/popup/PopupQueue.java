/*
 * Shows queued popups one at a time in the activity's content frame. Each popup gets this queue as
 * a listener before showing; onPopupShow records it as current, and onPopupDismiss unregisters,
 * clears current and shows the next. The activity from the latest enqueue call is used for every
 * later popup.
 */
package com.evrodor.module.base.popup;

import com.evrodor.module.base.ui.BaseActivity;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PopupQueue implements PopupListener {

    private ConcurrentLinkedQueue<BasePopup> queue = new ConcurrentLinkedQueue<>();
    private BasePopup current;
    private BaseActivity activity;

    public void enqueue(BaseActivity activity, BasePopup popup) {
        this.activity = activity;
        queue.add(popup);
        showNext();
    }

    public void enqueueAll(BaseActivity activity, List<BasePopup> popups) {
        this.activity = activity;
        queue.addAll(popups);
        showNext();
    }

    /**
     * current is set by the onPopupShow callback during show, not here, so a second call before
     * that callback could start another popup.
     */
    private void showNext() {
        if (current == null && !queue.isEmpty()) {
            BasePopup next = queue.poll();
            if (activity != null) {
                next.addListener(this);
                next.show(activity.getContentFrame());
            }
        }
    }

    @Override
    public void onPopupShow(BasePopup popup) {
        current = popup;
    }

    @Override
    public void onPopupDismiss(BasePopup popup) {
        // Removing this queue lets the same popup be enqueued again without duplicate listener
        // registrations.
        popup.removeListener(this);
        current = null;
        showNext();
    }
}
