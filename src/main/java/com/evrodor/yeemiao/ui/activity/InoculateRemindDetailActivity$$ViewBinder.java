/*
 * Android view binding for InoculateRemindDetailActivity. bind looks up ten views by id in the
 * source and stores each one, cast where needed, in the matching field of the activity, then
 * returns an unbinder. Calling unbind on that unbinder later sets those same fields back to null.
 * The generic bound lets subclasses of the activity reuse this binder.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;

public class InoculateRemindDetailActivity$$ViewBinder<T extends InoculateRemindDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder holds the target before any lookup runs. If a lookup below fails partway, some
    // fields are already assigned while the rest are still unset.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error naming the field when the id is missing from the
    // source. Fields typed as plain View need no cast.
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backButton'");
    target.backButton = view;
    view = finder.findRequiredView(source, R.id.right_btn, "field 'noticeButton'");
    target.noticeButton = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    // castView converts the found view to the field's declared type and reports the field name if
    // the view is a different class.
    target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.baby_name, "field 'babyName'");
    target.babyName = (TextView) finder.castView(view, R.id.baby_name, "field 'babyName'");
    view = finder.findRequiredView(source, R.id.baby_head, "field 'babyHead'");
    target.babyHead = (RemoteImageView) finder.castView(view, R.id.baby_head, "field 'babyHead'");
    view = finder.findRequiredView(source, R.id.remind_text, "field 'remindText'");
    target.remindText = (TextView) finder.castView(view, R.id.remind_text, "field 'remindText'");
    view = finder.findRequiredView(source, R.id.vaccine_container, "field 'vaccineLayout'");
    target.vaccineLayout = (LinearLayout) finder.castView(view, R.id.vaccine_container, "field 'vaccineLayout'");
    view = finder.findRequiredView(source, R.id.left_button, "field 'leftButton'");
    target.leftButton = (RoundRectTextView) finder.castView(view, R.id.left_button, "field 'leftButton'");
    view = finder.findRequiredView(source, R.id.right_button, "field 'rightButton'");
    target.rightButton = (RoundRectTextView) finder.castView(view, R.id.right_button, "field 'rightButton'");
    view = finder.findRequiredView(source, R.id.guide_container, "field 'guideContainer'");
    target.guideContainer = (FrameLayout) finder.castView(view, R.id.guide_container, "field 'guideContainer'");
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can return its own InnerUnbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends InoculateRemindDetailActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind is rejected because target was set to null after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind assigned, so the activity no longer holds references to its
     * views.
     */
    protected void unbind(T target) {
      target.backButton = null;
      target.noticeButton = null;
      target.title = null;
      target.babyName = null;
      target.babyHead = null;
      target.remindText = null;
      target.vaccineLayout = null;
      target.leftButton = null;
      target.rightButton = null;
      target.guideContainer = null;
    }
  }
}
