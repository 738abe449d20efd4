/*
 * Binds the search screen's views onto the activity's fields, wires its back button, and can
 * release all of this later. bind looks up each required view by id in source, casts it to the
 * field's type and stores it on the target. The back view has no field on the target, so it is
 * kept on the returned InnerUnbinder. That unbinder holds the target until unbind nulls each bound
 * field and detaches the back button's listener.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.yeemiao.widget.SearchInput;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;

public class SearchMotherlessonsActivity$$ViewBinder<T extends SearchMotherlessonsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.search_input, "field 'mSearchInput'");
    target.mSearchInput = finder.castView(view, R.id.search_input, "field 'mSearchInput'");
    view = finder.findRequiredView(source, R.id.recycler_grid, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_grid, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_art_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.search_art_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.art_empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.art_empty_view, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.va, "field 'va'");
    target.va = finder.castView(view, R.id.va, "field 'va'");
    // The debouncing listener only forwards to target.onClick, which closes the activity. The view
    // is stored on the unbinder so its listener can be removed later.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SearchMotherlessonsActivity> implements Unbinder {
    /** Reference to the target of the binder. */
    private T target;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, so any later call fails here instead of clearing
      // the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mSearchInput = null;
      target.mRecyclerView = null;
      target.mListView = null;
      target.mEmptyView = null;
      target.va = null;

      // Removing the listener drops its reference to target, so the view no longer holds onto the
      // activity.
      backView.setOnClickListener(null);
    }
  }
}
