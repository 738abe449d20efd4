/*
 * Connects an AskQuestionDetailedAdapter.ViewHolder to the views of one row. bind finds each of
 * the three required views by resource id in the given source and casts it into the matching
 * holder field. It returns an unbinder that remembers the holder. Calling unbind on that unbinder
 * nulls the same three fields and then drops the holder, so a second unbind call throws
 * IllegalStateException. The field-name strings given to the finder only label the error raised
 * when a view is missing or has the wrong type.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.text.AskReplyTextView;

public class AskQuestionDetailedAdapter$ViewHolder$$ViewBinder<T extends AskQuestionDetailedAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.rl_ask_repley_hot, "field 'mHot'");
    target.mHot = finder.castView(view, R.id.rl_ask_repley_hot, "field 'mHot'");
    view = finder.findRequiredView(source, R.id.tv_ask_reply_doctorReply, "field 'mDoctorReply'");
    target.mDoctorReply = finder.castView(view, R.id.tv_ask_reply_doctorReply, "field 'mDoctorReply'");
    view = finder.findRequiredView(source, R.id.tv_ask_reply_replyInfo, "field 'replyInfo'");
    target.replyInfo = finder.castView(view, R.id.tv_ask_reply_replyInfo, "field 'replyInfo'");
    return unbinder;
  }

  /**
   * Protected and separate from bind, so a subclass can return its own InnerUnbinder that clears
   * more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AskQuestionDetailedAdapter.ViewHolder> implements Unbinder {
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
      target.mHot = null;
      target.mDoctorReply = null;
      target.replyInfo = null;
    }
  }
}
