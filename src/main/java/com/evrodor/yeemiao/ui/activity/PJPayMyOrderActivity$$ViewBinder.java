/*
 * Binds the pull-to-refresh list in the my-orders layout to the mOrderListView field of
 * PJPayMyOrderActivity. The returned unbinder nulls that field and throws if it is used a second
 * time.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.list.PtrLazyListView;

public class PJPayMyOrderActivity$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.PJPayMyOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the layout has no list with this id, and the string names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'mOrderListView'");
    target.mOrderListView = finder.castView(view, R.id.ptr_lazy_list, "field 'mOrderListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.PJPayMyOrderActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after unbinding, which makes a repeated call an error.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mOrderListView = null;
    }
  }
}
