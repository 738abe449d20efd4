/*
 * Looks up the record screen's list view and empty view in the given source and writes them into
 * the target activity's fields. The returned unbinder later clears those same two fields.
 * findRequiredView fails with a message naming the field when an id is absent, and unbind works
 * only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;

public class AppointmentRecordActivity$$ViewBinder<T extends AppointmentRecordActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.appointment_list, "field 'appointmentListView'");
    target.appointmentListView = (ListView) finder.castView(view, R.id.appointment_list, "field 'appointmentListView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (EmptyView) finder.castView(view, R.id.empty_view, "field 'emptyView'");
    return unbinder;
  }

  /**
   * This is an overridable hook, so a subclass can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AppointmentRecordActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first unbind sets target to null, so any second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.appointmentListView = null;
      target.emptyView = null;
    }
  }
}
