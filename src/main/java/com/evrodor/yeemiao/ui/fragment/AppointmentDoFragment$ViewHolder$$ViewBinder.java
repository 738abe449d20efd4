/*
 * Fills the four fields of the fragment's grid-item ViewHolder from one item view. Each view is
 * looked up by id through the Finder and, except for the plain View field, cast to the field's
 * type. No click listeners are attached, so the returned unbinder only nulls the fields. Calling
 * unbind a second time throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class AppointmentDoFragment$ViewHolder$$ViewBinder<T extends com.evrodor.yeemiao.ui.fragment.AppointmentDoFragment.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.remainder, "field 'remainder'");
    target.remainder = finder.castView(view, R.id.remainder, "field 'remainder'");
    view = finder.findRequiredView(source, R.id.selected_tag, "field 'tag'");
    target.tag = finder.castView(view, R.id.selected_tag, "field 'tag'");
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    // contentLayout is declared as View, so the found view is assigned without a cast.
    target.contentLayout = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.fragment.AppointmentDoFragment.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind already ran, so a repeated call fails instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.time = null;
      target.remainder = null;
      target.tag = null;
      target.contentLayout = null;
    }
  }
}
