/*
 * Binds ReplyDialog's input field, send button and character-count view from the given source,
 * failing if any one is missing. It returns an unbinder that nulls the three fields once; a second
 * unbind throws IllegalStateException.
 */
package com.evrodor.yeemiao.widget.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ReplyDialog$$ViewBinder<T extends com.evrodor.yeemiao.widget.dialog.ReplyDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.cmm_input, "field 'cmmInput'");
    target.cmmInput = finder.castView(view, R.id.cmm_input, "field 'cmmInput'");
    view = finder.findRequiredView(source, R.id.send_btn, "field 'sendBtn'");
    // The send button is stored as a plain View, so no cast is needed.
    target.sendBtn = view;
    view = finder.findRequiredView(source, R.id.num, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.num, "field 'tvNum'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.widget.dialog.ReplyDialog> implements Unbinder {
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

    /**
     * No listeners are removed here; the ones ReplyDialog attaches itself stay on the views.
     */
    protected void unbind(T target) {
      target.cmmInput = null;
      target.sendBtn = null;
      target.tvNum = null;
    }
  }
}
