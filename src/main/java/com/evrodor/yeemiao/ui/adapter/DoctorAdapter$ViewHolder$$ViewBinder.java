/*
 * Connects a DoctorAdapter.ViewHolder to the twelve required views of a doctor row. These are the
 * avatar image, the clickable container, six text views (mName, mHospital, mKeshi, mDoctorInfo,
 * mLiuyan, mHintAddress) and four separator views. bind looks up each view by resource id in the
 * source, so a missing id makes the finder raise an error naming the field. The returned unbinder
 * remembers the holder. Its unbind nulls all twelve fields and then drops the holder, so a second
 * call throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.RelativeLayout;
import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;

public class DoctorAdapter$ViewHolder$$ViewBinder<T extends DoctorAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.riv_ask_doctor_icon, "field 'mRemote'");
    // castView checks the view against the field's type and reports the field name when they
    // differ.
    target.mRemote = finder.castView(view, R.id.riv_ask_doctor_icon, "field 'mRemote'");
    view = finder.findRequiredView(source, R.id.rl_ask_doctor_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.rl_ask_doctor_container, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.tv_ask_doctor_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.tv_ask_doctor_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.tv_ask_doctor_hospital, "field 'mHospital'");
    target.mHospital = finder.castView(view, R.id.tv_ask_doctor_hospital, "field 'mHospital'");
    view = finder.findRequiredView(source, R.id.tv_ask_doctor_keshi, "field 'mKeshi'");
    target.mKeshi = finder.castView(view, R.id.tv_ask_doctor_keshi, "field 'mKeshi'");
    view = finder.findRequiredView(source, R.id.tv_ask_doctor_doctorInfo, "field 'mDoctorInfo'");
    target.mDoctorInfo = finder.castView(view, R.id.tv_ask_doctor_doctorInfo, "field 'mDoctorInfo'");
    view = finder.findRequiredView(source, R.id.tv_ask_doctor_liuyan, "field 'mLiuyan'");
    target.mLiuyan = finder.castView(view, R.id.tv_ask_doctor_liuyan, "field 'mLiuyan'");
    view = finder.findRequiredView(source, R.id.tv_hint_address, "field 'mHintAddress'");
    target.mHintAddress = finder.castView(view, R.id.tv_hint_address, "field 'mHintAddress'");
    view = finder.findRequiredView(source, R.id.doctor_line, "field 'mLine'");
    // The separator fields are declared as plain View, so the found view is assigned without a
    // cast.
    target.mLine = view;
    view = finder.findRequiredView(source, R.id.doctor_line2, "field 'mLine2'");
    target.mLine2 = view;
    view = finder.findRequiredView(source, R.id.doctor_line3, "field 'mLine3'");
    target.mLine3 = view;
    view = finder.findRequiredView(source, R.id.doctor_line4, "field 'mLine4'");
    target.mLine4 = view;
    return unbinder;
  }

  /**
   * Protected, so a subclass can return an InnerUnbinder that also clears its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends DoctorAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null holder means unbind already ran once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRemote = null;
      target.mContainer = null;
      target.mName = null;
      target.mHospital = null;
      target.mKeshi = null;
      target.mDoctorInfo = null;
      target.mLiuyan = null;
      target.mHintAddress = null;
      target.mLine = null;
      target.mLine2 = null;
      target.mLine3 = null;
      target.mLine4 = null;
    }
  }
}
