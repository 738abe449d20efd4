/*
 * Binds a list row's ViewHolder to its three views: the effects text, the name text and the
 * payment mark. Each one is looked up by id in the row view and cast to the field's type. The
 * returned unbinder clears the same three fields.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.widget.PaymentMark;

public class VaccMimeticFragment$ViewHolder$$ViewBinder<T extends com.evrodor.yeemiao.ui.fragment.VaccMimeticFragment.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The views are found and cast one at a time. If any id is missing, binding stops at that
    // view, and fields bound before it stay set.
    view = finder.findRequiredView(source, R.id.tv_effects, "field 'tvEffects'");
    target.tvEffects = finder.castView(view, R.id.tv_effects, "field 'tvEffects'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_mark, "field 'tvMark'");
    target.tvMark = finder.castView(view, R.id.tv_mark, "field 'tvMark'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.fragment.VaccMimeticFragment.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the target after clearing means the unbinder holds no reference to the row, and
      // any later unbind call throws.
      target = null;
    }

    /**
     * Clears exactly the fields that bind set. A new bound field needs a matching line here.
     */
    protected void unbind(T target) {
      target.tvEffects = null;
      target.tvName = null;
      target.tvMark = null;
    }
  }
}
