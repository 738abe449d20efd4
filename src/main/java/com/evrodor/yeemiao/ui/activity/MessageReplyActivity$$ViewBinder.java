/*
 * Connects MessageReplyActivity's reply field and character counter to their views and removes
 * that wiring again on unbind. bind looks up both views by id, stores them in the activity's
 * fields, and adds a text watcher to the reply field. InnerUnbinder keeps the reply field and its
 * watcher so that unbind can detach exactly that watcher before it clears the fields.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class MessageReplyActivity$$ViewBinder<T extends MessageReplyActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Looking the view up as required means a layout without this id fails here during bind rather
    // than later with a null field.
    view = finder.findRequiredView(source, R.id.et_message_reply, "field 'editText' and method 'afterTextChanged'");
    target.editText = finder.castView(view, R.id.et_message_reply, "field 'editText'");
    unbinder.editTextView = view;
    TextWatcher editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only the in-progress callback forwards to the activity, so the counter updates on every
        // edit; the before and after callbacks are left empty.
        target.afterTextChanged(finder.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    unbinder.editTextViewTextWatcher = editTextWatcher;
    ((TextView) view).addTextChangedListener(editTextWatcher);
    view = finder.findRequiredView(source, R.id.tv_message_display, "field 'numText'");
    target.numText = finder.castView(view, R.id.tv_message_display, "field 'numText'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MessageReplyActivity> implements Unbinder {
    private T target;

    View editTextView;

    TextWatcher editTextViewTextWatcher;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Clearing target after the first unbind makes a second call throw instead of nulling the
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      ((TextView) editTextView).removeTextChangedListener(editTextViewTextWatcher);
      editTextViewTextWatcher = null;

      target.editText = null;
      target.numText = null;
    }
  }
}
