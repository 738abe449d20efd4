/*
 * Binds the two views of DoctorListActivity's layout to its fields and clears them again. bind
 * looks up each required id in source, casts the view to the field's type and returns an unbinder
 * that holds the target. That unbinder's unbind nulls the same two fields.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class DoctorListActivity$$ViewBinder<T extends DoctorListActivity>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // missing either view stops binding here.
    view = finder.findRequiredView(source, R.id.ptr_listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.ptr_listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DoctorListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is dropped after the first unbind, so a second call throws instead of touching
      // a released activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.button = null;
    }
  }
}
