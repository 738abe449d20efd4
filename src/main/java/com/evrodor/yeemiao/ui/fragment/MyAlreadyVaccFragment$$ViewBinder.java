/*
 * Binds a MyAlreadyVaccFragment's loading view and slide-expandable list to its fields by id,
 * casting each to the field's type. bind throws if either id is missing from the layout. The
 * returned unbinder nulls both fields and keeps the fragment only until unbind runs.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.SlideExpandableListView;

public class MyAlreadyVaccFragment$$ViewBinder<T extends com.evrodor.yeemiao.ui.fragment.MyAlreadyVaccFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.load_view, "field 'loadView'");
    target.loadView = finder.castView(view, R.id.load_view, "field 'loadView'");
    view = finder.findRequiredView(source, R.id.slideListView, "field 'mSlideListView'");
    target.mSlideListView = finder.castView(view, R.id.slideListView, "field 'mSlideListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.fragment.MyAlreadyVaccFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, since the first call clears target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the fragment's fields are nulled; the views themselves keep their state.
     */
    protected void unbind(T target) {
      target.loadView = null;
      target.mSlideListView = null;

    }
  }
}
