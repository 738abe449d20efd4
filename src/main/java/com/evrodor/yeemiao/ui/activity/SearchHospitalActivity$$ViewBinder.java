/*
 * Binds the search activity's views to its fields and wires its click targets. bind looks up each
 * required view in the source by id, casts it to the field's type where needed, and assigns it to
 * the target. Four clickable views forward debounced clicks to target.onClick. Those four views
 * are also kept in the returned unbinder, so unbind can detach their listeners after nulling the
 * activity's view fields; the unbinder can be used only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.yeemiao.widget.SearchInput;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;

/**
 * Field and method binding for {@link SearchHospitalActivity}.
 */
public class SearchHospitalActivity$$ViewBinder<T extends SearchHospitalActivity> implements ViewBinder<T> {
  /**
   * Each lookup carries a text naming the field or method it serves, so a failed required lookup
   * can report which binding broke. View fields are assigned in layout-id order, and every
   * listener captures the same final target.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.search_input, "field 'mSearchInput'");
    target.mSearchInput = finder.castView(view, R.id.search_input, "field 'mSearchInput'");
    view = finder.findRequiredView(source, R.id.search_close, "field 'mCloseBtn' and method 'onClick'");
    target.mCloseBtn = view;
    // The view is kept on the unbinder as well as on the activity, because unbind nulls mCloseBtn
    // but still needs the view to remove its listener.
    unbinder.closeView = view;
    // The debouncing wrapper drops rapid repeat clicks before the forwarded call to
    // target.onClick, which switches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_input_layout, "field 'mSearchInputLayout'");
    target.mSearchInputLayout = view;
    view = finder.findRequiredView(source, R.id.search_top_bar_layout, "field 'mTopBarLayout'");
    target.mTopBarLayout = finder.castView(view, R.id.search_top_bar_layout, "field 'mTopBarLayout'");
    view = finder.findRequiredView(source, R.id.search_input_hint_list, "field 'searchTextHintListView'");
    target.searchTextHintListView = finder.castView(view, R.id.search_input_hint_list, "field 'searchTextHintListView'");
    view = finder.findRequiredView(source, R.id.search_hospital_list, "field 'mHospitalListView'");
    target.mHospitalListView = finder.castView(view, R.id.search_hospital_list, "field 'mHospitalListView'");
    view = finder.findRequiredView(source, R.id.hospital_empty_view, "field 'mHospitalEmptyView'");
    target.mHospitalEmptyView = finder.castView(view, R.id.hospital_empty_view, "field 'mHospitalEmptyView'");
    view = finder.findRequiredView(source, R.id.search_area_text, "field 'searchAreaText' and method 'onClick'");
    target.searchAreaText = finder.castView(view, R.id.search_area_text, "field 'searchAreaText'");
    // The unbinder keeps the uncast view here, while the activity keeps the TextView cast of the
    // same view.
    unbinder.areaTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.my_pov_text, "field 'myPovText'");
    target.myPovText = finder.castView(view, R.id.my_pov_text, "field 'myPovText'");
    view = finder.findRequiredView(source, R.id.my_pov_layout, "field 'myPovLayout'");
    target.myPovLayout = finder.castView(view, R.id.my_pov_layout, "field 'myPovLayout'");
    // The back and edit-area views have no activity field. The unbinder's reference is the only
    // one kept, so their listeners can be cleared later.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_area_btn, "method 'onClick'");
    unbinder.editAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Kept protected and overridable so a subclass can return its own InnerUnbinder subtype that
   * carries extra state.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SearchHospitalActivity> implements Unbinder {
    private T target;

    View closeView;

    View areaTextView;

    View backView;

    View editAreaView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the "still bound" flag, so a second call fails here instead of nulling
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // The target is dropped only after clearing, so the protected overload always gets a live
      // activity.
      target = null;
    }

    /**
     * Clearing listeners removes the references from the click views back to the captured
     * activity.
     */
    protected void unbind(T target) {
      target.mSearchInput = null;
      closeView.setOnClickListener(null);
      target.mCloseBtn = null;
      target.mSearchInputLayout = null;
      target.mTopBarLayout = null;
      target.searchTextHintListView = null;
      target.mHospitalListView = null;
      target.mHospitalEmptyView = null;
      areaTextView.setOnClickListener(null);
      target.searchAreaText = null;
      target.myPovText = null;
      target.myPovLayout = null;
      backView.setOnClickListener(null);
      editAreaView.setOnClickListener(null);
    }
  }
}
