/*
 * Connects an ALPayConfirmVaccineDialog to the views in its content. bind looks up each required
 * view by id through the Finder and casts it into the matching field on the target. It also
 * attaches debounced click listeners to the close icon and the again button, and both forward to
 * target.submit with the clicked view. The returned InnerUnbinder keeps those two views so that
 * unbind can detach their listeners and then null every bound field. bind needs the dialog's
 * layout already set, and each bind can be unbound only once.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class ALPayConfirmVaccineDialog$$ViewBinder<T extends ALPayConfirmVaccineDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before any lookup, so each view that gets a listener can be recorded on it as soon
    // as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails if the id is absent from the source. The description string only
    // labels the field and method in that error.
    view = finder.findRequiredView(source, R.id.iv_submit_close, "field 'mClose' and method 'submit'");
    target.mClose = (ImageView) finder.castView(view, R.id.iv_submit_close, "field 'mClose'");
    unbinder.closeView = view;
    // DebouncingOnClickListener suppresses a rapid repeat click, so a quick double tap reaches
    // submit once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_submit_vacName, "field 'mVacName'");
    target.mVacName = (TextView) finder.castView(view, R.id.tv_submit_vacName, "field 'mVacName'");
    view = finder.findRequiredView(source, R.id.tv_submit_brand, "field 'mBrand'");
    target.mBrand = (TextView) finder.castView(view, R.id.tv_submit_brand, "field 'mBrand'");
    view = finder.findRequiredView(source, R.id.tv_submit_vacName2, "field 'mVacName2'");
    target.mVacName2 = (TextView) finder.castView(view, R.id.tv_submit_vacName2, "field 'mVacName2'");
    view = finder.findRequiredView(source, R.id.tv_submit_brand2, "field 'mBrand2'");
    target.mBrand2 = (TextView) finder.castView(view, R.id.tv_submit_brand2, "field 'mBrand2'");
    view = finder.findRequiredView(source, R.id.rt_submit_confirmButton, "field 'mConfirmButton'");
    target.mConfirmButton = (RoundRectTextView) finder.castView(view, R.id.rt_submit_confirmButton, "field 'mConfirmButton'");
    view = finder.findRequiredView(source, R.id.rt_submit_againButton, "field 'mAgainButton' and method 'submit'");
    target.mAgainButton = (RoundRectTextView) finder.castView(view, R.id.rt_submit_againButton, "field 'mAgainButton'");
    // Kept so unbind can remove this listener later. Views that only fill fields are not stored on
    // the unbinder.
    unbinder.againButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_submit_container2, "field 'mContainer2'");
    target.mContainer2 = (RelativeLayout) finder.castView(view, R.id.rl_submit_container2, "field 'mContainer2'");
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass binder can return its own InnerUnbinder that adds further
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ALPayConfirmVaccineDialog> implements Unbinder {
    private T target;

    View closeView;

    View againButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of silently
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Listeners are removed through the views stored during bind, because the matching target
      // fields are nulled in this same method.
      closeView.setOnClickListener(null);
      target.mClose = null;
      target.mVacName = null;
      target.mBrand = null;
      target.mVacName2 = null;
      target.mBrand2 = null;
      target.mConfirmButton = null;
      againButtonView.setOnClickListener(null);
      target.mAgainButton = null;
      target.mContainer2 = null;
    }
  }
}
