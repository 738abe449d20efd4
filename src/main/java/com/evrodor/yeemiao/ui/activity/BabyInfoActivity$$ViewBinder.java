/*
 * Binds the baby-info screen's views to the fields of a BabyInfoActivity and routes taps on its
 * clickable rows and button to the activity's single onClick. bind fills the target's fields in a
 * fixed order and returns an InnerUnbinder. That unbinder keeps its own references to every view
 * that received a click listener. Calling unbind later detaches those listeners and nulls the
 * target's fields, and it may be called only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;

public class BabyInfoActivity$$ViewBinder<T extends BabyInfoActivity> implements ViewBinder<T> {
  /**
   * Each view is looked up in source by resource id and then cast to the field's declared type.
   * The quoted description names the field, and Butter Knife uses it in the error it raises when a
   * required view is missing or has the wrong type, so a layout without any of these ids fails
   * here rather than later.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.head, "field 'headView'");
    target.headView = finder.castView(view, R.id.head, "field 'headView'");
    view = finder.findRequiredView(source, R.id.nick_name, "field 'tvNickName'");
    target.tvNickName = finder.castView(view, R.id.nick_name, "field 'tvNickName'");
    view = finder.findRequiredView(source, R.id.tv_birthday, "field 'tvBirth'");
    target.tvBirth = finder.castView(view, R.id.tv_birthday, "field 'tvBirth'");
    view = finder.findRequiredView(source, R.id.tv_sex, "field 'tvSex'");
    target.tvSex = finder.castView(view, R.id.tv_sex, "field 'tvSex'");
    view = finder.findRequiredView(source, R.id.tv_hospital, "field 'tvHospital'");
    target.tvHospital = finder.castView(view, R.id.tv_hospital, "field 'tvHospital'");
    view = finder.findRequiredView(source, R.id.tv_qr_code, "field 'tvQrCode'");
    target.tvQrCode = finder.castView(view, R.id.tv_qr_code, "field 'tvQrCode'");
    view = finder.findRequiredView(source, R.id.qr_code_title, "field 'tvQrCodeTitle'");
    target.tvQrCodeTitle = finder.castView(view, R.id.qr_code_title, "field 'tvQrCodeTitle'");
    view = finder.findRequiredView(source, R.id.baby_real_name, "field 'tvRealName'");
    target.tvRealName = finder.castView(view, R.id.baby_real_name, "field 'tvRealName'");
    // Fields typed as plain View are assigned directly without castView, since any found view
    // already satisfies that type.
    view = finder.findRequiredView(source, R.id.rl_id_code, "field 'babyIdCodeLayout'");
    target.babyIdCodeLayout = view;
    view = finder.findRequiredView(source, R.id.tv_baby_id_code, "field 'babyIdCodeView'");
    target.babyIdCodeView = finder.castView(view, R.id.tv_baby_id_code, "field 'babyIdCodeView'");
    // For rows that are both a field and a click source, the same view is also stored on the
    // unbinder, so its listener can be removed even after the target's field is cleared.
    view = finder.findRequiredView(source, R.id.rl_icon, "field 'rlIcon' and method 'onClick'");
    target.rlIcon = view;
    unbinder.iconClickView = view;
    // Every clickable row forwards to the same target.onClick, which tells them apart by view id.
    // The debouncing wrapper drops a second tap that arrives before the first has been handled, so
    // one tap cannot launch a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_nickname, "field 'rlNickName' and method 'onClick'");
    target.rlNickName = view;
    unbinder.nickNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_realname, "field 'rlRealName' and method 'onClick'");
    target.rlRealName = view;
    unbinder.realNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_birthday, "field 'rlBith' and method 'onClick'");
    target.rlBith = view;
    unbinder.birthdayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_sex, "field 'rlSex' and method 'onClick'");
    target.rlSex = view;
    unbinder.sexClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_hospital, "field 'rlHospital' and method 'onClick'");
    target.rlHospital = view;
    unbinder.hospitalClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The QR-code row, both dividers and the tip are bound as fields only, with no listener, so
    // they never reach onClick through this binding.
    view = finder.findRequiredView(source, R.id.rl_qr_code, "field 'rlQrCode'");
    target.rlQrCode = view;
    view = finder.findRequiredView(source, R.id.divider_rl_qr_code, "field 'divderQrCodeView'");
    target.divderQrCodeView = view;
    view = finder.findRequiredView(source, R.id.divider_rl_id_code, "field 'divderIdCodeView'");
    target.divderIdCodeView = view;
    view = finder.findRequiredView(source, R.id.syc_btn, "field 'sycBtn' and method 'onClick'");
    target.sycBtn = view;
    unbinder.sycBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = view;
    return unbinder;
  }

  /**
   * Returns the object whose unbind undoes this binding; a subclass can override it to supply its
   * own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound target plus each view that had a listener attached, so that unbind can reverse
   * bind's work.
   */
  protected static class InnerUnbinder<T extends BabyInfoActivity> implements Unbinder {
    private T target;

    /**
     * Each of these seven views is the exact instance whose listener bind set and unbind clears;
     * they are assigned only inside bind.
     */
    View iconClickView;

    View nickNameClickView;

    View realNameClickView;

    View sexClickView;

    View birthdayClickView;

    View hospitalClickView;

    View sycBtnClickView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so subclasses extend the per-field clearing through unbind(T) while the once-only
     * guard stays in place.
     */
    @Override public final void unbind() {
      // target is nulled after the first successful call, so a second call throws instead of
      // clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind set, so the activity stops holding references to the views of
     * its layout.
     */
    protected void unbind(T target) {
      target.headView = null;
      target.tvNickName = null;
      target.tvBirth = null;
      target.tvSex = null;
      target.tvHospital = null;
      target.tvQrCode = null;
      target.tvQrCodeTitle = null;
      target.tvRealName = null;
      target.babyIdCodeLayout = null;
      target.babyIdCodeView = null;
      // Listeners are removed before the field is nulled because the anonymous listeners capture
      // target; leaving them attached would keep the activity reachable from the views.
      iconClickView.setOnClickListener(null);
      target.rlIcon = null;
      nickNameClickView.setOnClickListener(null);
      target.rlNickName = null;
      realNameClickView.setOnClickListener(null);
      target.rlRealName = null;
      birthdayClickView.setOnClickListener(null);
      target.rlBith = null;
      sexClickView.setOnClickListener(null);
      target.rlSex = null;
      hospitalClickView.setOnClickListener(null);
      target.rlHospital = null;
      target.rlQrCode = null;
      target.divderQrCodeView = null;
      target.divderIdCodeView = null;
      sycBtnClickView.setOnClickListener(null);
      target.sycBtn = null;
      target.tip = null;
    }
  }
}
