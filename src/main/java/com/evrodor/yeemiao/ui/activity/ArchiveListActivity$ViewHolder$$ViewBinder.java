/*
 * Binds one archive row for its holder: the row root, whose clicks are debounced and passed to the
 * holder's onClick, plus the name and state text views. Each lookup is required, so a row layout
 * missing any of these ids fails when the holder is built. The unbinder removes the root's click
 * listener, nulls all three fields, and refuses a second call.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ArchiveListActivity$ViewHolder$$ViewBinder<T extends ArchiveListActivity.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.item_root, "field 'root' and method 'onClick'");
    target.root = view;
    // The root is also the click source, so its view is kept here for removing the listener in
    // unbind.
    unbinder.view1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.state, "field 'state'");
    target.state = finder.castView(view, R.id.state, "field 'state'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ArchiveListActivity.ViewHolder> implements Unbinder {
    private T target;

    View view1;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Nulling target marks the bindings as cleared, which is what the check above relies on to
      // reject a repeat call.
      target = null;
    }

    protected void unbind(T target) {
      view1.setOnClickListener(null);
      target.root = null;
      target.name = null;
      target.state = null;
    }
  }
}
