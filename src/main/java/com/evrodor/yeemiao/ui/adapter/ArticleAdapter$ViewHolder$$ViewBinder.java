/*
 * Binds the six views of an ArticleAdapter.ViewHolder from a source view by resource id: the
 * feature label, icon, title, summary, read count and comment count. It returns an InnerUnbinder
 * that nulls the same fields. unbind works once and throws IllegalStateException if it is called
 * again.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class ArticleAdapter$ViewHolder$$ViewBinder<T extends ArticleAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Two fields map to differently named ids: tvReadTotal to tv_readTotalQty, and tvCommentTotal
    // to tv_comment_count. Each quoted label is passed to the finder for error reporting.
    view = finder.findRequiredView(source, R.id.tv_feature, "field 'tvFeature'");
    target.tvFeature = finder.castView(view, R.id.tv_feature, "field 'tvFeature'");
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.iv_icon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_summary, "field 'tvSummary'");
    target.tvSummary = finder.castView(view, R.id.tv_summary, "field 'tvSummary'");
    view = finder.findRequiredView(source, R.id.tv_readTotalQty, "field 'tvReadTotal'");
    target.tvReadTotal = finder.castView(view, R.id.tv_readTotalQty, "field 'tvReadTotal'");
    view = finder.findRequiredView(source, R.id.tv_comment_count, "field 'tvCommentTotal'");
    target.tvCommentTotal = finder.castView(view, R.id.tv_comment_count, "field 'tvCommentTotal'");
    return unbinder;
  }

  /**
   * This hook returns the unbinder, and a binder for a subclass of the holder can override it to
   * clear extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ArticleAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, so any repeated unbind throws instead of touching
      // the holder again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tvFeature = null;
      target.ivIcon = null;
      target.tvTitle = null;
      target.tvSummary = null;
      target.tvReadTotal = null;
      target.tvCommentTotal = null;
    }
  }
}
