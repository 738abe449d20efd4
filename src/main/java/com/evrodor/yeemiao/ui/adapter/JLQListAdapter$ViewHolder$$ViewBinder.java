/*
 * Binds each view field of a JLQListAdapter.ViewHolder to the child view with the matching id
 * inside the given source, and returns an Unbinder that later clears those fields. bind looks up
 * every id in turn and writes the cast result into the holder. The InnerUnbinder keeps the holder
 * until unbind is called once, then drops all view references and its own reference to the holder.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.text.CircleReplyTextView;
import com.evrodor.yeemiao.widget.ContentTextView;

public class JLQListAdapter$ViewHolder$$ViewBinder<T extends JLQListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and holds the same target, so it can clear exactly
    // the fields that bind fills.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // One reused local receives each found view before it is cast and stored.
    View view;
    // findRequiredView fails with an error naming the field when the id has no view in source, so
    // a layout missing any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.publisher_icon, "field 'icon'");
    // castView converts the found view to the declared field type; a view of the wrong class also
    // fails with the field description.
    target.icon = finder.castView(view, R.id.publisher_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.publisher_name, "field 'name'");
    target.name = finder.castView(view, R.id.publisher_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.publish_content, "field 'content'");
    target.content = finder.castView(view, R.id.publish_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.image_container, "field 'imgCnt'");
    target.imgCnt = finder.castView(view, R.id.image_container, "field 'imgCnt'");
    view = finder.findRequiredView(source, R.id.img1, "field 'img1'");
    target.img1 = finder.castView(view, R.id.img1, "field 'img1'");
    view = finder.findRequiredView(source, R.id.img2, "field 'img2'");
    target.img2 = finder.castView(view, R.id.img2, "field 'img2'");
    view = finder.findRequiredView(source, R.id.img3, "field 'img3'");
    target.img3 = finder.castView(view, R.id.img3, "field 'img3'");
    view = finder.findRequiredView(source, R.id.publish_time, "field 'date'");
    target.date = finder.castView(view, R.id.publish_time, "field 'date'");
    view = finder.findRequiredView(source, R.id.praise_count, "field 'praise'");
    target.praise = finder.castView(view, R.id.praise_count, "field 'praise'");
    view = finder.findRequiredView(source, R.id.comment_count, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment_count, "field 'comment'");
    view = finder.findRequiredView(source, R.id.publish_address, "field 'addr'");
    target.addr = finder.castView(view, R.id.publish_address, "field 'addr'");
    view = finder.findRequiredView(source, R.id.hot_mark, "field 'hotMark'");
    target.hotMark = finder.castView(view, R.id.hot_mark, "field 'hotMark'");
    // The reply container and its three reply lines are bound separately, so the adapter can hide
    // the container and each line on its own.
    view = finder.findRequiredView(source, R.id.reply_container, "field 'replyLayout'");
    target.replyLayout = finder.castView(view, R.id.reply_container, "field 'replyLayout'");
    view = finder.findRequiredView(source, R.id.tv_reply1, "field 'reply1'");
    target.reply1 = finder.castView(view, R.id.tv_reply1, "field 'reply1'");
    view = finder.findRequiredView(source, R.id.tv_reply2, "field 'reply2'");
    target.reply2 = finder.castView(view, R.id.tv_reply2, "field 'reply2'");
    view = finder.findRequiredView(source, R.id.tv_reply3, "field 'reply3'");
    target.reply3 = finder.castView(view, R.id.tv_reply3, "field 'reply3'");
    view = finder.findRequiredView(source, R.id.tv_reply_num, "field 'replyNum'");
    target.replyNum = finder.castView(view, R.id.tv_reply_num, "field 'replyNum'");
    // The returned unbinder is the only handle that can later null these fields.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound holder and clears its view fields; it can be subclassed to clear extra state
   * through the protected unbind(T).
   */
  protected static class InnerUnbinder<T extends JLQListAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of silently doing nothing, because the target was already set
      // to null by the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference makes the unbinder unusable afterwards and lets the holder be
      // collected.
      target = null;
    }

    /**
     * Sets every view field assigned in bind back to null, in the same order, so the holder no
     * longer keeps the views alive.
     */
    protected void unbind(T target) {
      target.icon = null;
      target.name = null;
      target.content = null;
      target.imgCnt = null;
      target.img1 = null;
      target.img2 = null;
      target.img3 = null;
      target.date = null;
      target.praise = null;
      target.comment = null;
      target.addr = null;
      target.hotMark = null;
      target.replyLayout = null;
      target.reply1 = null;
      target.reply2 = null;
      target.reply3 = null;
      target.replyNum = null;
    }
  }
}
