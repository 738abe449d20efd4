/*
 * Binds an ALPaySynSettingDialog by looking up its close icon, title, content and action button by
 * id into the target's fields. Debounced clicks on the close icon are routed to the no-argument
 * click method. The action button gets no listener here, because the dialog assigns one through
 * its own setter. InnerUnbinder keeps the close view so unbind can drop its listener before
 * nulling the four fields, and unbinding twice throws.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class ALPaySynSettingDialog$$ViewBinder<T extends ALPaySynSettingDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.iv_syn_close, "field 'mSynClose' and method 'click'");
    target.mSynClose = (ImageView) finder.castView(view, R.id.iv_syn_close, "field 'mSynClose'");
    unbinder.closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // click takes no argument, so the clicked view is not passed on.
        target.click();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_syn_title, "field 'mSynTitle'");
    target.mSynTitle = (TextView) finder.castView(view, R.id.tv_syn_title, "field 'mSynTitle'");
    view = finder.findRequiredView(source, R.id.tv_syn_content, "field 'mSynContent'");
    target.mSynContent = (TextView) finder.castView(view, R.id.tv_syn_content, "field 'mSynContent'");
    view = finder.findRequiredView(source, R.id.rt_syn_synButton, "field 'mSynButton'");
    target.mSynButton = (RoundRectTextView) finder.castView(view, R.id.rt_syn_synButton, "field 'mSynButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ALPaySynSettingDialog> implements Unbinder {
    private T target;

    View closeView;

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
      // Only the close view received a listener in bind, so it is the only listener removed here.
      closeView.setOnClickListener(null);
      target.mSynClose = null;
      target.mSynTitle = null;
      target.mSynContent = null;
      target.mSynButton = null;
    }
  }
}
