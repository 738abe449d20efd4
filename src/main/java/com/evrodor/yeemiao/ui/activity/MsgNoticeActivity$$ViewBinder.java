/*
 * Looks up the tab indicator and the view pager of a MsgNoticeActivity in a view source and stores
 * them in its tpi and vp fields. It then returns an unbinder that nulls those same two fields, and
 * that unbinder may be used only once.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;

public class MsgNoticeActivity$$ViewBinder<T extends MsgNoticeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when pager_indicator is absent, so binding never leaves tpi null;
    // the quoted field name only labels that failure.
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'tpi'");
    target.tpi = finder.castView(view, R.id.pager_indicator, "field 'tpi'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'vp'");
    target.vp = finder.castView(view, R.id.view_pager, "field 'vp'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MsgNoticeActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds target already null and throws rather than clearing twice.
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
