/*
 * Binds the fragment's list view and empty view by looking up R.id.list and R.id.empty_view in the
 * source and casting them into its fields. bind returns an unbinder that later sets both fields
 * back to null.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.EmptyView;

public class VaccMimeticFragment$$ViewBinder<T extends com.evrodor.yeemiao.ui.fragment.VaccMimeticFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error that names the field if the layout has no view with
    // this id. The view is found first and then cast, so the description string identifies the
    // field in either failure.
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    return unbinder;
  }

  /**
   * Protected, so a subclass of this binder can return an unbinder that also clears fields it
   * added.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.fragment.VaccMimeticFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call fails instead of silently doing nothing, because the target was
      // cleared on the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.emptyView = null;
    }
  }
}
