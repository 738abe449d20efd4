/*
 * Connects a HistoryViewHolder's two fields to views found by id in a source view and returns an
 * unbinder that later clears them. The hospital_name and set_btn views are required, so a layout
 * missing either id fails the lookup instead of leaving a field null.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class HospitalListAdapter$HistoryViewHolder$$ViewBinder<T extends HospitalListAdapter.HistoryViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.hospital_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.set_btn, "field 'setBtn'");
    target.setBtn = finder.castView(view, R.id.set_btn, "field 'setBtn'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HospitalListAdapter.HistoryViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call finds the target already null and throws, so each unbinder can clear its
      // holder only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.nameView = null;
      target.setBtn = null;
    }
  }
}
