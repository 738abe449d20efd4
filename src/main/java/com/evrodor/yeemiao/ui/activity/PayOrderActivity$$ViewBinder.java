/*
 * Binds seven required views of PayOrderActivity by resource id to its fields, and returns an
 * unbinder that clears the same seven fields. The fields are child name, vaccine container,
 * amount, payment radio, submit button, content container and empty view. Each lookup goes through
 * findRequiredView, so a layout missing any of these ids fails during bind rather than leaving a
 * field null. castView returns the view as each field's declared type.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class PayOrderActivity$$ViewBinder<T extends PayOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and returned only after all seven fields are set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.baby_name, "field 'mChildName'");
    target.mChildName = finder.castView(view, com.evrodor.yeemiao.R.id.baby_name, "field 'mChildName'");
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.ll_vaccinum_container, "field 'mVaccineContainer'");
    target.mVaccineContainer = finder.castView(view, com.evrodor.yeemiao.R.id.ll_vaccinum_container, "field 'mVaccineContainer'");
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.order_money, "field 'mVaccineMoney'");
    target.mVaccineMoney = finder.castView(view, com.evrodor.yeemiao.R.id.order_money, "field 'mVaccineMoney'");
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.alipay_check_box, "field 'mRadio'");
    target.mRadio = finder.castView(view, com.evrodor.yeemiao.R.id.alipay_check_box, "field 'mRadio'");
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.submit, "field 'mSubmit'");
    target.mSubmit = finder.castView(view, com.evrodor.yeemiao.R.id.submit, "field 'mSubmit'");
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.view_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, com.evrodor.yeemiao.R.id.view_container, "field 'mContainer'");
    view = finder.findRequiredView(source, com.evrodor.yeemiao.R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, com.evrodor.yeemiao.R.id.empty_view, "field 'mEmptyView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.PayOrderActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding works once: target is nulled after the fields are cleared, so a repeated call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields bind assigns, so a field added to bind needs a matching line here.
     */
    protected void unbind(T target) {
      target.mChildName = null;
      target.mVaccineContainer = null;
      target.mVaccineMoney = null;
      target.mRadio = null;
      target.mSubmit = null;
      target.mContainer = null;
      target.mEmptyView = null;
    }
  }
}
