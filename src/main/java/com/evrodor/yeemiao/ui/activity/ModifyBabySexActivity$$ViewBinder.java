/*
 * Connects ModifyBabySexActivity's two labels, two radio buttons and submit button to their layout
 * views. bind looks up each view by id, stores it in the activity field, and routes both radio
 * buttons' check changes to the activity's onCheckedChanged and the submit click to its onClick.
 * InnerUnbinder keeps the three views that carry listeners so unbind can detach those listeners
 * and null the activity's fields.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ModifyBabySexActivity$$ViewBinder<T extends ModifyBabySexActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.boyText, "field 'boyText'");
    target.boyText = finder.castView(view, R.id.boyText, "field 'boyText'");
    view = finder.findRequiredView(source, R.id.girlText, "field 'girlText'");
    target.girlText = finder.castView(view, R.id.girlText, "field 'girlText'");
    // A required lookup fails during bind when the layout lacks this id, instead of leaving the
    // field null.
    view = finder.findRequiredView(source, R.id.boyBtn, "field 'boyBtn' and method 'onCheckedChanged'");
    target.boyBtn = finder.castView(view, R.id.boyBtn, "field 'boyBtn'");
    unbinder.boyBtnView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    // The girl button shares the same activity callback, which tells the two buttons apart by the
    // CompoundButton it is given.
    view = finder.findRequiredView(source, R.id.girlBtn, "field 'girlBtn' and method 'onCheckedChanged'");
    target.girlBtn = finder.castView(view, R.id.girlBtn, "field 'girlBtn'");
    unbinder.girlBtnView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    // The submit view gets no field; only its click is bound, so the unbinder keeps the view
    // itself to remove the listener later.
    view = finder.findRequiredView(source, R.id.submit, "method 'onClick'");
    unbinder.submitView = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks that arrive right after one
    // has been handled, which limits duplicate submits from a quick double tap.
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

  protected static class InnerUnbinder<T extends ModifyBabySexActivity> implements Unbinder {
    private T target;

    View boyBtnView;

    View girlBtnView;

    View submitView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind nulls target, so any later call throws instead of running the clean-up
      // again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.boyText = null;
      target.girlText = null;
      ((CompoundButton) boyBtnView).setOnCheckedChangeListener(null);
      ((CompoundButton) girlBtnView).setOnCheckedChangeListener(null);
      target.boyBtn = null;
      target.girlBtn = null;

      // Passing null drops the click listener, so the view no longer calls into the activity after
      // unbind.
      submitView.setOnClickListener(null);
    }
  }
}
