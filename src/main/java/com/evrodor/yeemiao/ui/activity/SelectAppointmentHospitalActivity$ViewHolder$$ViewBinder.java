/*
 * Fills a hospital row's ViewHolder with the row container, the name, address and service-time
 * texts, and the select button, each found by id through the finder, which fails on a missing or
 * mistyped view. The returned unbinder nulls those five fields once and throws if it is called
 * again.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class SelectAppointmentHospitalActivity$ViewHolder$$ViewBinder<T extends SelectAppointmentHospitalActivity.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    // The row container is declared as a plain View, so it is assigned without a cast.
    target.content = view;
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.hospital_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.hospital_address, "field 'address'");
    target.address = (TextView) finder.castView(view, R.id.hospital_address, "field 'address'");
    view = finder.findRequiredView(source, R.id.service_time, "field 'serviceTime'");
    target.serviceTime = (TextView) finder.castView(view, R.id.service_time, "field 'serviceTime'");
    view = finder.findRequiredView(source, R.id.select_button, "field 'button'");
    // The select button must be a RoundRectTextView, because the activity's adapter sets its
    // rectangle colour.
    target.button = (RoundRectTextView) finder.castView(view, R.id.select_button, "field 'button'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * This unbinder holds only the target, because no listeners are bound here and nothing else
   * needs releasing.
   */
  protected static class InnerUnbinder<T extends SelectAppointmentHospitalActivity.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target becomes null after the first unbind, so a second call throws instead of clearing
      // the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.content = null;
      target.name = null;
      target.address = null;
      target.serviceTime = null;
      target.button = null;
    }
  }
}
