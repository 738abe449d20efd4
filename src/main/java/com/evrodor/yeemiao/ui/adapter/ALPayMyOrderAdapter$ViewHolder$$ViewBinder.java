/*
 * Binds the six row views of an ALPayMyOrderAdapter.ViewHolder from a source view, and later
 * clears them. bind looks up each required view by resource id and casts it into the matching
 * holder field. It then returns the InnerUnbinder made by createUnbinder. Calling unbind on that
 * object nulls the same six fields, and a second call throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.common.widget.RoundRectTextView;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ALPayMyOrderAdapter$ViewHolder$$ViewBinder<T extends ALPayMyOrderAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each findRequiredView/castView pair fills one field. The quoted label goes to the finder so
    // that an error can name the field whose view was missing or of the wrong type.
    view = finder.findRequiredView(source, R.id.tv_my_orderNumber, "field 'mOrderNumber'");
    target.mOrderNumber = finder.castView(view, R.id.tv_my_orderNumber, "field 'mOrderNumber'");
    view = finder.findRequiredView(source, R.id.tv_order_state, "field 'mState'");
    target.mState = finder.castView(view, R.id.tv_order_state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    target.mVaccineContainer = finder.castView(view, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    view = finder.findRequiredView(source, R.id.tv_my_order_childName, "field 'mChildName'");
    target.mChildName = finder.castView(view, R.id.tv_my_order_childName, "field 'mChildName'");
    view = finder.findRequiredView(source, R.id.tv_my_order_money, "field 'mMoney'");
    target.mMoney = finder.castView(view, R.id.tv_my_order_money, "field 'mMoney'");
    view = finder.findRequiredView(source, R.id.rt_order_pay, "field 'mPayButton'");
    target.mPayButton = finder.castView(view, R.id.rt_order_pay, "field 'mPayButton'");
    return unbinder;
  }

  /**
   * This is an overridable hook: a binder for a subclass of the holder can return an unbinder that
   * also clears that subclass's fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ALPayMyOrderAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so this guard fires on any repeated call and the
      // bindings are cleared at most once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This must clear exactly the fields that bind sets; when a field is added to one list, add it
     * to the other.
     */
    protected void unbind(T target) {
      target.mOrderNumber = null;
      target.mState = null;
      target.mVaccineContainer = null;
      target.mChildName = null;
      target.mMoney = null;
      target.mPayButton = null;
    }
  }
}
