/*
 * Binds three views of MakeAppointmentActivity from a source view and routes clicks on the
 * other-hospital tip to the activity's onClick. The returned unbinder keeps its own reference to
 * that clickable view. Its unbind removes the click listener and nulls the activity's fields, and
 * it may run only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;

/**
 * Class file for MakeAppointmentActivity.
 */
public class MakeAppointmentActivity$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.MakeAppointmentActivity> implements ViewBinder<T> {
@Override
public Unbinder bind(Finder finder, T target, Object source) {
  InnerUnbinder<T> unbinder = createUnbinder(target);
  View view;
  view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
  target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
  view = finder.findRequiredView(source, R.id.empty_view_layout, "field 'emptyViewLayout'");
  target.emptyViewLayout = view;
  view = finder.findRequiredView(source, R.id.select_other_pov, "field 'selectOtherHospitalTips' and method 'onClick'");
  target.selectOtherHospitalTips = finder.castView(view, R.id.select_other_pov, "field 'selectOtherHospitalTips'");
  // The unbinder holds its own reference to this view, so unbind can detach the listener without
  // relying on the activity's field.
  unbinder.selectOtherPovView = view;
  // DebouncingOnClickListener drops a click that arrives before it has re-enabled itself after the
  // previous one, so a quick double tap calls onClick once.
  view.setOnClickListener(new DebouncingOnClickListener() {
    @Override
    public void doClick(View view) {
      target.onClick(view);
    }
  });
  return unbinder;
  }

protected InnerUnbinder<T> createUnbinder(T target) {
  return new InnerUnbinder<T>(target);
}

protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.MakeAppointmentActivity> implements Unbinder {
  private T target;

  View selectOtherPovView;

  protected InnerUnbinder(T target) {
    this.target = target;
  }

  @Override public final void unbind() {
    // target becomes null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    unbind(target);
    target = null;
  }

  protected void unbind(T target) {
    target.emptyView = null;
    target.emptyViewLayout = null;
    // Removing the listener also drops the anonymous listener's reference to the activity.
    selectOtherPovView.setOnClickListener(null);
    target.selectOtherHospitalTips = null;
  }
}
}
