/*
 * Binds an image cell's picture and delete button into an ItemImageViewHolder by resource id, and
 * returns an unbinder that clears both fields. The unbinder holds the holder until its first
 * unbind and throws on any later call. No listeners are attached here, so unbinding only nulls
 * fields.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class PublishContentActivity$MyImageAdapter$ItemImageViewHolder$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.PublishContentActivity.MyImageAdapter.ItemImageViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each required lookup fails with the quoted field name if the cell layout lacks the id, and
    // castView gives the view the field's ImageView type.
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.delete, "field 'deleteButton'");
    target.deleteButton = finder.castView(view, R.id.delete, "field 'deleteButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.PublishContentActivity.MyImageAdapter.ItemImageViewHolder> implements Unbinder {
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
      target.imageView = null;
      target.deleteButton = null;
    }
  }
}
