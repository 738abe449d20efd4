/*
 * Binds the five view fields of a PJPayMyOrderAdapter.ViewHolder to child views of the source by
 * id and returns an InnerUnbinder that nulls them again. The unbinder can clear the fields only
 * once; a second unbind throws.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PJPayMyOrderAdapter$ViewHolder$$ViewBinder<T extends PJPayMyOrderAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails with the field description if the id is missing from source.
    view = finder.findRequiredView(source, R.id.order_money, "field 'moneyView'");
    target.moneyView = finder.castView(view, R.id.order_money, "field 'moneyView'");
    view = finder.findRequiredView(source, R.id.order_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.order_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.item_top, "field 'topView'");
    // topView is declared as a plain View, so the found view is stored without castView.
    target.topView = view;
    view = finder.findRequiredView(source, R.id.vaccinum_name, "field 'vaccineName'");
    target.vaccineName = finder.castView(view, R.id.vaccinum_name, "field 'vaccineName'");
    view = finder.findRequiredView(source, R.id.state_button, "field 'stateButton'");
    target.stateButton = finder.castView(view, R.id.state_button, "field 'stateButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PJPayMyOrderAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a repeated unbind, since the first call sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind assigned, releasing the row's views.
     */
    protected void unbind(T target) {
      target.moneyView = null;
      target.timeView = null;
      target.topView = null;
      target.vaccineName = null;
      target.stateButton = null;
    }
  }
}
