/*
 * Binds the five views of ALPayOrderActivity's pay screen by resource id and later clears them.
 * bind looks up each id as a required view, casts it to the field's type and assigns it to the
 * target, then returns an unbinder that holds the target. That unbinder's unbind nulls the same
 * five fields, and it can run only once. Each lookup is labelled with the field it fills.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.common.widget.RoundRectTextView;

public class ALPayOrderActivity$$ViewBinder<T extends ALPayOrderActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder comes from an overridable factory, so a subclass can supply its own
    // InnerUnbinder before any view is looked up.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_pay_name, "field 'mName'");
    target.mName = (TextView) finder.castView(view, R.id.tv_pay_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    target.mVaccineContainer = (ALPayVaccineLinearLayout) finder.castView(view, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    view = finder.findRequiredView(source, R.id.tv_pay_money, "field 'mMoney'");
    target.mMoney = (TextView) finder.castView(view, R.id.tv_pay_money, "field 'mMoney'");
    view = finder.findRequiredView(source, R.id.rt_pay_payButton, "field 'mPayButton'");
    target.mPayButton = (RoundRectTextView) finder.castView(view, R.id.rt_pay_payButton, "field 'mPayButton'");
    view = finder.findRequiredView(source, R.id.rb_radioButton, "field 'mRadioButton'");
    target.mRadioButton = (RadioButton) finder.castView(view, R.id.rb_radioButton, "field 'mRadioButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound activity until the first unbind. After that it holds null, which marks the
   * bindings as released.
   */
  protected static class InnerUnbinder<T extends ALPayOrderActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind fails loudly instead of doing nothing, because target is nulled after the
      // first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the fields that bind assigns, so a binding added to bind needs its matching
     * line here.
     */
    protected void unbind(T target) {
      target.mName = null;
      target.mVaccineContainer = null;
      target.mMoney = null;
      target.mPayButton = null;
      target.mRadioButton = null;
    }
  }
}
