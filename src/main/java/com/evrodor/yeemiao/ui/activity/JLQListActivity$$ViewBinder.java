/*
 * Binds the list activity's two view fields and clears them again. bind looks up each required id
 * through the Finder, casts the view and stores it on the target. It then returns an unbinder that
 * holds the target. Calling unbind on that object nulls both fields and drops the reference, so a
 * second call throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.list.PtrLazyListView;

public class JLQListActivity$$ViewBinder<T extends JLQListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ptr_list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.ptr_list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.publish_btn, "field 'publicBtn'");
    target.publicBtn = (ImageView) finder.castView(view, R.id.publish_btn, "field 'publicBtn'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends JLQListActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target means unbind already ran. The reference is dropped only after the fields are
      // cleared, so the clearing step runs at most once per unbinder.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.publicBtn = null;
    }
  }
}
