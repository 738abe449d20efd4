/*
 * Looks up the four views of one relate-baby list row and stores them in a
 * RelateChildCompleteActivity.ViewHolder, then clears them again on unbind. bind fills the holder
 * and returns an InnerUnbinder, which keeps the holder until unbind is called once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;

public class RelateChildCompleteActivity$ViewHolder$$ViewBinder<T extends RelateChildCompleteActivity.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is missing, so each row
    // layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.topline, "field 'topline'");
    target.topline = view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.age, "field 'age'");
    target.age = finder.castView(view, R.id.age, "field 'age'");
    // The ck id feeds the field named rb; castView casts it to the holder's RadioButton type.
    view = finder.findRequiredView(source, R.id.ck, "field 'rb'");
    target.rb = finder.castView(view, R.id.ck, "field 'rb'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends RelateChildCompleteActivity.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws here because target was nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.topline = null;
      target.name = null;
      target.age = null;
      target.rb = null;
    }
  }
}
