/*
 * Binds VaccTableActivity's views for ButterKnife. The toggle bar goes into mToggleBar, and the
 * back view gets a debounced click listener that calls onClick; the returned unbinder undoes both.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.widget.ToggleBar;

public class VaccTableActivity$$ViewBinder<T extends VaccTableActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the layout lacks the id, naming the field in the message.
    view = finder.findRequiredView(source, R.id.togglebar, "field 'mToggleBar'");
    target.mToggleBar = finder.castView(view, R.id.togglebar, "field 'mToggleBar'");
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends VaccTableActivity> implements Unbinder {
    /**
     * Kept so unbind can remove the back view's listener.
     */
    View backView;

    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of clearing
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mToggleBar = null;

      backView.setOnClickListener(null);
    }
  }
}
