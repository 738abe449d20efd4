/*
 * Binds the reason-choosing screen's title, close button, confirm button and list from a view
 * source. Close and confirm get debouncing click listeners that call the activity's onClick. The
 * returned InnerUnbinder nulls the four fields and removes both listeners, and it can run only
 * once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ChooseReasonActivity$$ViewBinder<T extends ChooseReasonActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.choose_title, "field 'chooseTitle'");
    target.chooseTitle = finder.castView(view, R.id.choose_title, "field 'chooseTitle'");
    // This view serves both as a field and as a click target, so it is stored on the activity and
    // kept on the unbinder.
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'onClick'");
    target.closeBtn = view;
    // The unbinder keeps its own reference because it nulls target.closeBtn before it removes the
    // listeners.
    unbinder.closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The confirm button gets the same onClick as close; the activity tells them apart by view id.
    view = finder.findRequiredView(source, R.id.tv_ok, "field 'okBtn' and method 'onClick'");
    target.okBtn = view;
    unbinder.okBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    // The list has no click binding here; the activity sets its item listener itself.
    target.listView = finder.castView(view, R.id.list_view, "field 'listView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ChooseReasonActivity> implements Unbinder {
    private T target;

    View closeBtnView;
    View okBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws because target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.chooseTitle = null;
      target.closeBtn = null;
      target.okBtn = null;
      target.listView = null;

      // The listeners are removed through the unbinder's saved views, since the activity's fields
      // were nulled just above.
      closeBtnView.setOnClickListener(null);
      okBtnView.setOnClickListener(null);
    }
  }
}
