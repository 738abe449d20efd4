/*
 * Binds the comment screen's input, character counter, list and send button. Each text change in
 * the input goes from the watcher's onTextChanged callback to the target's afterTextChanged; the
 * other two watcher callbacks do nothing. Clicks on the send button are debounced and passed to
 * the target's onClick. The unbinder keeps the input and send button views for its cleanup, clears
 * the send button's click listener, nulls the three fields, and throws if called twice.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.list.PtrLazyListView;

public class ArticleCommentsActivity$$ViewBinder<T extends ArticleCommentsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.cmm_input, "field 'cmmInput' and method 'afterTextChanged'");
    target.cmmInput = finder.castView(view, R.id.cmm_input, "field 'cmmInput'");
    // Kept so unbind can reach the input view after the target's field has been nulled.
    unbinder.view1 = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam turns the changed text into the Editable that the target method takes, naming
        // both callbacks if the cast fails. Every keystroke updates the counter this way.
        target.afterTextChanged((Editable) finder.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.num, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.num, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.ptr_lazy_list, "field 'listView'");
    // The send button has no field on the target, so only the unbinder holds its view.
    view = finder.findRequiredView(source, R.id.send_btn, "method 'onClick'");
    unbinder.view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ArticleCommentsActivity> implements Unbinder {
    private T target;

    View view1;

    View view2;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice is rejected because target is nulled after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      ((TextView) view1).addTextChangedListener(null);
      target.cmmInput = null;
      target.tvNum = null;
      target.listView = null;

      view2.setOnClickListener(null);
    }
  }
}
