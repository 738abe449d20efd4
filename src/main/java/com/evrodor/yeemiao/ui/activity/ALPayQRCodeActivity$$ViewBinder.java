/*
 * Wires an ALPayQRCodeActivity to its layout and resources. bind looks up each required view by id
 * and casts it into the matching target field, forwards debounced taps on the QR image to
 * codeClick, and loads a bitmap, a color and two strings from the source's resources. It returns
 * an InnerUnbinder that holds the target and the QR image view. unbind removes that click listener
 * and nulls the view fields but leaves the resource fields set; a second unbind throws because the
 * target is cleared after the first.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ALPayQRCodeActivity$$ViewBinder<T extends ALPayQRCodeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The description string names the field and the method, so an error for a missing view says
    // which binding needed it.
    view = finder.findRequiredView(source, R.id.iv_QRCode, "field 'mQRCode' and method 'codeClick'");
    target.mQRCode = finder.castView(view, R.id.iv_QRCode, "field 'mQRCode'");
    // Saved because the local view is reused for later lookups, and unbind must clear the listener
    // on this exact view.
    unbinder.qrCodeView = view;
    // Debouncing keeps quick repeated taps from calling codeClick more than once in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.codeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    target.mVaccineContainer = finder.castView(view, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    view = finder.findRequiredView(source, R.id.tv_qr_code_money, "field 'mMoney'");
    target.mMoney = finder.castView(view, R.id.tv_qr_code_money, "field 'mMoney'");
    view = finder.findRequiredView(source, R.id.tv_qr_code_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.tv_qr_code_name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.tv_qr_code_hospital, "field 'mHospitalAddress'");
    target.mHospitalAddress = finder.castView(view, R.id.tv_qr_code_hospital, "field 'mHospitalAddress'");
    view = finder.findRequiredView(source, R.id.tv_qr_code_applyText, "field 'mApplyText'");
    target.mApplyText = finder.castView(view, R.id.tv_qr_code_applyText, "field 'mApplyText'");
    view = finder.findRequiredView(source, R.id.tv_qr_code, "field 'mCode'");
    target.mCode = finder.castView(view, R.id.tv_qr_code, "field 'mCode'");
    // The color is read with the context's theme so that themed color values resolve.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.bitmap = BitmapFactory.decodeResource(res, R.drawable.app_icon);
    target.blueColor = Utils.getColor(res, theme, R.color.blue_2ecde1);
    target.applyRefundString = res.getString(R.string.pay_apply_refund);
    target.userHint = res.getString(R.string.pay_doctor_qr_code);
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder that also clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends ALPayQRCodeActivity> implements Unbinder {
    private T target;

    View qrCodeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a double unbind, since the first call sets target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // qrCodeView is never null here because bind sets it before returning the unbinder.
      qrCodeView.setOnClickListener(null);
      target.mQRCode = null;
      target.mVaccineContainer = null;
      target.mMoney = null;
      target.mName = null;
      target.mHospitalAddress = null;
      target.mApplyText = null;
      target.mCode = null;
    }
  }
}
