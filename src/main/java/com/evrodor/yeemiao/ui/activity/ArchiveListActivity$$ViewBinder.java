/*
 * Wires the archive list screen's two views when it is bound. It finds the pull-to-refresh list
 * and the button in the given source and stores them on the target. Clicks on the button go
 * through a debouncing listener to the target's onClick. The returned unbinder keeps the button
 * view so it can remove that listener, nulls both fields, and can be used only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class ArchiveListActivity$$ViewBinder<T extends ArchiveListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails at bind time if the layout lacks this id, so a missing view shows up
    // at once rather than as a later null field.
    view = finder.findRequiredView(source, R.id.ptr_listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.ptr_listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.button, "field 'button' and method 'onClick'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    // Kept on the unbinder so the click listener can be removed through its own reference, without
    // reading the target's field.
    unbinder.view1 = view;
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
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ArchiveListActivity> implements Unbinder {
    private T target;

    View view1;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call finds target already null and throws, instead of touching fields that
      // were already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;

      view1.setOnClickListener(null);
      target.button = null;
    }
  }
}
