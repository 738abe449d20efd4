/*
 * Connects a ChooseReasonAdapter.ViewHolder to its row by finding the title text view and the
 * radio button by resource id. The finder raises an error when either view is missing or has the
 * wrong type. The returned unbinder nulls both fields once. It clears its stored holder after the
 * first call, so calling unbind again throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;

public class ChooseReasonAdapter$ViewHolder$$ViewBinder<T extends ChooseReasonAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title_name, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title_name, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.radio_btn, "field 'radioBtn'");
    target.radioBtn = finder.castView(view, R.id.radio_btn, "field 'radioBtn'");
    return unbinder;
  }

  /**
   * Overridable, so a subclass can supply an unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ChooseReasonAdapter.ViewHolder> implements Unbinder {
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
      target.titleView = null;
      target.radioBtn = null;
    }
  }
}
