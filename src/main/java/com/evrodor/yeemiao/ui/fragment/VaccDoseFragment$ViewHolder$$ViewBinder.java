/*
 * Fills each field of a VaccDoseFragment.ViewHolder from one inflated list row and returns an
 * unbinder that nulls all nine of those fields. Every lookup is required, so a row layout missing
 * any of these ids fails here instead of leaving a null field. The unbinder keeps the holder only
 * until its first unbind.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.widget.SimpleSwipeMenuLayout;
import com.evrodor.yeemiao.widget.text.CircleTextView;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class VaccDoseFragment$ViewHolder$$ViewBinder<T extends VaccDoseFragment.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.item_root, "field 'root'");
    target.root = finder.castView(view, R.id.item_root, "field 'root'");
    // contentLayout is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.content, "field 'contentLayout'");
    target.contentLayout = view;
    view = finder.findRequiredView(source, R.id.iv_tool, "field 'tool'");
    target.tool = finder.castView(view, R.id.iv_tool, "field 'tool'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'status'");
    target.status = finder.castView(view, R.id.tv_status, "field 'status'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.tv_desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'num'");
    target.num = finder.castView(view, R.id.tv_num, "field 'num'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'time'");
    target.time = finder.castView(view, R.id.tv_time, "field 'time'");
    // btn1 and btn2 are the two swipe-menu buttons whose icon, text and click handler the
    // fragment's adapter rewrites for every row it shows.
    view = finder.findRequiredView(source, R.id.btn1, "field 'btn1'");
    target.btn1 = finder.castView(view, R.id.btn1, "field 'btn1'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'btn2'");
    target.btn2 = finder.castView(view, R.id.btn2, "field 'btn2'");

    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends VaccDoseFragment.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Calling unbind twice throws, since the first call clears the fields and then sets target
      // to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the same nine fields that bind assigned, so the holder keeps no row views after
     * unbinding.
     */
    protected void unbind(T target) {
      target.root = null;
      target.contentLayout = null;
      target.tool = null;
      target.status = null;
      target.desc = null;
      target.num = null;
      target.time = null;
      target.btn1 = null;
      target.btn2 = null;
    }
  }
}
