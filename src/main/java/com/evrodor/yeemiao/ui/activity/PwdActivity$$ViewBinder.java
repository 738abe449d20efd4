/*
 * Wires a PwdActivity's views from its layout. Each required view is looked up by id, cast to the
 * field's type and stored on the target, and listeners are attached that forward into the
 * activity. Text changes in the username, password and validation-code fields all call
 * target.afterTextChanged, and the four buttons call target.onClick through a debouncing listener.
 * bind returns an InnerUnbinder that remembers every view carrying a listener, so unbind can
 * detach them and clear the fields; unbind may run only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PwdActivity$$ViewBinder<T extends PwdActivity> implements ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from source, and the quoted text names the field
   * and method that needed that view.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.register_username, "field 'pnumInput' and method 'afterTextChanged'");
    target.pnumInput = finder.<EditText>castView(view, R.id.register_username, "field 'pnumInput'");
    unbinder.pnumInputView = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.register_password, "field 'passInput' and method 'afterTextChanged'");
    target.passInput = finder.<EditText>castView(view, R.id.register_password, "field 'passInput'");
    unbinder.passInputView = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.register_validate_code, "field 'valCodeInput' and method 'afterTextChanged'");
    target.valCodeInput = finder.<EditText>castView(view, R.id.register_validate_code, "field 'valCodeInput'");
    unbinder.valCodeInputView = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    // viewAnimator only gets a field and no listener, so the unbinder keeps no view for it.
    view = finder.findRequiredView(source, R.id.va, "field 'viewAnimator'");
    target.viewAnimator = finder.<ViewAnimator>castView(view, R.id.va, "field 'viewAnimator'");
    view = finder.findRequiredView(source, R.id.next_btn, "field 'nextBtn' and method 'onClick'");
    target.nextBtn = finder.<RoundRectTextView>castView(view, R.id.next_btn, "field 'nextBtn'");
    unbinder.nextBtnView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.finish_btn, "field 'finishBtn' and method 'onClick'");
    target.finishBtn = finder.<RoundRectTextView>castView(view, R.id.finish_btn, "field 'finishBtn'");
    unbinder.finishBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.validate_code_btn, "field 'vCodeBtn' and method 'onClick'");
    target.vCodeBtn = finder.<RoundRectTextView>castView(view, R.id.validate_code_btn, "field 'vCodeBtn'");
    unbinder.vCodeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // agreeBtn is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.agreement_label, "field 'agreeBtn' and method 'onClick'");
    target.agreeBtn = view;
    unbinder.agreeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and each view that received a listener, so those listeners can be removed
   * later.
   */
  protected static class InnerUnbinder<T extends PwdActivity> implements Unbinder {
    private T target;

    View pnumInputView;
    View passInputView;
    View valCodeInputView;
    View nextBtnView;
    View finishBtnView;
    View vCodeBtnView;
    View agreeBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws instead of touching the
      // views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Detaches listeners and nulls every bound field, viewAnimator included, so the activity no
     * longer holds references to the views.
     */
    protected void unbind(T target) {
      ((TextView) pnumInputView).addTextChangedListener(null);
      target.pnumInput = null;

      ((TextView) passInputView).addTextChangedListener(null);
      target.passInput = null;

      ((TextView) valCodeInputView).addTextChangedListener(null);
      target.valCodeInput = null;

      target.viewAnimator = null;

      nextBtnView.setOnClickListener(null);
      target.nextBtn = null;

      finishBtnView.setOnClickListener(null);
      target.finishBtn = null;

      vCodeBtnView.setOnClickListener(null);
      target.vCodeBtn = null;

      agreeBtnView.setOnClickListener(null);
      target.agreeBtn = null;
    }
  }
}
