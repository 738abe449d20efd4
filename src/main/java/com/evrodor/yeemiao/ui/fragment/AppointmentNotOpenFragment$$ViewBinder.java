/*
 * Binds the hospital_name TextView into an AppointmentNotOpenFragment's hospitalView field and
 * returns an Unbinder that later nulls that field. The Unbinder holds the fragment only until its
 * first unbind call.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class AppointmentNotOpenFragment$$ViewBinder<T extends AppointmentNotOpenFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the source has no hospital_name view; the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'hospitalView'");
    target.hospitalView = finder.castView(view, R.id.hospital_name, "field 'hospitalView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AppointmentNotOpenFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is cleared after the first unbind, so a second call throws instead of touching the
      // fragment again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.hospitalView = null;
    }
  }
}
