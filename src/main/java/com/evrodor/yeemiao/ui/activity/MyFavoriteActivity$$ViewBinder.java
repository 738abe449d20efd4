/*
 * Finds the ptr_lazy_list view in a source and stores it in a MyFavoriteActivity's mListView. It
 * returns an unbinder that sets mListView back to null.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.list.PtrLazyListView;

public class MyFavoriteActivity$$ViewBinder<T extends MyFavoriteActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // A missing ptr_lazy_list id makes findRequiredView throw, with 'mListView' in the message, so
    // mListView is never left null after binding.
    view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.ptr_lazy_list, "field 'mListView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends MyFavoriteActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind, target is null, and a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListView = null;
    }
  }
}
