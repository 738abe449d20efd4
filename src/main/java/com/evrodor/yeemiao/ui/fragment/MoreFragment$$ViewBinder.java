/*
 * Connects MoreFragment's fields and click handler to the views of its layout. bind looks up each
 * required id in source, assigns the matching field and, for clickable ids, attaches a listener
 * that forwards to target.onClick. The returned InnerUnbinder keeps every view that got a
 * listener, so unbind can later detach those listeners and null the fields. unbind may be called
 * only once per bind.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class MoreFragment$$ViewBinder<T extends MoreFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so that each clickable view can be recorded in it as soon as
    // it is found.
    MoreFragment$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent from source. The string names the field or
    // method for that error message, and binding stops at the first missing view.
    view = finder.findRequiredView(source, R.id.baby_head, "field 'headIcon'");
    target.headIcon = finder.castView(view, R.id.baby_head, "field 'headIcon'");
    view = finder.findRequiredView(source, R.id.u_name, "field 'uName'");
    target.uName = finder.<TextView>castView(view, R.id.u_name, "field 'uName'");
    view = finder.findRequiredView(source, R.id.rr_message_number, "field 'mRed'");
    target.mRed = finder.castView(view, R.id.rr_message_number, "field 'mRed'");
    // my_pay_order is both a field and a click target. It is therefore stored on the fragment and
    // also kept in the unbinder for listener removal.
    view = finder.findRequiredView(source, R.id.my_pay_order, "field 'paymentOrderLayout' and method 'onClick'");
    target.paymentOrderLayout = view;
    unbinder.paymentOrderLayoutView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap starts only one
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The next three views are bound to fields only. They get no listener, so the unbinder does
    // not keep them.
    view = finder.findRequiredView(source, R.id.my_put_on_record_layout, "field 'myPutOnRecordLayout'");
    target.myPutOnRecordLayout = view;
    view = finder.findRequiredView(source, R.id.payment_devider_line, "field 'paymentDividerLine'");
    target.paymentDividerLine = view;
    view = finder.findRequiredView(source, R.id.payment_message_tag, "field 'paymentMessageTag'");
    target.paymentMessageTag = view;
    // baby_info has only a click binding. The view is referenced solely by the unbinder so its
    // listener can be cleared.
    view = finder.findRequiredView(source, R.id.baby_info, "method 'onClick'");
    unbinder.babyInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.my_set_layout, "method 'onClick'");
    unbinder.mySetLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.my_publish_layout, "method 'onClick'");
    unbinder.myPublishLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.my_message_layout, "method 'onClick'");
    unbinder.myMessageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.my_favorite_layout, "method 'onClick'");
    unbinder.myFavoriteLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.my_put_on_record, "method 'onClick'");
    unbinder.myPutOnRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.my_appointment_layout, "method 'onClick'");
    unbinder.myAppointmentLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.contact_us_layout, "method 'onClick'");
    unbinder.contactUsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Fields and listeners are all set at this point. The caller must keep this object to release
    // them.
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass can supply an unbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MoreFragment> implements Unbinder {
    /**
     * A null value marks these bindings as already cleared.
     */
    private T target;

    View paymentOrderLayoutView;

    View babyInfoView;

    View mySetLayoutView;

    View myPublishLayoutView;

    View myMessageLayoutView;

    View myFavoriteLayoutView;

    View myPutOnRecordView;

    View myAppointmentLayoutView;

    View contactUsLayoutView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call fails here instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The listeners capture the fragment, so removing them, as well as nulling the fields, stops
     * the views from keeping the fragment reachable.
     */
    protected void unbind(T target) {
      target.headIcon = null;
      target.uName = null;
      target.mRed = null;
      paymentOrderLayoutView.setOnClickListener(null);
      target.paymentOrderLayout = null;
      target.myPutOnRecordLayout = null;
      target.paymentDividerLine = null;
      target.paymentMessageTag = null;
      babyInfoView.setOnClickListener(null);
      mySetLayoutView.setOnClickListener(null);
      myPublishLayoutView.setOnClickListener(null);
      myMessageLayoutView.setOnClickListener(null);
      myFavoriteLayoutView.setOnClickListener(null);
      myPutOnRecordView.setOnClickListener(null);
      myAppointmentLayoutView.setOnClickListener(null);
      contactUsLayoutView.setOnClickListener(null);
    }
  }
}
