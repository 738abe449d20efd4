/*
 * Binds the views of the growth-record screen to fields of AddBabyGrowingRecordActivity, routes
 * clicks on five of those views to its onClick, and undoes all of it on unbind. bind looks up each
 * id in the source and casts the view into the matching target field. For each clickable view it
 * keeps a reference in an InnerUnbinder and installs a debouncing listener that forwards to
 * target.onClick. The returned unbinder later clears those listeners and nulls every bound field,
 * so bind must run before unbind, and unbind succeeds only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.RulerView;

public class AddBabyGrowingRecordActivity$$ViewBinder<T extends AddBabyGrowingRecordActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created first so each clickable view can be recorded on it as it is bound; createUnbinder is
    // the hook a subclass can override to supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails, using the given description in its message, when the id is absent
    // from the layout, so every id bound here must exist in the inflated content.
    view = finder.findRequiredView(source, R.id.ll_add_container, "field 'mContainer' and method 'onClick'");
    target.mContainer = finder.castView(view, R.id.ll_add_container, "field 'mContainer'");
    // Kept so unbind can remove this listener; the container view is both stored in mContainer and
    // clickable.
    unbinder.containerView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, which passes the
    // view to the activity's single onClick that switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.tv_add_date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.va, "field 'va'");
    target.va = finder.castView(view, R.id.va, "field 'va'");
    view = finder.findRequiredView(source, R.id.tv_add_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_add_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.tv_grow_height, "field 'mHeight' and method 'onClick'");
    target.mHeight = finder.castView(view, R.id.tv_grow_height, "field 'mHeight'");
    unbinder.heightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_height_ruler, "field 'mHeightRuler'");
    target.mHeightRuler = finder.castView(view, R.id.rv_height_ruler, "field 'mHeightRuler'");
    view = finder.findRequiredView(source, R.id.tv_height, "field 'mHeightTip'");
    target.mHeightTip = finder.castView(view, R.id.tv_height, "field 'mHeightTip'");
    view = finder.findRequiredView(source, R.id.tv_grow_weight, "field 'mWeight' and method 'onClick'");
    target.mWeight = finder.castView(view, R.id.tv_grow_weight, "field 'mWeight'");
    unbinder.weightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rv_weight_ruler, "field 'mWeightRuler'");
    target.mWeightRuler = finder.castView(view, R.id.rv_weight_ruler, "field 'mWeightRuler'");
    view = finder.findRequiredView(source, R.id.tv_weight, "field 'mWeightTip'");
    target.mWeightTip = finder.castView(view, R.id.tv_weight, "field 'mWeightTip'");
    // The back and OK views have no target field; only the unbinder holds them, and only for
    // removing their listeners.
    view = finder.findRequiredView(source, R.id.iv_add_back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_ok, "method 'onClick'");
    unbinder.okView = view;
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
   * Holds the target and the five views whose listeners must be cleared; the package-private view
   * fields are filled in by bind, not by the constructor.
   */
  protected static class InnerUnbinder<T extends AddBabyGrowingRecordActivity> implements Unbinder {
    private T target;

    View containerView;

    View heightView;

    View weightView;

    View backView;

    View okView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is set to null after the first unbind, so a second call throws instead of running
      // the per-field clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removes each click listener before nulling the fields, so a click after unbind cannot reach
     * the activity through these views; the unbinder's own view fields stay set.
     */
    protected void unbind(T target) {
      containerView.setOnClickListener(null);
      target.mContainer = null;
      target.mDate = null;
      target.va = null;
      target.mTitle = null;
      heightView.setOnClickListener(null);
      target.mHeight = null;
      target.mHeightRuler = null;
      target.mHeightTip = null;
      weightView.setOnClickListener(null);
      target.mWeight = null;
      target.mWeightRuler = null;
      target.mWeightTip = null;
      backView.setOnClickListener(null);
      okView.setOnClickListener(null);
    }
  }
}
