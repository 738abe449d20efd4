/*
 * Binds the seven views of a reply row onto a ReplyListAdapter.ViewHolder by resource id, and
 * clears them again. Five views are cast to their field types. The reply and more buttons are
 * stored as plain Views, so they need no cast. unbind nulls every field and drops the target, and
 * a second call throws.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.widget.ReplyTextView;

public class ReplyListAdapter$ViewHolder$$ViewBinder<T extends ReplyListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.comment_icon, "field 'head'");
    // The cast must match RemoteImageView, the head field's type, or binding fails for this field.
    target.head = finder.castView(view, R.id.comment_icon, "field 'head'");
    view = finder.findRequiredView(source, R.id.comment_user_name, "field 'name'");
    target.name = finder.castView(view, R.id.comment_user_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.comment_content, "field 'commentContent'");
    target.commentContent = finder.castView(view, R.id.comment_content, "field 'commentContent'");
    view = finder.findRequiredView(source, R.id.comment_address, "field 'address'");
    target.address = finder.castView(view, R.id.comment_address, "field 'address'");
    view = finder.findRequiredView(source, R.id.comment_time, "field 'time'");
    target.time = finder.castView(view, R.id.comment_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.comment_reply_button, "field 'replyButton'");
    // The field type is View, so the found view is assigned without castView.
    target.replyButton = view;
    view = finder.findRequiredView(source, R.id.comment_more_button, "field 'moreButton'");
    target.moreButton = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ReplyListAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Because the target is set to null after the first unbind, this check catches any repeated
      // call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.head = null;
      target.name = null;
      target.commentContent = null;
      target.address = null;
      target.time = null;
      target.replyButton = null;
      target.moreButton = null;
    }
  }
}
