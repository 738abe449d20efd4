/*
 * Connects FeedbackActivity's views through ButterKnife. The content field, the email field and
 * the character-count label are found by id and stored in the activity. The content field also
 * gets a TextWatcher whose onTextChanged forwards the current text to the activity's
 * afterTextChanged, so the count label updates on each change. The unbinder keeps a reference to
 * the content view for unbind, clears the three fields, and throws IllegalStateException if it is
 * called again.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.fb_content, "field 'contentView' and method 'afterTextChanged'");
    target.contentView = finder.castView(view, R.id.fb_content, "field 'contentView'");
    // The content view is kept in the unbinder so that unbind can reach it after the activity's
    // field is cleared.
    unbinder.contentView = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The activity's handler is named afterTextChanged but is called from onTextChanged. The
        // changed text is cast to Editable through the finder, and the start, before and count
        // arguments are dropped.
        target.afterTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      // beforeTextChanged and afterTextChanged are empty, so only onTextChanged drives the
      // counter.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.fb_email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.fb_email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.ipt_num, "field 'iptNum'");
    target.iptNum = finder.castView(view, R.id.ipt_num, "field 'iptNum'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends FeedbackActivity> implements Unbinder {
    private T target;

    View contentView;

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
      ((TextView) contentView).addTextChangedListener(null);
      target.contentView = null;
      target.emailView = null;
      target.iptNum = null;
    }
  }
}
