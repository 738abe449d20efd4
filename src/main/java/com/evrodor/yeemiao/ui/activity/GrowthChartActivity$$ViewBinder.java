/*
 * ButterKnife binding for GrowthChartActivity. bind looks up each required view in source by id
 * and stores it in the matching activity field, casting it when the field has a narrower type. It
 * attaches listeners that forward clicks to target.onClick and page selection to
 * target.onPageSelected. Every view that receives a listener is also kept in the InnerUnbinder
 * that bind returns. Calling that unbinder's unbind once detaches those listeners and nulls the
 * activity fields; a second call throws.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

/**
 * Bounded by T extends GrowthChartActivity, so the same binder serves the activity or any subclass
 * and reaches the fields directly through target.
 */
public class GrowthChartActivity$$ViewBinder<T extends GrowthChartActivity> implements ViewBinder<T> {
  /**
   * The unbinder is created first so each view that gets a listener can be recorded on it as soon
   * as it is found. findRequiredView fails the whole bind when an id is missing from the layout.
   * The quoted description only names the field or method in that error.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Fields typed as plain View take the found view as is. The others go through castView, which
    // fails with the same description if the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.nav, "field 'nav'");
    target.nav = view;
    view = finder.findRequiredView(source, R.id.add, "field 'mAdd' and method 'onClick'");
    target.mAdd = view;
    unbinder.addView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so one burst of clicks reaches
    // target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.desc, "field 'mInfo'");
    target.mInfo = finder.castView(view, R.id.desc, "field 'mInfo'");
    view = finder.findRequiredView(source, R.id.togglebar, "field 'toggleBar'");
    target.toggleBar = finder.castView(view, R.id.togglebar, "field 'toggleBar'");
    view = finder.findRequiredView(source, R.id.bb_info, "field 'bbinfo' and method 'onClick'");
    target.bbinfo = view;
    unbinder.bbInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bb_title, "field 'bbtitle'");
    target.bbtitle = view;
    view = finder.findRequiredView(source, R.id.bb_icon, "field 'bbicon'");
    target.bbicon = finder.castView(view, R.id.bb_icon, "field 'bbicon'");
    view = finder.findRequiredView(source, R.id.bb_name, "field 'bbname'");
    target.bbname = finder.castView(view, R.id.bb_name, "field 'bbname'");
    view = finder.findRequiredView(source, R.id.va, "field 'va'");
    target.va = finder.castView(view, R.id.va, "field 'va'");
    // Only onPageSelected is forwarded; the two scroll callbacks are left empty.
    // setOnPageChangeListener holds a single listener, so a later call on this pager replaces this
    // one.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager' and method 'onPageSelected'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    unbinder.viewPagerView = view;
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int p0, float p1, int p2) {
      }

      @Override public void onPageSelected(int p0) {
        target.onPageSelected(p0);
      }

      @Override public void onPageScrollStateChanged(int p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.anim_iv, "field 'animImg'");
    target.animImg = finder.castView(view, R.id.anim_iv, "field 'animImg'");
    view = finder.findRequiredView(source, R.id.growth_tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.growth_tip, "field 'tip'");
    view = finder.findRequiredView(source, R.id.guide_container, "field 'guideLayout'");
    target.guideLayout = view;
    view = finder.findRequiredView(source, R.id.guide_add_btn, "field 'guideAddBtn'");
    target.guideAddBtn = view;
    view = finder.findRequiredView(source, R.id.guide_add_btn_han, "field 'guideAddBtnHan'");
    target.guideAddBtnHan = view;
    view = finder.findRequiredView(source, R.id.guide_add, "field 'guideAdd' and method 'onClick'");
    target.guideAdd = view;
    unbinder.guideAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.guide_desc_text, "field 'guideDescText'");
    target.guideDescText = finder.castView(view, R.id.guide_desc_text, "field 'guideDescText'");
    view = finder.findRequiredView(source, R.id.guide_desc_text_han, "field 'guideDescTextHan'");
    target.guideDescTextHan = view;
    view = finder.findRequiredView(source, R.id.guide_desc, "field 'guideDesc' and method 'onClick'");
    target.guideDesc = view;
    unbinder.guideDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.guide_chart, "field 'guideChart' and method 'onClick'");
    target.guideChart = view;
    unbinder.guideChartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // back and add_baby_button have no activity field, only a click handler. The unbinder's
    // reference is the only way to reach them later and remove the listener.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_baby_button, "method 'onClick'");
    unbinder.addBabyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected hook so a subclass binder can return its own InnerUnbinder subtype with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the bound target plus each view that got a listener. bind fills the package-private view
   * fields right after construction.
   */
  protected static class InnerUnbinder<T extends GrowthChartActivity> implements Unbinder {
    /**
     * Non-null from construction until the first unbind, so it doubles as the already-unbound
     * marker.
     */
    private T target;

    View addView;

    View bbInfoView;

    View viewPagerView;

    View guideAddView;

    View guideDescView;

    View guideChartView;

    View backView;

    View addBabyButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so an override cannot bypass the once-only check or the clearing of target;
     * subclasses extend unbind(T) instead.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed through the stored views rather than the activity fields. Two of the
     * views have no field, and the fields are nulled in this same pass.
     */
    protected void unbind(T target) {
      target.nav = null;
      addView.setOnClickListener(null);
      target.mAdd = null;
      target.mInfo = null;
      target.toggleBar = null;
      bbInfoView.setOnClickListener(null);
      target.bbinfo = null;
      target.bbtitle = null;
      target.bbicon = null;
      target.bbname = null;
      target.va = null;
      ((ViewPager) viewPagerView).setOnPageChangeListener(null);
      target.viewPager = null;
      target.animImg = null;
      target.tip = null;
      target.guideLayout = null;
      target.guideAddBtn = null;
      target.guideAddBtnHan = null;
      guideAddView.setOnClickListener(null);
      target.guideAdd = null;
      target.guideDescText = null;
      target.guideDescTextHan = null;
      guideDescView.setOnClickListener(null);
      target.guideDesc = null;
      guideChartView.setOnClickListener(null);
      target.guideChart = null;
      backView.setOnClickListener(null);
      addBabyButtonView.setOnClickListener(null);
    }
  }
}
