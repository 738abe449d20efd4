/*
 * Connects a HospitalViewHolder's four fields (nameView, addrView, setBtn and dateView) to views
 * found by id in a source view. It returns an InnerUnbinder that keeps the holder until unbind
 * nulls those same four fields. Each id is looked up as a required view and cast to its field's
 * type, so the row layout must contain hospital_name, address, set_btn and date.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class HospitalListAdapter$HospitalViewHolder$$ViewBinder<T extends HospitalListAdapter.HospitalViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.hospital_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.address, "field 'addrView'");
    target.addrView = finder.castView(view, R.id.address, "field 'addrView'");
    view = finder.findRequiredView(source, R.id.set_btn, "field 'setBtn'");
    target.setBtn = finder.castView(view, R.id.set_btn, "field 'setBtn'");
    view = finder.findRequiredView(source, R.id.date, "field 'dateView'");
    target.dateView = finder.castView(view, R.id.date, "field 'dateView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HospitalListAdapter.HospitalViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Clearing the target after the first unbind makes any later call throw, so each unbinder
      // can be used only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields set in bind, so a field added to one method must be added to the
     * other.
     */
    protected void unbind(T target) {
      target.nameView = null;
      target.addrView = null;
      target.setBtn = null;
      target.dateView = null;
    }
  }
}
