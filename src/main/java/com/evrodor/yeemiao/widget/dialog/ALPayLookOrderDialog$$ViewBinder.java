/*
 * Routes debounced clicks from the close icon and the confirm button of an ALPayLookOrderDialog to
 * its confirm method. The clicked view is passed along, so confirm can branch on its id. No fields
 * on the dialog are assigned. The two views are kept only on the InnerUnbinder, whose unbind
 * removes both listeners once and throws on a second call.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ALPayLookOrderDialog$$ViewBinder<T extends ALPayLookOrderDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The id must exist in the layout, or the lookup fails with this description.
    view = finder.findRequiredView(source, R.id.iv_look_close, "method 'confirm'");
    unbinder.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rt_look_confirmButton, "method 'confirm'");
    unbinder.confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ALPayLookOrderDialog> implements Unbinder {
    private T target;

    View closeView;

    View confirmButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Only listeners are cleared, because this dialog has no bound fields to null.
      closeView.setOnClickListener(null);
      confirmButtonView.setOnClickListener(null);
    }
  }
}
