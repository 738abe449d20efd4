/*
 * Binds the two views of ArticleLessonsActivity at runtime: bind looks up the tab indicator and
 * the view pager by id, casts each into the activity's matching field, and returns an unbinder
 * that later nulls both fields. Unbinding works once; a second call throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;

public class ArticleLessonsActivity$$ViewBinder<T extends ArticleLessonsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is not found in the source, and it uses the description
    // string in that error message.
    view = finder.findRequiredView(source, R.id.tpi, "field 'tpi'");
    target.tpi = finder.castView(view, R.id.tpi, "field 'tpi'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'vp'");
    target.vp = finder.castView(view, R.id.view_pager, "field 'vp'");
    return unbinder;
  }

  protected  InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ArticleLessonsActivity> implements Unbinder {
    private T target;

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
      target.tpi = null;
      target.vp = null;
    }
  }
}
