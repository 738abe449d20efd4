/*
 * Binds the eight views of a publish list row onto a PublishAdapter.ViewHolder by resource id, and
 * clears them again later. bind looks up each required view in the source through the Finder,
 * casts it to the field's type and stores it on the target, then returns an InnerUnbinder that
 * holds the same target. Calling unbind on that object nulls every bound field and drops the
 * target, so the bindings can be cleared exactly once.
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

public class PublishAdapter$ViewHolder$$ViewBinder<T extends PublishAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and is only returned once all eight fields are
    // set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description goes with both the lookup and the cast, so a missing id or a
    // view of the wrong type can name the field it was meant for.
    view = finder.findRequiredView(source, R.id.tv_item_publish_message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.tv_item_publish_message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.ll_item_publish_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.ll_item_publish_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.tv_item_publish_date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.tv_item_publish_date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.tv_item_publish_comment, "field 'mComment'");
    target.mComment = finder.castView(view, R.id.tv_item_publish_comment, "field 'mComment'");
    view = finder.findRequiredView(source, R.id.tv_item_publish_praise, "field 'mPraise'");
    target.mPraise = finder.castView(view, R.id.tv_item_publish_praise, "field 'mPraise'");
    view = finder.findRequiredView(source, R.id.iv_item_publish_img1, "field 'mImg1'");
    target.mImg1 = finder.castView(view, R.id.iv_item_publish_img1, "field 'mImg1'");
    view = finder.findRequiredView(source, R.id.iv_item_publish_img2, "field 'mImg2'");
    target.mImg2 = finder.castView(view, R.id.iv_item_publish_img2, "field 'mImg2'");
    view = finder.findRequiredView(source, R.id.iv_item_publish_img3, "field 'mImg3'");
    target.mImg3 = finder.castView(view, R.id.iv_item_publish_img3, "field 'mImg3'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PublishAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so a repeated call fails here instead of
      // clearing a holder that was already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This is kept separate from the final unbind() so a subclass can clear further fields; it
     * nulls the same eight fields that bind sets.
     */
    protected void unbind(T target) {
      target.mMessage = null;
      target.mContainer = null;
      target.mDate = null;
      target.mComment = null;
      target.mPraise = null;
      target.mImg1 = null;
      target.mImg2 = null;
      target.mImg3 = null;
    }
  }
}
