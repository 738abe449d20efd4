/*
 * Wires the hospital reminder screen's views to the activity's fields and clicks. bind finds each
 * required view in the source by id and casts it into the matching field. It routes the sync and
 * back buttons' clicks to the activity's onClick through debouncing listeners. The returned
 * InnerUnbinder keeps both clicked views, so unbind can detach their listeners and null every
 * bound field; unbind may be called only once.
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

public class HospitalMsgDetailActivity$$ViewBinder<T extends HospitalMsgDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so that each clickable view can be recorded on it as its listener is attached.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so a layout missing
    // any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.msg_title, "field 'title'");
    target.title = finder.castView(view, R.id.msg_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.title, "field 'topTitle'");
    target.topTitle = finder.castView(view, R.id.title, "field 'topTitle'");
    view = finder.findRequiredView(source, R.id.msg_content, "field 'content'");
    target.content = finder.castView(view, R.id.msg_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.sync_button_layout, "field 'syncButtonLayout'");
    // The field's type is plain View, so it is assigned without a cast.
    target.syncButtonLayout = view;
    view = finder.findRequiredView(source, R.id.sync_button, "field 'syncButton' and method 'onClick'");
    target.syncButton = finder.castView(view, R.id.sync_button, "field 'syncButton'");
    // Stored so that unbind can remove this listener later; the activity field is cleared
    // separately.
    unbinder.syncButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'hospitalName'");
    target.hospitalName = finder.castView(view, R.id.hospital_name, "field 'hospitalName'");
    view = finder.findRequiredView(source, R.id.baby_name, "field 'babyName'");
    target.babyName = finder.castView(view, R.id.baby_name, "field 'babyName'");
    view = finder.findRequiredView(source, R.id.baby_head, "field 'babyHead'");
    target.babyHead = finder.castView(view, R.id.baby_head, "field 'babyHead'");
    // The back button is bound only for its click; no activity field receives it.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    unbinder.backButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected factory so that a subclass binder can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends HospitalMsgDetailActivity> implements Unbinder {
    private T target;

    View syncButtonClickView;

    View backButtonClickView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Because target is nulled after the first call, a second unbind throws instead of clearing
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Detaches both click listeners so the anonymous listeners, which hold the activity, stop
     * being reachable from the views.
     */
    protected void unbind(T target) {
      target.title = null;
      target.topTitle = null;
      target.content = null;
      target.syncButtonLayout = null;
      syncButtonClickView.setOnClickListener(null);
      target.syncButton = null;
      target.hospitalName = null;
      target.babyName = null;
      target.babyHead = null;
      backButtonClickView.setOnClickListener(null);
    }
  }
}
