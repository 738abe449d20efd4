/*
 * Binds the view with id ptr_lazy_list to PayMyOrderActivity's mOrderListView field and returns an
 * unbinder that later sets that field back to null. The unbinder keeps the target until its first
 * unbind call.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class PayMyOrderActivity$$ViewBinder<T extends PayMyOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.ptr_lazy_list, "field 'mOrderListView'");
    target.mOrderListView = finder.castView(view, com.evrodor.yeemiao.R.id.ptr_lazy_list, "field 'mOrderListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.PayMyOrderActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is cleared after the first unbind, so a second call throws here instead of
      // clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Clears the one field that bind set.
      target.mOrderListView = null;
    }
  }
}
