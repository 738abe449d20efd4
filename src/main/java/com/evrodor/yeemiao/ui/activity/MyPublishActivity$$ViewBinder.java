/*
 * Fills a MyPublishActivity's tpi with the tab_publish_indicator view and its vp with the
 * vp_publish_viewpager view. It then hands back an unbinder that sets both fields to null.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;

public class MyPublishActivity$$ViewBinder<T extends MyPublishActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // These ids differ from the notice screen's, so the layout must hold both, or findRequiredView
    // throws before either field is set.
    view = finder.findRequiredView(source, R.id.tab_publish_indicator, "field 'tpi'");
    target.tpi = finder.castView(view, R.id.tab_publish_indicator, "field 'tpi'");
    view = finder.findRequiredView(source, R.id.vp_publish_viewpager, "field 'vp'");
    target.vp = finder.castView(view, R.id.vp_publish_viewpager, "field 'vp'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MyPublishActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind may run only once; a second call sees target null and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tpi = null;
      target.vp = null;
    }
  }
}
