/*
 * Binds GuideActivity's pager and indicator image through ButterKnife and forwards the pager's
 * page-selected callbacks to the activity's onPageSelected. Scroll callbacks are ignored. The
 * unbinder keeps the pager view so that unbind can set its page-change listener to null, then
 * nulls both fields. A second unbind throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.activity;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class GuideActivity$$ViewBinder<T extends GuideActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager' and method 'onPageSelected'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    unbinder.pagerView = view;
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int p0, float p1, int p2) {
      }

      @Override
      public void onPageScrollStateChanged(int p0) {
      }

      @Override
      public void onPageSelected(int p0) {
        target.onPageSelected(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.indicator, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.indicator, "field 'mImageView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends GuideActivity> implements Unbinder {
    private T target;

    /**
     * Keeps the pager reachable for unbind after the activity's field is cleared.
     */
    View pagerView;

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
      ((ViewPager) pagerView).setOnPageChangeListener(null);
      target.mViewPager = null;
      target.mImageView = null;
    }
  }
}
