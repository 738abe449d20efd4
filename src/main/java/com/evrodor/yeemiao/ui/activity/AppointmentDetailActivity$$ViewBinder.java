/*
 * Looks up the eight views of the appointment detail layout and stores them in the activity's
 * fields. No listeners are attached, so the unbinder only has to null those fields. The content
 * view is kept as a plain View without a cast, and every other view is cast to its field's type.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.common.widget.RoundRectTextView;

public class AppointmentDetailActivity$$ViewBinder<T extends AppointmentDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Only the target is given to the unbinder, because nothing attached here needs to be removed
    // later.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
    view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
    // The field is declared as View, so the found view is stored without castView.
    target.contentView = view;
    view = finder.findRequiredView(source, R.id.baby_name, "field 'babyNameView'");
    target.babyNameView = finder.castView(view, R.id.baby_name, "field 'babyNameView'");
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'hospitalNameView'");
    target.hospitalNameView = finder.castView(view, R.id.hospital_name, "field 'hospitalNameView'");
    view = finder.findRequiredView(source, R.id.appointment_time, "field 'appointmentTimeView'");
    target.appointmentTimeView = finder.castView(view, R.id.appointment_time, "field 'appointmentTimeView'");
    view = finder.findRequiredView(source, R.id.appointment_num, "field 'appointmentNumView'");
    target.appointmentNumView = finder.castView(view, R.id.appointment_num, "field 'appointmentNumView'");
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'button'");
    target.button = finder.castView(view, R.id.ok_btn, "field 'button'");
    view = finder.findRequiredView(source, R.id.appointment_notice, "field 'appointmentNotice'");
    target.appointmentNotice = finder.castView(view, R.id.appointment_notice, "field 'appointmentNotice'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AppointmentDetailActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding a second time throws, because the first call nulls the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields set in bind so the activity no longer holds the views.
     */
    protected void unbind(T target) {
      target.tip = null;
      target.contentView = null;
      target.babyNameView = null;
      target.hospitalNameView = null;
      target.appointmentTimeView = null;
      target.appointmentNumView = null;
      target.button = null;
      target.appointmentNotice = null;
    }
  }
}
