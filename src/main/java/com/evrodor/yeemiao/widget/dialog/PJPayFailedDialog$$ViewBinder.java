/*
 * Binds PJPayFailedDialog's fields to views found in the given source: the close image, whose
 * clicks are routed to confirm, and the confirm button. Binding fails if either view is missing.
 * The returned unbinder detaches the close listener and nulls both fields, and it can be used only
 * once.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PJPayFailedDialog$$ViewBinder<T extends com.evrodor.yeemiao.widget.dialog.PJPayFailedDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.iv_look_close, "field 'mClose' and method 'confirm'");
    target.mClose = finder.castView(view, R.id.iv_look_close, "field 'mClose'");
    unbinder.closeView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so one double tap does not call confirm
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rt_look_confirmButton, "field 'mConfirmButton'");
    target.mConfirmButton = finder.castView(view, R.id.rt_look_confirmButton, "field 'mConfirmButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.widget.dialog.PJPayFailedDialog> implements Unbinder {
    private T target;

    /**
     * Kept so unbind can remove the listener from exactly the view it was set on.
     */
    View closeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws rather than clearing the bindings again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      closeView.setOnClickListener(null);
      target.mClose = null;
      target.mConfirmButton = null;
    }
  }
}
