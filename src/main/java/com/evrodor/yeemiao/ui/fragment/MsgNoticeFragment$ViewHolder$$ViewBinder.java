/*
 * Fills a MsgNoticeFragment.ViewHolder with the five row views of a notice item, looking each up
 * by id and casting it to the holder field's type. The unbinder returned by bind nulls those
 * fields again and refuses to run twice.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;

public class MsgNoticeFragment$ViewHolder$$ViewBinder<T extends com.evrodor.yeemiao.ui.fragment.MsgNoticeFragment.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required, so a row layout missing any of these ids makes bind throw instead
    // of leaving a null field.
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.red_tag, "field 'redTag'");
    target.redTag = finder.castView(view, R.id.red_tag, "field 'redTag'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.fragment.MsgNoticeFragment.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound/unbound flag, so calling unbind again throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only the holder's fields are cleared; itemView is set by the holder's constructor and is not
     * touched here.
     */
    protected void unbind(T target) {
      target.icon = null;
      target.title = null;
      target.desc = null;
      target.time = null;
      target.redTag = null;

    }
  }
}
