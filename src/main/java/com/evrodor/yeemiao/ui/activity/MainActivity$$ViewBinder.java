/*
 * Looks up the two views MainActivity needs from a source view through a Finder and stores them in
 * the activity's fields. It returns an unbinder that later clears those same fields. bind must run
 * before the fields are used, and the unbinder may be used only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

/**
 * Class file for MainActivity.
 */
public class MainActivity$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.MainActivity> implements ViewBinder<T> {
@Override
public Unbinder bind(Finder finder, T target, Object source) {
  InnerUnbinder<T> unbinder = createUnbinder(target);
  View view;
  view = finder.findRequiredView(source, R.id.red_tag, "field 'redTag'");
  target.redTag = view;
  view = finder.findRequiredView(source, R.id.main_radio_group, "field 'radioGroup'");
  // castView turns the found view into the RadioGroup type of the field. The description string
  // names the field and is used when the lookup or the cast fails.
  target.radioGroup = finder.castView(view, R.id.main_radio_group, "field 'radioGroup'");
  return unbinder;
  }

protected InnerUnbinder<T> createUnbinder(T target) {
  return new InnerUnbinder<T>(target);
}

protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.MainActivity> implements Unbinder {
  private T target;

  protected InnerUnbinder(T target) {
    this.target = target;
  }

  @Override public final void unbind() {
    // target is set to null after the first unbind, so a second call throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    unbind(target);
    target = null;
  }

  protected void unbind(T target) {
    target.redTag = null;
    target.radioGroup = null;
  }
}
}
