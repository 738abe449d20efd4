/*
 * Binds the image, corner mark and ripple views of one lesson row to the fields of
 * DoumiaoLessonsActivity.ViewHolder, failing through findRequiredView when any view is missing.
 * The returned unbinder keeps the holder and, on its single allowed unbind, nulls the three
 * fields.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.CornerMarkTextView;

public class DoumiaoLessonsActivity$ViewHolder$$ViewBinder<T extends DoumiaoLessonsActivity.ViewHolder>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.corner_mark, "field 'mark'");
    target.mark = finder.castView(view, R.id.corner_mark, "field 'mark'");
    // The ripple field is a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.ripple, "field 'ripple'");
    target.ripple = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DoumiaoLessonsActivity.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, since the first one cleared the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.img = null;
      target.mark = null;
      target.ripple = null;
    }
  }
}
