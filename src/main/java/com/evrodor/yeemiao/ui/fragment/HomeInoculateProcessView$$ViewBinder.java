/*
 * Binds a HomeInoculateProcessView to its inflated layout with ButterKnife. bind looks up each
 * required view by resource id, stores it in the target's fields, and attaches debounced click
 * listeners that forward to target.onClick. The returned InnerUnbinder keeps the three clickable
 * views so unbind can detach their listeners and null every field. unbind may run only once per
 * bind.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class HomeInoculateProcessView$$ViewBinder<T extends HomeInoculateProcessView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded on it as soon as
    // that view is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent from source. The quoted text names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.bottom_container, "field 'viewContainer'");
    target.viewContainer = finder.castView(view, R.id.bottom_container, "field 'viewContainer'");
    view = finder.findRequiredView(source, R.id.payment_btn, "field 'paymentButton' and method 'onClick'");
    // paymentButton is declared as a plain View, so no cast is needed. The view is also kept on
    // the unbinder for later listener removal.
    target.paymentButton = view;
    unbinder.paymentBtnView = view;
    // All three clickable views route into the same target.onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.baby_head, "field 'babyHead'");
    target.babyHead = finder.castView(view, R.id.baby_head, "field 'babyHead'");
    view = finder.findRequiredView(source, R.id.baby_name, "field 'babyName' and method 'onClick'");
    target.babyName = finder.castView(view, R.id.baby_name, "field 'babyName'");
    unbinder.babyNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.text_tips, "field 'tipsView'");
    target.tipsView = finder.castView(view, R.id.text_tips, "field 'tipsView'");
    view = finder.findRequiredView(source, R.id.head_bar, "field 'headBar'");
    target.headBar = view;
    view = finder.findRequiredView(source, R.id.container_scroll, "field 'viewContainerBg'");
    target.viewContainerBg = finder.castView(view, R.id.container_scroll, "field 'viewContainerBg'");
    view = finder.findRequiredView(source, R.id.new_msg_tag, "field 'newMsgTag'");
    target.newMsgTag = finder.castView(view, R.id.new_msg_tag, "field 'newMsgTag'");
    view = finder.findRequiredView(source, R.id.payment_message, "field 'paymentMsgTag'");
    target.paymentMsgTag = view;
    // message_btn has no field on the target. Only its click handler is bound, so the unbinder
    // alone holds the reference.
    view = finder.findRequiredView(source, R.id.message_btn, "method 'onClick'");
    unbinder.messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends HomeInoculateProcessView> implements Unbinder {
    private T target;

    View paymentBtnView;

    View babyNameView;

    View messageView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws instead of silently succeeding, because target is nulled after the
      // first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each listener is detached before the field references are dropped, so the views stop calling
     * into the target.
     */
    protected void unbind(T target) {
      target.viewContainer = null;
      paymentBtnView.setOnClickListener(null);
      target.paymentButton = null;
      target.babyHead = null;
      babyNameView.setOnClickListener(null);
      target.babyName = null;
      target.tipsView = null;
      target.headBar = null;
      target.viewContainerBg = null;
      target.newMsgTag = null;
      target.paymentMsgTag = null;
      messageView.setOnClickListener(null);
    }
  }
}
