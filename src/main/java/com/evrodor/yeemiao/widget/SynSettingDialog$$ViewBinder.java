/*
 * Binds SynSettingDialog's four view fields to views found by id in the given source, and wires
 * the close icon to the dialog's click method. bind returns an InnerUnbinder that keeps the close
 * view, so unbind can later remove its listener and null every bound field. findRequiredView
 * throws when an id is missing, and the description strings only feed its error message.
 */
package com.evrodor.yeemiao.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class SynSettingDialog$$ViewBinder<T extends SynSettingDialog> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.iv_syn_close, "field 'mSynClose' and method 'click'");
    target.mSynClose = finder.castView(view, R.id.iv_syn_close, "field 'mSynClose'");
    // Kept so unbind can clear this click listener later.
    unbinder.view2131624430 = view;
    // DebouncingOnClickListener ignores a tap that comes right after another, so quick repeated
    // taps do not call click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_syn_title, "field 'mSynTitle'");
    target.mSynTitle = finder.castView(view, R.id.tv_syn_title, "field 'mSynTitle'");
    view = finder.findRequiredView(source, R.id.tv_syn_content, "field 'mSynContent'");
    target.mSynContent = finder.castView(view, R.id.tv_syn_content, "field 'mSynContent'");
    view = finder.findRequiredView(source, R.id.rt_syn_synButton, "field 'mSynButton'");
    target.mSynButton = finder.castView(view, R.id.rt_syn_synButton, "field 'mSynButton'");
    return unbinder;
  }

  /**
   * Simplest possible implementation of {@link Unbinder}.
   */
  protected static class InnerUnbinder<T extends SynSettingDialog> implements Unbinder {
    private T target;

    View view2131624430;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override public final void unbind() {
      // unbind may run only once: target is set to null after the first call, so any later call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      view2131624430.setOnClickListener(null);
      target.mSynClose = null;
      target.mSynTitle = null;
      target.mSynContent = null;
      target.mSynButton = null;
    }
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }
}
