/*
 * Binds the five view fields of MyPlanVaccFragment to views found by id in the given source and
 * returns an unbinder that nulls them again. bind looks up each required view through the Finder
 * and casts it to its field's type. The returned InnerUnbinder holds the target until unbind
 * clears the fields. unbind works once; a second call throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.fragment;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.module.base.widget.Tip;

public class MyPlanVaccFragment$$ViewBinder<T extends MyPlanVaccFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = (Tip) finder.castView(view, R.id.tip, "field 'tip'");
    view = finder.findRequiredView(source, R.id.tpi, "field 'tpi'");
    target.tpi = (TabIndicatorView) finder.castView(view, R.id.tpi, "field 'tpi'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'vp'");
    target.vp = (ViewPager) finder.castView(view, R.id.view_pager, "field 'vp'");
    // content is declared as a plain View, so the found view is assigned directly without a
    // castView check.
    view = finder.findRequiredView(source, R.id.plan_layout, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (EmptyView) finder.castView(view, R.id.empty_view, "field 'emptyView'");
    return unbinder;
  }

  /**
   * bind calls this before any lookup, so a subclass can return an InnerUnbinder subclass that
   * clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MyPlanVaccFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a repeat call fails here instead of clearing
      // the fields a second time.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tip = null;
      target.tpi = null;
      target.vp = null;
      target.content = null;
      target.emptyView = null;
    }
  }
}
