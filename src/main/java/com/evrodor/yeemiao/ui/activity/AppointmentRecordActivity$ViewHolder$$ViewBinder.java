/*
 * Wires one appointment row by finding its number, status, child-name and time text views in the
 * row view and assigning them to a ViewHolder, which the adapter stores as the row's tag. A
 * missing id fails at bind time with the field name in the message. The returned unbinder nulls
 * the four fields once, and a second call throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class AppointmentRecordActivity$ViewHolder$$ViewBinder<T extends AppointmentRecordActivity.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.appointment_number, "field 'appointmentNumber'");
    target.appointmentNumber = (TextView) finder.castView(view, R.id.appointment_number, "field 'appointmentNumber'");
    view = finder.findRequiredView(source, R.id.inoculate_statue, "field 'statue'");
    target.statue = (TextView) finder.castView(view, R.id.inoculate_statue, "field 'statue'");
    view = finder.findRequiredView(source, R.id.baby_name, "field 'babyName'");
    target.babyName = (TextView) finder.castView(view, R.id.baby_name, "field 'babyName'");
    view = finder.findRequiredView(source, R.id.appointment_time, "field 'appointmentTime'");
    target.appointmentTime = (TextView) finder.castView(view, R.id.appointment_time, "field 'appointmentTime'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AppointmentRecordActivity.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // This guards against a double unbind: target becomes null after the first call, so later
      // calls throw rather than silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the references so the holder no longer keeps the row's views.
     */
    protected void unbind(T target) {
      target.appointmentNumber = null;
      target.statue = null;
      target.babyName = null;
      target.appointmentTime = null;
    }
  }
}
