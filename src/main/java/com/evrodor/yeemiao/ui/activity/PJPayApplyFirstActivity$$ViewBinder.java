/*
 * Binds five views from the quick-payment layout to fields of PJPayApplyFirstActivity, and routes
 * clicks on the protocol text and on the payment button to the activity's click method through
 * debounced listeners. The returned unbinder keeps those two clickable views so it can detach
 * their listeners later, and it nulls every bound field. bind must run before unbind, and a second
 * unbind throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.CheckBox;
import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PJPayApplyFirstActivity$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.PJPayApplyFirstActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so the click views found below can be stored on it as they are
    // bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the layout lacks the id; the description string names the field
    // in that failure.
    view = finder.findRequiredView(source, R.id.iv_payment_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.iv_payment_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.tv_text_remind, "field 'mRemind'");
    target.mRemind = finder.castView(view, R.id.tv_text_remind, "field 'mRemind'");
    view = finder.findRequiredView(source, R.id.payment_proto_check, "field 'mCheck'");
    target.mCheck = finder.castView(view, R.id.payment_proto_check, "field 'mCheck'");
    view = finder.findRequiredView(source, R.id.tv_payment_protocol, "field 'mProtocol' and method 'click'");
    target.mProtocol = finder.castView(view, R.id.tv_payment_protocol, "field 'mProtocol'");
    // The raw view is kept so unbind can remove its listener after the field itself is nulled.
    unbinder.protocolView = view;
    // DebouncingOnClickListener drops further clicks that arrive before the current one is
    // handled, so a fast double tap calls click once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.request_payment_button, "field 'requestPaymentButton' and method 'click'");
    target.requestPaymentButton = finder.castView(view, R.id.request_payment_button, "field 'requestPaymentButton'");
    unbinder.paymentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    return unbinder;
  }

  /**
   * This is a factory hook, so a subclass can supply its own InnerUnbinder subclass with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.PJPayApplyFirstActivity> implements Unbinder {
    private T target;

    View protocolView;

    View paymentButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the "still bound" marker, which makes a second unbind call an error
      // rather than a silent no-op.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mIcon = null;
      target.mRemind = null;
      target.mCheck = null;
      // Listeners are removed from the stored views because the fields are about to be nulled and
      // can no longer reach them.
      protocolView.setOnClickListener(null);
      target.mProtocol = null;
      paymentButtonView.setOnClickListener(null);
      target.requestPaymentButton = null;
    }
  }
}
