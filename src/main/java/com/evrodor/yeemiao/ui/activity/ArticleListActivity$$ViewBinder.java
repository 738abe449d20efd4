/*
 * Binds the pull-to-refresh list of ArticleListActivity: bind finds the view with id
 * ptr_lazy_list, casts it into mListView, and returns an unbinder that nulls the field. A second
 * unbind throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.list.PtrLazyListView;

public class ArticleListActivity$$ViewBinder<T extends ArticleListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.ptr_lazy_list, "field 'mListView'");
    return unbinder;
  }

  protected  InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ArticleListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so this check makes any repeated call fail fast.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListView = null;
    }
  }
}
