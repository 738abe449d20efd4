/*
 * Connects the login screen's views to its fields and handlers, and disconnects them later. bind
 * finds each required view by id and stores the phone, password and submit views on the activity.
 * Both inputs get a text watcher that forwards each change to the activity's afterTextChanged.
 * Seven views get a debouncing click listener that calls onClick. Every wired view is also kept in
 * the unbinder, so unbind can detach listeners from exactly those views and null the activity
 * fields; a second unbind throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description names both the field and the method, so an error about a missing view lists
    // everything that depends on it.
    view = finder.findRequiredView(source, R.id.login_username, "field 'phoneNumInput' and method 'afterTextChanged'");
    target.phoneNumInput = (EditText) finder.castView(view, R.id.login_username, "field 'phoneNumInput'");
    unbinder.phoneNumView = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // The activity method called afterTextChanged is invoked from this onTextChanged callback,
      // while the watcher's own beforeTextChanged and afterTextChanged do nothing.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // castParam casts the changed text to Editable for the target method. The numbers give the
        // source and target parameter positions used in its error message.
        target.afterTextChanged((Editable) finder.castParam(s, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The password input gets the same watcher, so a change to either input re-evaluates the login
    // button.
    view = finder.findRequiredView(source, R.id.login_password, "field 'passwordInput' and method 'afterTextChanged'");
    target.passwordInput = (EditText) finder.castView(view, R.id.login_password, "field 'passwordInput'");
    unbinder.passwordView = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.afterTextChanged((Editable) finder.castParam(s, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "field 'loginBtn' and method 'onClick'");
    target.loginBtn = finder.castView(view, R.id.submit, "field 'loginBtn'");
    unbinder.submitView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // released on the main thread, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the views bind only a method, so nothing is stored on the activity; the
    // unbinder still keeps each view so that its listener can be removed.
    view = finder.findRequiredView(source, R.id.login_weibo_auth, "method 'onClick'");
    unbinder.weiboAuthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_wechat_auth, "method 'onClick'");
    unbinder.wechatAuthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_qq_auth, "method 'onClick'");
    unbinder.qqAuthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_container, "method 'onClick'");
    unbinder.containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.register_label, "method 'onClick'");
    unbinder.registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.find_password, "method 'onClick'");
    unbinder.findPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps every view that received a listener, because the activity has fields for only three of
   * the nine.
   */
  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    private T target;

    View phoneNumView;

    View passwordView;

    View submitView;

    View weiboAuthView;

    View wechatAuthView;

    View qqAuthView;

    View containerView;

    View registerView;

    View findPasswordView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target means unbind already ran, so a repeated call fails immediately instead of
      // touching cleared fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are cleared on the same view objects that bind wired, and then the three activity
     * fields are nulled. The six click-only views have no activity field to clear.
     */
    protected void unbind(T target) {
      ((TextView) phoneNumView).addTextChangedListener(null);
      target.phoneNumInput = null;

      ((TextView) passwordView).addTextChangedListener(null);
      target.passwordInput = null;

      submitView.setOnClickListener(null);
      target.loginBtn = null;

      weiboAuthView.setOnClickListener(null);

      wechatAuthView.setOnClickListener(null);

      qqAuthView.setOnClickListener(null);

      containerView.setOnClickListener(null);

      registerView.setOnClickListener(null);

      findPasswordView.setOnClickListener(null);
    }
  }
}
