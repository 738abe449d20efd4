/*
 * Connects the activity's annotated view fields and its submit click handler to the views of the
 * inflated layout. bind looks up each id through the Finder, casts it to the field's type and
 * stores it on the target. The two clickable views get a listener that forwards to submit, and
 * both are kept on the returned unbinder. Calling unbind on that object later nulls every field
 * and detaches both listeners, and it may be called only once.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.CheckBox;
import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;

public class ALPaySelectVaccineActivity$$ViewBinder<T extends ALPaySelectVaccineActivity> implements ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which throws if the id is absent from the layout, so a
   * missing view fails here at bind time rather than surfacing later as a null field. The
   * description string names the field and method for that error message.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_hospital_address, "field 'mHospitalAddress'");
    target.mHospitalAddress = finder.castView(view, R.id.tv_hospital_address, "field 'mHospitalAddress'");
    view = finder.findRequiredView(source, R.id.tv_select_number, "field 'mNumber'");
    target.mNumber = finder.castView(view, R.id.tv_select_number, "field 'mNumber'");
    view = finder.findRequiredView(source, R.id.rv_vac_recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_vac_recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.payment_proto_check, "field 'mCheck'");
    target.mCheck = finder.castView(view, R.id.payment_proto_check, "field 'mCheck'");
    view = finder.findRequiredView(source, R.id.tv_payment_protocol, "field 'mProtocol' and method 'submit'");
    target.mProtocol = finder.castView(view, R.id.tv_payment_protocol, "field 'mProtocol'");
    // Kept so unbind can remove the listener later, because the target's field is nulled and
    // cannot be used for that.
    unbinder.protocolView = view;
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier one is still
    // pending, so a fast double tap reaches submit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    // Both clickable views route to the same submit method, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.request_payment_button, "field 'requestPaymentButton' and method 'submit'");
    target.requestPaymentButton = finder.castView(view, R.id.request_payment_button, "field 'requestPaymentButton'");
    unbinder.paymentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ev_payment_emptyView, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.ev_payment_emptyView, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.ll_payment_check_container, "field 'mCheckContainer'");
    target.mCheckContainer = finder.castView(view, R.id.ll_payment_check_container, "field 'mCheckContainer'");
    view = finder.findRequiredView(source, R.id.rl_select_number_container, "field 'mNumberContainer'");
    target.mNumberContainer = finder.castView(view, R.id.rl_select_number_container, "field 'mNumberContainer'");
    view = finder.findRequiredView(source, R.id.view_line, "field 'mLine'");
    // The field is declared as a plain View, so no cast is needed.
    target.mLine = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target plus the two clickable views whose listeners must be removed. A null target
   * marks the bindings as cleared.
   */
  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.ALPaySelectVaccineActivity> implements Unbinder {
    private T target;

    View protocolView;

    View paymentButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call fails loudly instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mHospitalAddress = null;
      target.mNumber = null;
      target.mRecyclerView = null;
      target.mCheck = null;
      // Removing the listener also drops the anonymous listener's reference to the target.
      protocolView.setOnClickListener(null);
      target.mProtocol = null;
      paymentButtonView.setOnClickListener(null);
      target.requestPaymentButton = null;
      target.mEmptyView = null;
      target.mCheckContainer = null;
      target.mNumberContainer = null;
      target.mLine = null;
    }
  }
}
