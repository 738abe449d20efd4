/*
 * Binds the views of one baby-list row into a ViewHolder: the tool icon, the content area, the
 * avatar, the name, the age and two action buttons. Each view is looked up as required and, where
 * the field has a narrower type, cast to it. The returned InnerUnbinder clears those fields once.
 * It holds no listeners, since this binding attaches no click handlers.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;

public class BabyListActivity$ViewHolder$$ViewBinder<T extends BabyListActivity.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.iv_tool, "field 'tool'");
    // castView converts the found View to the field's declared type, here ImageView; a wrong
    // widget type in the row layout fails here rather than at first use.
    target.tool = finder.castView(view, R.id.iv_tool, "field 'tool'");
    view = finder.findRequiredView(source, R.id.sp_content, "field 'spContent'");
    // spContent is declared as a plain View, so no cast is needed.
    target.spContent = view;
    view = finder.findRequiredView(source, R.id.head, "field 'head'");
    target.head = finder.castView(view, R.id.head, "field 'head'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.age, "field 'age'");
    target.age = finder.castView(view, R.id.age, "field 'age'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'btn1'");
    target.btn1 = finder.castView(view, R.id.btn1, "field 'btn1'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'btn2'");
    target.btn2 = finder.castView(view, R.id.btn2, "field 'btn2'");
    // The unbinder holds only the target, because no listeners were attached that would need
    // removing.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BabyListActivity.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind the target is null, so calling it again throws instead of clearing
      // the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tool = null;
      target.spContent = null;
      target.head = null;
      target.name = null;
      target.age = null;
      target.btn1 = null;
      target.btn2 = null;
    }
  }
}
