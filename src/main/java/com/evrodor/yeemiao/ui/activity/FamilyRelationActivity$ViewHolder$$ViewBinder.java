/*
 * Binds the three views of one relation grid cell into a FamilyRelationActivity.ViewHolder: the
 * circular icon, the check-mark view and the name label, each found by id in the given source
 * view. Unbinding nulls those fields and works only once; a second call throws
 * IllegalStateException. No listeners are attached here, because the activity's adapter sets the
 * icon's click listener itself.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.CircleImageView;

public class FamilyRelationActivity$ViewHolder$$ViewBinder<T extends FamilyRelationActivity.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.iconCk, "field 'ck'");
    // The check mark is stored as a plain View with no cast, and the adapter only toggles its
    // visibility.
    target.ck = view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends FamilyRelationActivity.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.icon = null;
      target.ck = null;
      target.name = null;
    }
  }
}
