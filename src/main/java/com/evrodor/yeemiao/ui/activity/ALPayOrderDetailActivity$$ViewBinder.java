/*
 * Looks up each view of the order detail screen in `source` through the Finder, casts it to the
 * field's type and stores it on the activity, then resolves two colors from the source's context.
 * `bind` gets its Unbinder from the overridable `createUnbinder` hook and returns it after all
 * lookups succeed. That unbinder later nulls the same sixteen view fields. The two color ints stay
 * set. The unbinder can be used once; a second `unbind` throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.common.widget.RoundRectTextView;

public class ALPayOrderDetailActivity$$ViewBinder<T extends ALPayOrderDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup, but it is only returned if every lookup below
    // succeeds.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // With ButterKnife's required lookup, an id missing from `source` raises an error rather than
    // yielding null. The quoted field name is only used in that error's message.
    view = finder.findRequiredView(source, R.id.ll_stateContainer, "field 'mStateContainer'");
    target.mStateContainer = (LinearLayout) finder.castView(view, R.id.ll_stateContainer, "field 'mStateContainer'");
    // `margin` and `mLine` are declared as plain View, so they are stored without a castView step.
    view = finder.findRequiredView(source, R.id.view_margin, "field 'margin'");
    target.margin = view;
    view = finder.findRequiredView(source, R.id.iv_detail_stateIcon, "field 'mStateIcon'");
    target.mStateIcon = (ImageView) finder.castView(view, R.id.iv_detail_stateIcon, "field 'mStateIcon'");
    view = finder.findRequiredView(source, R.id.tv_detail_stateText, "field 'mStateText'");
    target.mStateText = (TextView) finder.castView(view, R.id.tv_detail_stateText, "field 'mStateText'");
    view = finder.findRequiredView(source, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    target.mVaccineContainer = (ALPayVaccineLinearLayout) finder.castView(view, R.id.vl_vaccineContainer, "field 'mVaccineContainer'");
    view = finder.findRequiredView(source, R.id.tv_detail_money, "field 'mMoney'");
    target.mMoney = (TextView) finder.castView(view, R.id.tv_detail_money, "field 'mMoney'");
    view = finder.findRequiredView(source, R.id.tv_childCode, "field 'mChildCode'");
    target.mChildCode = (TextView) finder.castView(view, R.id.tv_childCode, "field 'mChildCode'");
    view = finder.findRequiredView(source, R.id.tv_childName, "field 'mChildName'");
    target.mChildName = (TextView) finder.castView(view, R.id.tv_childName, "field 'mChildName'");
    view = finder.findRequiredView(source, R.id.tv_hospitalAddress, "field 'mHospitalAddress'");
    target.mHospitalAddress = (TextView) finder.castView(view, R.id.tv_hospitalAddress, "field 'mHospitalAddress'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'mTime'");
    target.mTime = (TextView) finder.castView(view, R.id.tv_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.tv_child_time, "field 'mChildTime'");
    target.mChildTime = (TextView) finder.castView(view, R.id.tv_child_time, "field 'mChildTime'");
    view = finder.findRequiredView(source, R.id.tv_orderNumber, "field 'mOrderNumber'");
    target.mOrderNumber = (TextView) finder.castView(view, R.id.tv_orderNumber, "field 'mOrderNumber'");
    view = finder.findRequiredView(source, R.id.rt_pay_payButton, "field 'mPayButton'");
    target.mPayButton = (RoundRectTextView) finder.castView(view, R.id.rt_pay_payButton, "field 'mPayButton'");
    view = finder.findRequiredView(source, R.id.ll_order_bgContainer1, "field 'mBgContainer1'");
    target.mBgContainer1 = (LinearLayout) finder.castView(view, R.id.ll_order_bgContainer1, "field 'mBgContainer1'");
    view = finder.findRequiredView(source, R.id.ll_order_bgContainer2, "field 'mBgContainer2'");
    target.mBgContainer2 = (LinearLayout) finder.castView(view, R.id.ll_order_bgContainer2, "field 'mBgContainer2'");
    view = finder.findRequiredView(source, R.id.view_line, "field 'mLine'");
    target.mLine = view;
    // The colors come from the source's own context, and its theme is passed in so themed color
    // resources resolve against the screen's theme.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.green67d668 = Utils.getColor(res, theme, R.color.green_67d668);
    target.gray878787 = Utils.getColor(res, theme, R.color.gray_878787);
    return unbinder;
  }

  /**
   * Subclasses can override this to supply an InnerUnbinder subclass that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound activity until `unbind`. A null target marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends ALPayOrderDetailActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // This makes unbinding single-use: the first call nulls `target`, so any later call lands
      // here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference after clearing lets the unbinder stop pointing at the activity.
      target = null;
    }

    /**
     * Clears only the sixteen view fields set in `bind`. `green67d668` and `gray878787` keep their
     * resolved values.
     */
    protected void unbind(T target) {
      target.mStateContainer = null;
      target.margin = null;
      target.mStateIcon = null;
      target.mStateText = null;
      target.mVaccineContainer = null;
      target.mMoney = null;
      target.mChildCode = null;
      target.mChildName = null;
      target.mHospitalAddress = null;
      target.mTime = null;
      target.mChildTime = null;
      target.mOrderNumber = null;
      target.mPayButton = null;
      target.mBgContainer1 = null;
      target.mBgContainer2 = null;
      target.mLine = null;
    }
  }
}
