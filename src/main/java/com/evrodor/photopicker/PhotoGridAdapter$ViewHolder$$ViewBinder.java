/*
 * Connects PhotoGridAdapter.ViewHolder to its item views. It looks up both required image views by
 * id and assigns them to the holder's fields. Clicks on the check view are routed to the holder's
 * onClick. It returns an unbinder that later clears those fields and the listener.
 */
package com.evrodor.photopicker;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class PhotoGridAdapter$ViewHolder$$ViewBinder<T extends PhotoGridAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description if the layout lacks the id. The
    // description names the field and method involved.
    view = finder.findRequiredView(source, R.id.iv, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.iv, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.check, "field 'checkTag' and method 'onClick'");
    target.checkTag = finder.castView(view, R.id.check, "field 'checkTag'");
    // The check view is kept in the unbinder so its listener can still be removed after the
    // target's fields are nulled.
    unbinder.view2131559169 = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap toggles the check state
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PhotoGridAdapter.ViewHolder> implements Unbinder {
    private T target;

    View view2131559169;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Unbinding twice throws. The target is nulled after the first call, so a cleared binding
     * cannot be reused.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mImageView = null;
      view2131559169.setOnClickListener(null);
      target.checkTag = null;
    }
  }
}
