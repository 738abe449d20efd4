/*
 * Base for the inoculation page's list sections. Each subclass supplies a layout, and
 * inflateContent builds it in a fixed order: layout params, inflation, initViews, then refresh.
 * bindParent links the section to a pager owner and a list for visibility tracking. That tracking
 * then calls onPagerViewVisibleChanged, which records the state and dispatches onShow or onHide.
 * The child is held only as an id and is looked up from the current user on each getChild call.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.PagerVisibleListener;

public abstract class BaseInoculationView extends FrameLayout implements PagerVisibleListener {
    protected PagerVisibilityOwner parentView;
    protected RecyclerView recyclerView;
    protected boolean visible;
    protected long childId;

    public BaseInoculationView(Context context, long childId) {
        super(context);
        this.childId = childId;
    }

    public void bindParent(PagerVisibilityOwner pagerVisibilityTarget, RecyclerView recyclerView) {
        this.parentView = pagerVisibilityTarget;
        this.recyclerView = recyclerView;
        if (this.parentView != null) {
            // Attaches this view to a tracker built for this parent and list; it runs only when a
            // parent is given.
            VisibilityTrackers.createRecyclerTracker(this.parentView, this.recyclerView).attachTo(this);
        }
    }

    protected Child getChild() {
        return AccountManager.getInstance().getUser().getChild(childId);
    }

    void inflateContent() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the section fills the list's width and
        // takes the height of its content.
        setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        inflate(getContext(), getContentViewLayout(), this);
        initViews();
        refresh();
    }

    @Override
    public boolean isAttachedToWindow() {
        // View.isAttachedToWindow is public from API 19; older releases fall back to ViewCompat.
        if (Build.VERSION.SDK_INT >= 19) {
            return super.isAttachedToWindow();
        }
        return ViewCompat.isAttachedToWindow(this);
    }

    void setChildId(long childId) {
        // onShow runs again only when the id really changes while the section is visible; refresh
        // runs on every call, even when the id is the same.
        if (this.childId != childId) {
            this.childId = childId;
            if (visible) {
                onShow();
            }
        }
        refresh();
    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            onShow();
        } else {
            onHide();
        }
    }

    protected void onShow() {

    }

    void initViews() {

    }

    public void refresh() {
    }

    protected void onHide() {

    }

    public void onRefresh() {

    }

    protected abstract int getContentViewLayout();
}
