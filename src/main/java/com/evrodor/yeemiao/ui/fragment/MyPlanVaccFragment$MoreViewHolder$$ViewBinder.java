/*
 * Binds MoreViewHolder's root, icon and desc views by id and routes clicks on root to the holder's
 * onClick through a DebouncingOnClickListener. The returned unbinder keeps the root view so that
 * unbind can detach that listener before it nulls the fields. A second unbind throws
 * IllegalStateException.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class MyPlanVaccFragment$MoreViewHolder$$ViewBinder<T extends MyPlanVaccFragment.MoreViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.item_root, "field 'root' and method 'onClick'");
    target.root = view;
    // The view is kept on the unbinder because target.root is nulled during unbind, while the
    // listener still has to be removed from the view itself.
    unbinder.rootView = view;
    // The debouncing listener filters repeated clicks in quick succession, so one tap cannot
    // toggle the expansion twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = (TextView) finder.castView(view, R.id.desc, "field 'desc'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MyPlanVaccFragment.MoreViewHolder> implements Unbinder {
    private T target;

    View rootView;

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
      // Removing the listener drops the anonymous listener's reference to the holder.
      rootView.setOnClickListener(null);
      target.root = null;
      target.icon = null;
      target.desc = null;
    }
  }
}
