/*
 * Binds the four views of an ALPaySelectVaccineAdapter.PaySelectHolder (image, name, brand and
 * price) from a source view by resource id. It returns an unbinder that later nulls those fields
 * again. The unbinder holds the target only until its first unbind, and a second call throws
 * IllegalStateException.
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
public class ALPaySelectVaccineAdapter$PaySelectHolder$$ViewBinder<T extends ALPaySelectVaccineAdapter.PaySelectHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each quoted label is passed to the finder so that a failed lookup or cast can report which
    // field it was.
    view = finder.findRequiredView(source, R.id.iv_select_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.iv_select_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.tv_select_vacName, "field 'mVacName'");
    target.mVacName = finder.castView(view, R.id.tv_select_vacName, "field 'mVacName'");
    view = finder.findRequiredView(source, R.id.tv_select_vacBrand, "field 'mVacBrand'");
    target.mVacBrand = finder.castView(view, R.id.tv_select_vacBrand, "field 'mVacBrand'");
    view = finder.findRequiredView(source, R.id.tv_select_money, "field 'mMoney'");
    target.mMoney = finder.castView(view, R.id.tv_select_money, "field 'mMoney'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ALPaySelectVaccineAdapter.PaySelectHolder> implements Unbinder {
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

    /**
     * This must clear the same four fields that bind sets.
     */
    protected void unbind(T target) {
      target.mImage = null;
      target.mVacName = null;
      target.mVacBrand = null;
      target.mMoney = null;
    }
  }
}
