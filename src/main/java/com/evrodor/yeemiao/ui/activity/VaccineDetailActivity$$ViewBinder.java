/*
 * Binds the vaccine name text, tab indicator and view pager of VaccineDetailActivity for
 * ButterKnife, each as a required view. It returns an unbinder that sets the three fields back to
 * null.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;

public class VaccineDetailActivity$$ViewBinder<T extends VaccineDetailActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each findRequiredView throws when its id is missing, so all three views must exist in the
    // bound layout.
    view = finder.findRequiredView(source, R.id.tv_vacc_name, "field 'tvVaccName'");
    target.tvVaccName = finder.castView(view, R.id.tv_vacc_name, "field 'tvVaccName'");
    view = finder.findRequiredView(source, R.id.tpi, "field 'tpi'");
    target.tpi = finder.castView(view, R.id.tpi, "field 'tpi'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'vp'");
    target.vp = finder.castView(view, R.id.view_pager, "field 'vp'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends VaccineDetailActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Clearing target after the first unbind makes a second call throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvVaccName = null;
      target.tpi = null;
      target.vp = null;
    }
  }
}
