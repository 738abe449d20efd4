/*
 * Binds the fragment's views from a layout source to its fields and sends clicks on three views to
 * the fragment's onClick. bind looks up each view by id through the Finder and casts it to the
 * field's type. Each click target gets a DebouncingOnClickListener that forwards to
 * target.onClick. The returned unbinder keeps its own references to the three click views so it
 * can detach their listeners after the fragment's fields are nulled. The unbinder can be used
 * once; a second unbind throws because its target has already been cleared.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class AppointmentDoFragment$$ViewBinder<T extends com.evrodor.yeemiao.ui.fragment.AppointmentDoFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'timePager'");
    target.timePager = finder.castView(view, R.id.view_pager, "field 'timePager'");
    view = finder.findRequiredView(source, R.id.time_progress_bar, "field 'timeProgressBar'");
    target.timeProgressBar = finder.castView(view, R.id.time_progress_bar, "field 'timeProgressBar'");
    view = finder.findRequiredView(source, R.id.date_picker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.date_picker, "field 'datePicker'");
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'hospitalView'");
    target.hospitalView = finder.castView(view, R.id.hospital_name, "field 'hospitalView'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'pageIndicator'");
    target.pageIndicator = finder.castView(view, R.id.pager_indicator, "field 'pageIndicator'");
    // The description names both the field and the click method because this one view fills a
    // field and also forwards clicks.
    view = finder.findRequiredView(source, R.id.select_hospital_btn, "field 'selectHospitalButton' and method 'onClick'");
    // No cast is needed because the field is declared as a plain View.
    target.selectHospitalButton = view;
    // The unbinder keeps this reference so the listener can still be removed after
    // target.selectHospitalButton is nulled.
    unbinder.selectHospitalBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The appointment button has no field on the fragment, so the unbinder's reference is the only
    // one kept for later cleanup.
    view = finder.findRequiredView(source, R.id.appointment_btn, "method 'onClick'");
    unbinder.appointmentBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.vaccine_layout, "method 'onClick'");
    unbinder.vaccineLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.fragment.AppointmentDoFragment> implements Unbinder {
    private T target;

    View selectHospitalBtn;

    View appointmentBtn;

    View vaccineLayout;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the already-unbound flag: it is set to null only after the first unbind
      // finishes.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.timePager = null;
      target.timeProgressBar = null;
      target.datePicker = null;
      target.hospitalView = null;
      target.pageIndicator = null;
      // The listener is removed through the unbinder's own reference, which stays valid whatever
      // the fragment's field holds.
      selectHospitalBtn.setOnClickListener(null);
      target.selectHospitalButton = null;
      appointmentBtn.setOnClickListener(null);
      vaccineLayout.setOnClickListener(null);
    }
  }
}
