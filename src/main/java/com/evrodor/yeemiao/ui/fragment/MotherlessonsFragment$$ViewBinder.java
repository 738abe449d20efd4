/*
 * Binds a MotherlessonsFragment's views from an inflated source and returns an Unbinder that later
 * releases them. bind looks up each required view by id and assigns nine display views straight
 * onto the fragment. For the four ripple views and four plain buttons it attaches a debounced
 * listener that forwards every click to the fragment's onClick. The eight clickable views are also
 * kept on the InnerUnbinder, because four of them have no field on the fragment, so unbind can
 * detach their listeners. bind must run before unbind, and unbind may run only once per unbinder.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.common.widget.ptr.PtrClassicFrameLayout;

public class MotherlessonsFragment$$ViewBinder<T extends MotherlessonsFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as soon as it is
    // found; createUnbinder is the hook for supplying a different InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, naming the description string, when the id is absent. A layout
    // missing any of these views therefore stops binding at that point, with the earlier fields
    // already set.
    view = finder.findRequiredView(source, R.id.rotate_header_list_view_frame, "field 'mClassicFrameLayout'");
    target.mClassicFrameLayout = finder.castView(view, R.id.rotate_header_list_view_frame, "field 'mClassicFrameLayout'");
    view = finder.findRequiredView(source, R.id.va, "field 'va'");
    target.va = finder.castView(view, R.id.va, "field 'va'");
    view = finder.findRequiredView(source, R.id.va_empty_view, "field 'vaEmptyView'");
    target.vaEmptyView = finder.castView(view, R.id.va_empty_view, "field 'vaEmptyView'");
    view = finder.findRequiredView(source, R.id.remind_icon, "field 'remindIcon'");
    target.remindIcon = finder.castView(view, R.id.remind_icon, "field 'remindIcon'");
    view = finder.findRequiredView(source, R.id.remind_title, "field 'remindTitle'");
    target.remindTitle = finder.castView(view, R.id.remind_title, "field 'remindTitle'");
    view = finder.findRequiredView(source, R.id.remind_intro, "field 'remindIntro'");
    target.remindIntro = finder.castView(view, R.id.remind_intro, "field 'remindIntro'");
    view = finder.findRequiredView(source, R.id.boutique_icon1, "field 'boutiqueIcon1'");
    target.boutiqueIcon1 = finder.castView(view, R.id.boutique_icon1, "field 'boutiqueIcon1'");
    view = finder.findRequiredView(source, R.id.boutique_icon2, "field 'boutiqueIcon2'");
    target.boutiqueIcon2 = finder.castView(view, R.id.boutique_icon2, "field 'boutiqueIcon2'");
    view = finder.findRequiredView(source, R.id.boutique_icon3, "field 'boutiqueIcon3'");
    target.boutiqueIcon3 = finder.castView(view, R.id.boutique_icon3, "field 'boutiqueIcon3'");
    // Ripple views are stored both on the fragment, which uses their tags, and on the unbinder,
    // which needs them to remove the listener.
    view = finder.findRequiredView(source, R.id.remind_icon_ripple, "field 'remindIconRipple' and method 'onClick'");
    target.remindIconRipple = view;
    unbinder.remindIconRipple = view;
    // Each view gets its own debounced wrapper, but all of them call the same target.onClick,
    // which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.boutique_icon1_ripple, "field 'boutiqueIcon1Ripple' and method 'onClick'");
    target.boutiqueIcon1Ripple = view;
    unbinder.boutiqueIcon1Ripple = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.boutique_icon2_ripple, "field 'boutiqueIcon2Ripple' and method 'onClick'");
    target.boutiqueIcon2Ripple = view;
    unbinder.boutiqueIcon2Ripple = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.boutique_icon3_ripple, "field 'boutiqueIcon3Ripple' and method 'onClick'");
    target.boutiqueIcon3Ripple = view;
    unbinder.boutiqueIcon3Ripple = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These four views have no fragment field, so the unbinder holds the only reference that lets
    // unbind clear their listeners.
    view = finder.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    unbinder.btnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_item_vaccine, "method 'onClick'");
    unbinder.ivItemVaccine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_item_childcare, "method 'onClick'");
    unbinder.ivItemChildcare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_item_doumiao, "method 'onClick'");
    unbinder.ivItemDoumiao = view;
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

  /**
   * Holds the fragment and the clickable views until unbind; a null target marks an unbinder that
   * has already been used.
   */
  protected static class InnerUnbinder<T extends MotherlessonsFragment> implements Unbinder {
    private T target;

    View remindIconRipple;

    View boutiqueIcon1Ripple;

    View boutiqueIcon2Ripple;

    View boutiqueIcon3Ripple;

    View btnSearch;

    View ivItemVaccine;

    View ivItemChildcare;

    View ivItemDoumiao;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target null and throws instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Fields are cleared before target is dropped, since the overridable unbind(T) needs the
      // fragment.
      unbind(target);
      target = null;
    }

    /**
     * Nulls every field that bind set on the fragment and removes each click listener, so views
     * that outlive the binding no longer call into the fragment. It expects bind to have filled
     * all eight view fields of this unbinder.
     */
    protected void unbind(T target) {
      target.mClassicFrameLayout = null;
      target.va = null;
      target.vaEmptyView = null;
      target.remindIcon = null;
      target.remindTitle = null;
      target.remindIntro = null;
      target.boutiqueIcon1 = null;
      target.boutiqueIcon2 = null;
      target.boutiqueIcon3 = null;
      remindIconRipple.setOnClickListener(null);
      target.remindIconRipple = null;
      boutiqueIcon1Ripple.setOnClickListener(null);
      target.boutiqueIcon1Ripple = null;
      boutiqueIcon2Ripple.setOnClickListener(null);
      target.boutiqueIcon2Ripple = null;
      boutiqueIcon3Ripple.setOnClickListener(null);
      target.boutiqueIcon3Ripple = null;
      btnSearch.setOnClickListener(null);
      ivItemVaccine.setOnClickListener(null);
      ivItemChildcare.setOnClickListener(null);
      ivItemDoumiao.setOnClickListener(null);
    }
  }
}
