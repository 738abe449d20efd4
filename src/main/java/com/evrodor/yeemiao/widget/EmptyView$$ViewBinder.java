/*
 * Connects EmptyView's three view fields to views found by id, and clears them again on unbind.
 * bind fetches each id from source with findRequiredView and casts the two text views with
 * castView. The returned unbinder holds the target until unbind sets the fields back to null.
 */
package com.evrodor.yeemiao.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class EmptyView$$ViewBinder<T extends EmptyView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field description is used in the error message when the view is not found.
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'emptyTextView'");
    target.emptyTextView = finder.castView(view, R.id.tv_tip, "field 'emptyTextView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    // The progress view is kept as a plain View, so no cast is needed.
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.progress_tip, "field 'progressTextView'");
    target.progressTextView = finder.castView(view, R.id.progress_tip, "field 'progressTextView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends EmptyView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first unbind clears the target, so a second unbind throws instead of clearing the
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclasses can override this to clear further fields.
     */
    protected void unbind(T target) {
      target.emptyTextView = null;
      target.progressView = null;
      target.progressTextView = null;
    }
  }
}
