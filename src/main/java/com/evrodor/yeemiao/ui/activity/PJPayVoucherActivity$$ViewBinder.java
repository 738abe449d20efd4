/*
 * Wires the views of a PJPayVoucherActivity to its annotated fields and clears them again. bind
 * looks up each layout id in the source, casts the view to the field's declared type and stores it
 * on the target, then returns an InnerUnbinder that holds the target. Calling unbind on that
 * object nulls the same fourteen fields. It works once; a second call throws because the stored
 * target has already been cleared.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.payment.widget.RunningView;
import com.evrodor.module.payment.widget.PJPayVaccineListView;
import com.evrodor.common.widget.RoundRectTextView;

public class PJPayVoucherActivity$$ViewBinder<T extends PJPayVoucherActivity> implements ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids fails binding with
   * an error instead of leaving a null field. The quoted field description in each call is used
   * only for that error message.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    
    view = finder.findRequiredView(source, R.id.iv_pay_icon, "field 'mIcon'");
    target.mIcon = finder.castView(view, R.id.iv_pay_icon, "field 'mIcon'");
    
    view = finder.findRequiredView(source, R.id.baby_code, "field 'mBabyCode'");
    target.mBabyCode = finder.castView(view, R.id.baby_code, "field 'mBabyCode'");
    
    view = finder.findRequiredView(source, R.id.baby_name, "field 'mBabyName'");
    target.mBabyName = finder.castView(view, R.id.baby_name, "field 'mBabyName'");
    
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'mHospital'");
    target.mHospital = finder.castView(view, R.id.hospital_name, "field 'mHospital'");
    
    view = finder.findRequiredView(source, R.id.payment_orderTime, "field 'mOrderDate'");
    target.mOrderDate = finder.castView(view, R.id.payment_orderTime, "field 'mOrderDate'");
    
    view = finder.findRequiredView(source, R.id.order_time, "field 'mOrderTime'");
    target.mOrderTime = finder.castView(view, R.id.order_time, "field 'mOrderTime'");
    
    view = finder.findRequiredView(source, R.id.order_num, "field 'mOrderNumber'");
    target.mOrderNumber = finder.castView(view, R.id.order_num, "field 'mOrderNumber'");
    
    view = finder.findRequiredView(source, R.id.payment_listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.payment_listView, "field 'mListView'");
    
    view = finder.findRequiredView(source, R.id.total_money, "field 'mMoney'");
    target.mMoney = finder.castView(view, R.id.total_money, "field 'mMoney'");
    
    view = finder.findRequiredView(source, R.id.state_button, "field 'mButton'");
    target.mButton = finder.castView(view, R.id.state_button, "field 'mButton'");
    
    view = finder.findRequiredView(source, R.id.payment_c_tel, "field 'mTel'");
    target.mTel = finder.castView(view, R.id.payment_c_tel, "field 'mTel'");
    
    view = finder.findRequiredView(source, R.id.ll_phone_container, "field 'mPhoneContainer'");
    target.mPhoneContainer = finder.castView(view, R.id.ll_phone_container, "field 'mPhoneContainer'");
    
    view = finder.findRequiredView(source, R.id.ll_payment_container, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.ll_payment_container, "field 'mContainer'");
    
    view = finder.findRequiredView(source, R.id.payment_empty_view, "field 'mEmpty'");
    target.mEmpty = finder.castView(view, R.id.payment_empty_view, "field 'mEmpty'");
    
    return unbinder;
  }
  
  /**
   * Kept as a separate protected factory so a subclass binder can return its own InnerUnbinder
   * subclass that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }
  
  /**
   * Holds the only reference to the bound activity. unbind is final, so the once-only check and
   * the clearing of target always wrap the overridable field nulling.
   */
  protected static class InnerUnbinder<T extends PJPayVoucherActivity> implements Unbinder {
    private T target;
    protected InnerUnbinder(T target) {
      this.target = target;
    }
    
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }
    
    /**
     * Takes the target as a parameter so a subclass can override it and clear its own fields as
     * well. Each field nulled here matches one assignment in bind.
     */
    protected void unbind(T target) {
      target.mIcon = null;
      target.mBabyCode = null;
      target.mBabyName = null;
      target.mHospital = null;
      target.mOrderDate = null;
      target.mOrderTime = null;
      target.mOrderNumber = null;
      target.mListView = null;
      target.mMoney = null;
      target.mButton = null;
      target.mTel = null;
      target.mPhoneContainer = null;
      target.mContainer = null;
      target.mEmpty = null;
    }
  }
}
