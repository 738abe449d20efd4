/*
 * Binds ALPayOrderCompleteActivity's three icons, its vaccine container and its money text by
 * resource id, and loads completeString from resources. Each view is a required lookup cast to its
 * field's type. The string is read from the resources of the context that Finder derives from the
 * source. unbind nulls only the five view fields and leaves completeString as it was. A second
 * unbind throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;

public class ALPayOrderCompleteActivity$$ViewBinder<T extends ALPayOrderCompleteActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first, through a factory that subclasses may override, and is
    // returned once every field is filled.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.iv_complete_icon, "field 'mIcon'");
    target.mIcon = (ImageView) finder.castView(view, R.id.iv_complete_icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.iv_complete_icon2, "field 'mIcon2'");
    target.mIcon2 = (ImageView) finder.castView(view, R.id.iv_complete_icon2, "field 'mIcon2'");
    view = finder.findRequiredView(source, R.id.iv_complete_icon3, "field 'mIcon3'");
    target.mIcon3 = (ImageView) finder.castView(view, R.id.iv_complete_icon3, "field 'mIcon3'");
    view = finder.findRequiredView(source, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    target.mVaccineContainer = (ALPayVaccineLinearLayout) finder.castView(view, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    view = finder.findRequiredView(source, R.id.tv_complete_money, "field 'mMoney'");
    target.mMoney = (TextView) finder.castView(view, R.id.tv_complete_money, "field 'mMoney'");
    // The string binding is not a view, so it needs the source's context to reach the resources
    // instead of a view lookup.
    Context context = finder.getContext(source);
    target.completeString = context.getResources().getString(R.string.finish);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ALPayOrderCompleteActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first call, so a repeated unbind is reported as an error rather
      // than ignored.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Mirrors the view assignments in bind. completeString is deliberately left out because it is
     * not a view.
     */
    protected void unbind(T target) {
      target.mIcon = null;
      target.mIcon2 = null;
      target.mIcon3 = null;
      target.mVaccineContainer = null;
      target.mMoney = null;
    }
  }
}
