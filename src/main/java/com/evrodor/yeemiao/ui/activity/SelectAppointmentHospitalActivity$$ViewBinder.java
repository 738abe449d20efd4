/*
 * Copies the activity's views out of the inflated layout into its fields and wires the four click
 * targets and the search text box back to the activity. Each lookup goes through the finder, so a
 * missing id or a view of the wrong type fails at bind time, with the field or method name in the
 * message. Any view that gets a listener is also kept on the returned unbinder. Calling unbind on
 * it later removes those listeners and nulls the fields. Bind has to run before unbind, and unbind
 * can run only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.yeemiao.widget.list.LazyLoadListView;

public class SelectAppointmentHospitalActivity$$ViewBinder<T extends SelectAppointmentHospitalActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each view given a listener below can be recorded on it
    // as soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from source; the quoted text names the field so
    // that error points at the right binding.
    view = finder.findRequiredView(source, R.id.list_view, "field 'listView'");
    // castView checks that the found view really is a LazyLoadListView and reports the id and
    // field if not.
    target.listView = (LazyLoadListView) finder.castView(view, R.id.list_view, "field 'listView'");
    view = finder.findRequiredView(source, R.id.search_hospital_list, "field 'searchListView'");
    target.searchListView = (LazyLoadListView) finder.castView(view, R.id.search_hospital_list, "field 'searchListView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (EmptyView) finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = finder.findRequiredView(source, R.id.top_title_layout, "field 'topTitleLayout'");
    target.topTitleLayout = (RelativeLayout) finder.castView(view, R.id.top_title_layout, "field 'topTitleLayout'");
    view = finder.findRequiredView(source, R.id.clear_search_text_btn, "field 'clearSearchButton' and method 'onClick'");
    // clearSearchButton is declared as a plain View, so no cast is needed here.
    target.clearSearchButton = view;
    // Kept on the unbinder so unbind can detach the click listener set just below.
    unbinder.clearSearchTextBtnView = view;
    // Clicks are debounced by the library before reaching the activity, so a burst of taps across
    // these bound buttons does not run onClick repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four click bindings funnel into the single onClick, which switches on the view id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_content_layout, "field 'contentLayout'");
    target.contentLayout = (FrameLayout) finder.castView(view, R.id.bottom_content_layout, "field 'contentLayout'");
    view = finder.findRequiredView(source, R.id.search_input_edit, "field 'searchInputEdit' and method 'afterTextChanged'");
    target.searchInputEdit = (EditText) finder.castView(view, R.id.search_input_edit, "field 'searchInputEdit'");
    // Stored so unbind can reach the text field after the activity's own field has been cleared.
    unbinder.searchInputEditView = view;
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The activity's handler is called from onTextChanged, so it runs on every edit. castParam
        // turns the CharSequence into an Editable and names both methods and argument indexes if
        // that cast fails.
        target.afterTextChanged((Editable) finder.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.search_tips, "field 'searchTips'");
    target.searchTips = (TextView) finder.castView(view, R.id.search_tips, "field 'searchTips'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelTextButton' and method 'onClick'");
    target.cancelTextButton = (TextView) finder.castView(view, R.id.cancel_btn, "field 'cancelTextButton'");
    unbinder.cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view and back_btn bind only a method and no field, so the unbinder is the only holder
    // of their reference.
    view = finder.findRequiredView(source, R.id.search_input_layout, "method 'onClick'");
    unbinder.searchInputLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    unbinder.backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * This is a hook that lets a subclass binder return its own unbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SelectAppointmentHospitalActivity> implements Unbinder {
    /**
     * Set back to null by the first unbind. A null here is how a second call is detected.
     */
    private T target;

    View clearSearchTextBtnView;

    View searchInputEditView;

    View cancelBtnView;

    View searchInputLayoutView;

    View backBtnView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A repeated unbind throws instead of touching views that are already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every bound field and removes the click listeners from the recorded views. It is
     * protected so a subclass unbinder can extend the cleanup.
     */
    protected void unbind(T target) {
      target.listView = null;
      target.searchListView = null;
      target.emptyView = null;
      target.topTitleLayout = null;
      clearSearchTextBtnView.setOnClickListener(null);
      target.clearSearchButton = null;
      target.contentLayout = null;
      ((TextView) searchInputEditView).addTextChangedListener(null);
      target.searchInputEdit = null;
      target.searchTips = null;
      cancelBtnView.setOnClickListener(null);
      target.cancelTextButton = null;
      searchInputLayoutView.setOnClickListener(null);
      backBtnView.setOnClickListener(null);
    }
  }
}
