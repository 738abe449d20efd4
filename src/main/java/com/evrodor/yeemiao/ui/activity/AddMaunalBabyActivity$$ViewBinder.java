/*
 * Binds the six views of the manual baby form into the activity's fields and wires their events:
 * click taps on the birth, point, gender and submit views go through a debouncing listener to the
 * activity's onClick, and each edit of the birth, name and point text views goes to the activity's
 * afterTextChanged. The returned unbinder keeps every view and text watcher it attached, so unbind
 * can detach exactly those objects and then clear the activity fields. Call bind only after the
 * layout is set, because findRequiredView throws when an id is absent.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class AddMaunalBabyActivity$$ViewBinder<T extends AddMaunalBabyActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each view and watcher can be stored on it as soon as it is
    // attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string is used only to build the error message when the id is missing or the
    // cast fails.
    view = finder.findRequiredView(source, R.id.birth, "field 'birth', method 'onClick', and method 'afterTextChanged'");
    target.birth = finder.castView(view, R.id.birth, "field 'birth'");
    // Keeps the raw view so unbind can still reach it after the activity field has been set to
    // null.
    unbinder.birthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    ((TextView) view).addTextChangedListener(unbinder.birthTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The activity handler runs from onTextChanged, so it fires on every edit. castParam casts
        // the CharSequence to the handler's parameter type.
        target.afterTextChanged(finder.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.relname, "field 'relname' and method 'afterTextChanged'");
    target.relname = finder.castView(view, R.id.relname, "field 'relname'");
    unbinder.relnameView = view;
    ((TextView) view).addTextChangedListener(unbinder.relnameTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(finder.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.point, "field 'iPoint', method 'onClick', and method 'afterTextChanged'");
    target.iPoint = finder.castView(view, R.id.point, "field 'iPoint'");
    unbinder.pointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    ((TextView) view).addTextChangedListener(unbinder.pointTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(finder.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }
    });
    // The two gender views get only a click listener and no text watcher, so unbind only clears
    // their click listeners.
    view = finder.findRequiredView(source, R.id.ckboy, "field 'ckBoy' and method 'onClick'");
    target.ckBoy = finder.castView(view, R.id.ckboy, "field 'ckBoy'");
    unbinder.ckBoyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ckgirl, "field 'ckGirl' and method 'onClick'");
    target.ckGirl = finder.castView(view, R.id.ckgirl, "field 'ckGirl'");
    unbinder.ckGirlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.submit, "field 'okBtn'");
    unbinder.submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The activity keeps this unbinder if it wants to release the views later. Calling unbind
    // twice throws.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and everything attached during bind until unbind runs once.
   */
  protected static class InnerUnbinder<T extends AddMaunalBabyActivity> implements Unbinder {
    private T target;

    View birthView;

    View relnameView;

    View pointView;

    View ckBoyView;

    View ckGirlView;

    View submitView;

    /**
     * Each watcher is kept because removeTextChangedListener needs the same instance that was
     * added.
     */
    TextWatcher birthTextWatcher;

    TextWatcher relnameTextWatcher;

    TextWatcher pointTextWatcher;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call fails because the target was nulled by the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Clearing the target marks this unbinder as used and releases the activity.
      target = null;
    }

    protected void unbind(T target) {
      // Teardown follows the same order as bind. For each view it removes the listeners first and
      // then nulls the activity field.
      birthView.setOnClickListener(null);
      ((TextView) birthView).removeTextChangedListener(birthTextWatcher);
      target.birth = null;

      ((TextView) relnameView).removeTextChangedListener(relnameTextWatcher);
      target.relname = null;

      pointView.setOnClickListener(null);
      ((TextView) pointView).removeTextChangedListener(pointTextWatcher);
      target.iPoint = null;

      ckBoyView.setOnClickListener(null);
      target.ckBoy = null;

      ckGirlView.setOnClickListener(null);
      target.ckGirl = null;

      submitView.setOnClickListener(null);
      target.okBtn = null;
    }
  }
}
