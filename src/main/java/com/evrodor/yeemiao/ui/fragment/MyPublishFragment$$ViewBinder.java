/*
 * Binds and releases MyPublishFragment's list view field. bind looks up the ptr_lazy_list view in
 * the source, casts it into mListView, and returns an unbinder that later sets the field back to
 * null.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class MyPublishFragment$$ViewBinder<T extends MyPublishFragment>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The lookup is required, so a layout without this id fails here with the field
        // description in the message rather than leaving mListView null.
        view = finder.findRequiredView(source, R.id.ptr_lazy_list,
                "field 'mListView'");
        target.mListView = finder.castView(view, R.id.ptr_lazy_list,
                "field 'mListView'"
        );
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends MyPublishFragment>
            implements Unbinder {

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // target doubles as the bound flag, so a second unbind throws instead of running
            // again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clears the one field bind set.
         */
        protected void unbind(T target) {
            target.mListView = null;
        }
    }
}
