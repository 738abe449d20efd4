/*
 * Binds HospitalDetailActivity's layout views to its fields and sends clicks on three views to its
 * onClick, returning an unbinder that undoes this. bind looks up each view by id through the
 * Finder, casts it and stores it in the target's field. For each clickable view it also records
 * the view on the InnerUnbinder and installs a debouncing click listener. The unbinder keeps those
 * three views so unbind can detach their listeners. It can run only once, since a second call
 * throws.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.baidu.mapapi.map.MapView;
import com.evrodor.yeemiao.R;

public class HospitalDetailActivity$$ViewBinder<T extends HospitalDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so that each clickable view can be recorded on it as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.hospital_top_bar, "field 'mHospitalTopBar'");
    target.mHospitalTopBar = finder.castView(view, R.id.hospital_top_bar, "field 'mHospitalTopBar'");
    view = finder.findRequiredView(source, R.id.hospital_name, "field 'mHospitalName'");
    target.mHospitalName = finder.castView(view, R.id.hospital_name, "field 'mHospitalName'");
    view = finder.findRequiredView(source, R.id.hospital_address, "field 'mHospitalAddress'");
    target.mHospitalAddress = finder.castView(view, R.id.hospital_address, "field 'mHospitalAddress'");
    view = finder.findRequiredView(source, R.id.hospital_opentime, "field 'mHospitalOpenTime'");
    target.mHospitalOpenTime = finder.castView(view, R.id.hospital_opentime, "field 'mHospitalOpenTime'");
    // The description names both the field and the click method, so a missing view is reported
    // against both bindings.
    view = finder.findRequiredView(source, R.id.hospital_telephone, "field 'mHospitalTelephone' and method 'onClick'");
    target.mHospitalTelephone = finder.castView(view, R.id.hospital_telephone, "field 'mHospitalTelephone'");
    // Kept so unbind can still reach this view to clear its listener, because the target field is
    // nulled there.
    unbinder.hospitalTelephoneView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one call of doClick, which
    // forwards the view to the target's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.right_btn, "field 'mSwitchHospital' and method 'onClick'");
    target.mSwitchHospital = finder.castView(view, R.id.right_btn, "field 'mSwitchHospital'");
    unbinder.rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.hospital_map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.hospital_map, "field 'mMapView'");
    // The back view has no field on the target and only its click is bound, so the unbinder
    // reference is the only handle to it.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass binder can supply its own InnerUnbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target until unbind, plus the clickable views whose listeners must be removed.
   */
  protected static class InnerUnbinder<T extends HospitalDetailActivity> implements Unbinder {
    private T target;

    View hospitalTelephoneView;

    View rightBtnView;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the "still bound" flag: it becomes null after the first unbind, so a
      // second call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every bound field and removes the three click listeners. It relies on bind having set
     * all three view references, because they are used without null checks.
     */
    protected void unbind(T target) {
      target.mHospitalTopBar = null;
      target.mHospitalName = null;
      target.mHospitalAddress = null;
      target.mHospitalOpenTime = null;
      hospitalTelephoneView.setOnClickListener(null);
      target.mHospitalTelephone = null;
      rightBtnView.setOnClickListener(null);
      target.mSwitchHospital = null;
      target.mMapView = null;
      backView.setOnClickListener(null);
    }
  }
}
