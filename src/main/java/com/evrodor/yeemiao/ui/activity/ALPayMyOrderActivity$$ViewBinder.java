/*
 * Binds the order list view of ALPayMyOrderActivity into its mOrderListView field by id. It
 * returns an InnerUnbinder that nulls that field when unbind is called.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class ALPayMyOrderActivity$$ViewBinder<T extends ALPayMyOrderActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'mOrderListView'");
        target.mOrderListView = finder.castView(view, R.id.ptr_lazy_list, "field 'mOrderListView'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ALPayMyOrderActivity> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbinding twice throws, because the first call clears target. No listeners are
            // attached here, so only the field needs resetting.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mOrderListView = null;
        }
    }
}
