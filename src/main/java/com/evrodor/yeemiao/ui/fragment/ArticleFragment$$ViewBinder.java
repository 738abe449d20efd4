/*
 * Binds the PtrLazyListView with id ptr_lazy_list into ArticleFragment's mListView and returns an
 * Unbinder that nulls that field on its first unbind; a second unbind throws
 * IllegalStateException.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class ArticleFragment$$ViewBinder<T extends ArticleFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the layout lacks ptr_lazy_list, so the list view must be present
    // for ArticleFragment to bind.
    view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.ptr_lazy_list, "field 'mListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ArticleFragment> implements Unbinder {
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
      target.mListView = null;
    }
  }
}
