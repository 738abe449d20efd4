/*
 * Connects each view field of the reply-message row holder to its view, found by id in a given
 * source, and clears those fields again on unbind. bind looks up every required view in turn,
 * casts it to the field's type and assigns it. It returns an unbinder that keeps the holder and
 * nulls the same nine fields when unbind is called. The unbinder allows one unbind per bind.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;

public class ReplyMessageAdapter$ViewHolder$$ViewBinder<T extends ReplyMessageAdapter.ViewHolder> implements ViewBinder<T> {
  protected static class InnerUnbinder<T extends ReplyMessageAdapter.ViewHolder> implements Unbinder {
    /**
     * Holds the bound holder until unbind runs; null afterwards marks the bindings as cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind on the same instance fails here instead of nulling fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind set so the holder no longer refers to the row's views; the list
     * of fields must match bind.
     */
    protected void unbind(T target) {
      target.content = null;
      target.userHead = null;
      target.userName = null;
      target.replyTime = null;
      target.replyContent = null;
      target.targetContent = null;
      target.messageFrom = null;
      target.question = null;
      target.replyButton = null;
    }
  }

  @Override
  public Unbinder bind(final Finder finder, final T target, final Object source) {
    // The unbinder is created before any lookup, so if a view is missing the exception leaves the
    // fields bound so far set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // content is kept as a plain View, so it needs no cast; each description string names the
    // field in the error raised when a view is missing or has the wrong type.
    view = (View) finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = (View) finder.findRequiredView(source, R.id.user_head, "field 'userHead'");
    target.userHead = (RemoteImageView) finder.castView(view, R.id.user_head, "field 'userHead'");
    view = (View) finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) finder.castView(view, R.id.user_name, "field 'userName'");
    view = (View) finder.findRequiredView(source, R.id.reply_time, "field 'replyTime'");
    target.replyTime = (TextView) finder.castView(view, R.id.reply_time, "field 'replyTime'");
    view = (View) finder.findRequiredView(source, R.id.reply_content, "field 'replyContent'");
    target.replyContent = (TextView) finder.castView(view, R.id.reply_content, "field 'replyContent'");
    view = (View) finder.findRequiredView(source, R.id.target_content, "field 'targetContent'");
    target.targetContent = (TextView) finder.castView(view, R.id.target_content, "field 'targetContent'");
    view = (View) finder.findRequiredView(source, R.id.message_from, "field 'messageFrom'");
    target.messageFrom = (TextView) finder.castView(view, R.id.message_from, "field 'messageFrom'");
    view = (View) finder.findRequiredView(source, R.id.tv_message_question, "field 'question'");
    target.question = (TextView) finder.castView(view, R.id.tv_message_question, "field 'question'");
    view = (View) finder.findRequiredView(source, R.id.reply_btn, "field 'replyButton'");
    target.replyButton = (RelativeLayout) finder.castView(view, R.id.reply_btn, "field 'replyButton'");

    return unbinder;
  }

  /**
   * Overridable factory, so a subclass can return an unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }
}
