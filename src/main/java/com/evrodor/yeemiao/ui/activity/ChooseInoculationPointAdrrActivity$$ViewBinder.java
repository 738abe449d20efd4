/*
 * Wires the activity's views to its fields and listeners, then returns an unbinder that undoes
 * that wiring. bind looks up each view by id through the Finder, which fails when a required view
 * is absent, and casts it into the target's field. It then registers listeners that forward touch,
 * click and text events to the target's onTouch, onClick and afterTextChanged. Each view that
 * received a listener is also kept in an InnerUnbinder field so unbind can detach it later, and
 * unbind may run only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ChooseInoculationPointAdrrActivity$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.ChooseInoculationPointAdrrActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each view can be recorded in it as soon as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView' and method 'onTouch'");
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    unbinder.view2131558688 = view;
    // The target's return value is passed back, so the target decides whether the list consumes
    // the touch.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0,p1);
      }
    });
    view = finder.findRequiredView(source, R.id.search_input, "field 'searchInput', method 'onClick', and method 'afterTextChanged'");
    target.searchInput = finder.castView(view, R.id.search_input, "field 'searchInput'");
    unbinder.view2131558705 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a burst of taps
    // reaches the target's onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The change is forwarded from onTextChanged, not afterTextChanged. castParam casts the
        // CharSequence to the Editable the target method takes, so every text change runs the
        // target's filtering.
        target.afterTextChanged(finder.<android.text.Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
      @Override
      public void afterTextChanged(android.text.Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.search_btn, "field 'searchCancelBtn' and method 'onClick'");
    target.searchCancelBtn = view;
    unbinder.view2131558706 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_list_view, "field 'searchListView' and method 'onTouch'");
    target.searchListView = finder.castView(view, R.id.search_list_view, "field 'searchListView'");
    unbinder.view2131558707 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0,p1);
      }
    });
    // emptyView is only assigned to a field; with no listener it needs no entry in the unbinder.
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    // search_layout gets a click listener but no field on the target.
    view = finder.findRequiredView(source, R.id.search_layout, "method 'onClick'");
    unbinder.view2131558704 = view;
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

  /**
   * Holds the target and every view that received a listener, so they can be released together.
   */
  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.ChooseInoculationPointAdrrActivity> implements Unbinder {
    private T target;

    View view2131558688;

    View view2131558705;

    View view2131558706;

    View view2131558707;

    View view2131558704;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as already cleared, so a second unbind throws instead of
      // touching stale views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removes the listeners from the stored views and nulls the target's fields, releasing its
     * references to the views.
     */
    protected void unbind(T target) {
      view2131558688.setOnTouchListener(null);
      target.listView = null;

      view2131558705.setOnClickListener(null);
      ((TextView)view2131558705).addTextChangedListener(null);
      target.searchInput = null;

      view2131558706.setOnClickListener(null);
      target.searchCancelBtn = null;

      view2131558707.setOnTouchListener(null);
      target.searchListView = null;

      target.emptyView = null;

      view2131558704.setOnClickListener(null);
    }
  }
}
