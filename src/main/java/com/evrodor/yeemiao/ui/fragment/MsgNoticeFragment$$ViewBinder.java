/*
 * Connects a MsgNoticeFragment to its inflated views. bind finds each required view by id, casts
 * it to the field's type and stores it on the fragment. It also wires the read_mark view's clicks
 * to the fragment's onClick through a debouncing listener. The returned unbinder keeps the
 * fragment and the read_mark view so unbind can clear every field and the click listener again.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class MsgNoticeFragment$$ViewBinder<T extends com.evrodor.yeemiao.ui.fragment.MsgNoticeFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an exception naming the field when the id is absent from the
    // layout, so the layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.ptr_lazy_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.un_read, "field 'unRead'");
    target.unRead = finder.castView(view, R.id.un_read, "field 'unRead'");
    view = finder.findRequiredView(source, R.id.read_mark, "field 'readMark' and method 'onClick'");
    target.readMark = finder.castView(view, R.id.read_mark, "field 'readMark'");
    unbinder.readMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.un_read_message_layout, "field 'unReadMessageLayout'");
    target.unReadMessageLayout = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.fragment.MsgNoticeFragment> implements Unbinder {
    private T target;

    View readMarkView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call throws, because target is cleared after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.listView = null;
      target.unRead = null;

      // Removing the listener drops the view's reference back to the fragment.
      readMarkView.setOnClickListener(null);
      target.readMark = null;
      target.unReadMessageLayout = null;

    }
  }
}
