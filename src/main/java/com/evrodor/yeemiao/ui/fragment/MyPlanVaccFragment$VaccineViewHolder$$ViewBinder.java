/*
 * Binds VaccineViewHolder's icon, name, number, type and root views by id, casting each view to
 * its field's type. Clicks on root are routed to the holder's onClick through a debounced
 * listener. The unbinder remembers the root view so unbind can clear that listener. The target is
 * dropped after the first unbind, so a second call throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;

public class MyPlanVaccFragment$VaccineViewHolder$$ViewBinder<T extends MyPlanVaccFragment.VaccineViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.inoc_icon, "field 'icon'");
    target.icon = (RemoteImageView) finder.castView(view, R.id.inoc_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.inoc_name, "field 'name'");
    target.name = (TextView) finder.castView(view, R.id.inoc_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.inoc_number, "field 'num'");
    target.num = (TextView) finder.castView(view, R.id.inoc_number, "field 'num'");
    view = finder.findRequiredView(source, R.id.inoc_type, "field 'type'");
    target.type = (TextView) finder.castView(view, R.id.inoc_type, "field 'type'");
    // The id is bound last because it also carries the click wiring; the message names both the
    // field and the method so a missing view reports both.
    view = finder.findRequiredView(source, R.id.item_root, "field 'root' and method 'onClick'");
    target.root = view;
    // The view is stored here because target.root is nulled in unbind while its listener still has
    // to be cleared.
    unbinder.rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MyPlanVaccFragment.VaccineViewHolder> implements Unbinder {
    private T target;

    View rootView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The plain fields are cleared first; the listener is detached through the stored rootView
     * before root itself is nulled.
     */
    protected void unbind(T target) {
      target.icon = null;
      target.name = null;
      target.num = null;
      target.type = null;
      // Detaching the listener releases the anonymous listener's hold on the holder.
      rootView.setOnClickListener(null);
      target.root = null;
    }
  }
}
