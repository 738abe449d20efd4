/*
 * Wires FamilyRelationActivity to its layout through ButterKnife. bind finds the grid and the
 * submit view by id and stores them in the activity's fields. Clicks on the submit view go through
 * a debouncing listener to the activity's onClick. The returned unbinder keeps the submit view so
 * that unbind can reset its click listener and clear both fields. Calling unbind a second time
 * throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class FamilyRelationActivity$$ViewBinder<T extends FamilyRelationActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.grid, "field 'mGrid'");
    target.mGrid = finder.castView(view, R.id.grid, "field 'mGrid'");
    view = finder.findRequiredView(source, R.id.submit, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.submit, "field 'okBtn'");
    // The submit view is saved in the unbinder so that unbind reaches this exact view directly,
    // not through the activity's field that it then clears.
    unbinder.submitView = view;
    // ButterKnife's debouncing wrapper ignores a second click until the first has been handled on
    // the main thread, so a fast double tap does not reach onClick twice from here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends FamilyRelationActivity> implements Unbinder {
    private T target;

    View submitView;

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
      target.mGrid = null;
      submitView.setOnClickListener(null);
      target.okBtn = null;
    }
  }
}
