/*
 * Binds the baby-list screen's list, progress view and empty-state view from a view source, and
 * routes taps on the add-baby button to the activity's onClick through a debouncing listener. bind
 * finds each required view, stores it on the target and returns an InnerUnbinder. That unbinder
 * later nulls those fields and removes the button's listener, and it can run only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class BabyListActivity$$ViewBinder<T extends BabyListActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = view;
    view = finder.findRequiredView(source, R.id.add_new_baby_view, "field 'addNewBabyView'");
    target.addNewBabyView = view;
    view = finder.findRequiredView(source, R.id.add_baby_button, "method 'onClick'");
    // The activity has no field for this button, so the unbinder keeps it in order to clear its
    // click listener later.
    unbinder.addBabyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BabyListActivity> implements Unbinder {
    private T target;

    View addBabyButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws, because target is nulled after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.progress = null;
      target.addNewBabyView = null;

      addBabyButton.setOnClickListener(null);
    }
  }
}
