/*
 * Binds the pay-order activity's seven view fields by finding each required view by resource id in
 * the source and casting it to the field's type. It then returns an unbinder that holds the
 * activity and later clears those same seven fields. That unbinder can be used once: it drops its
 * reference after clearing, so a second unbind call throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;

public class PJPayOrderActivity$$ViewBinder<T extends PJPayOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each field uses a lookup-then-cast pair. The quoted field name is the text that describes
    // the view if either step fails.
    view = finder.findRequiredView(source, R.id.baby_name, "field 'mChildName'");
    target.mChildName = finder.castView(view, R.id.baby_name, "field 'mChildName'");
    view = finder.findRequiredView(source, R.id.ll_vaccinum_container, "field 'mVaccineContainer'");
    target.mVaccineContainer = finder.castView(view, R.id.ll_vaccinum_container, "field 'mVaccineContainer'");
    view = finder.findRequiredView(source, R.id.order_money, "field 'mVaccineMoney'");
    target.mVaccineMoney = finder.castView(view, R.id.order_money, "field 'mVaccineMoney'");
    view = finder.findRequiredView(source, R.id.alipay_check_box, "field 'mRadio'");
    target.mRadio = finder.castView(view, R.id.alipay_check_box, "field 'mRadio'");
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    view = finder.findRequiredView(source, R.id.view_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.view_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    return unbinder;
  }

  /**
   * This factory is overridable, so a subclass can return an unbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PJPayOrderActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so any repeat call fails here instead of clearing
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This nulls exactly the fields that bind assigned, so the activity holds no view references
     * afterwards.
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
