/*
 * Binds the hospital name and service phone TextViews of an AppointmentOtherPovFragment and sends
 * clicks on the phone view and the appointment_other view to the fragment's onClick. The unbinder
 * keeps both clickable views so that unbind can remove their listeners as well as null the
 * fragment's fields. bind must come first, and each unbinder clears its bindings only once.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class AppointmentOtherPovFragment$$ViewBinder<T extends AppointmentOtherPovFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'hospitalView'");
    target.hospitalView = finder.castView(view, R.id.hospital_name, "field 'hospitalView'");
    // One found view serves as both the phoneView field and a click target, so it is kept on the
    // unbinder before its listener is attached.
    view = finder.findRequiredView(source, R.id.service_phone_num, "field 'phoneView' and method 'onClick'");
    target.phoneView = finder.castView(view, R.id.service_phone_num, "field 'phoneView'");
    unbinder.servicePhoneNumView = view;
    // ButterKnife's DebouncingOnClickListener filters rapid repeat taps before forwarding to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // appointment_other has no field on the fragment; only its view is kept so the listener can be
    // removed later.
    view = finder.findRequiredView(source, R.id.appointment_other, "method 'onClick'");
    unbinder.appointmentOtherView = view;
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

  protected static class InnerUnbinder<T extends AppointmentOtherPovFragment> implements Unbinder {
    private T target;

    View servicePhoneNumView;

    View appointmentOtherView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.hospitalView = null;
      // The anonymous listeners capture target, so detaching them stops the views from holding the
      // fragment after unbind.
      servicePhoneNumView.setOnClickListener(null);
      target.phoneView = null;
      appointmentOtherView.setOnClickListener(null);
    }
  }
}
