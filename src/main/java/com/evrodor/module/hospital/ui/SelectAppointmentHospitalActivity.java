/*
 * Lets the user pick a replacement appointment hospital for a child and returns the chosen
 * hospital id to the caller as the activity result. Two paged lists are built in refreshTitle: a
 * search list whose pages are queried with the trimmed search text, and a nearby list queried with
 * a null keyword. Both queries also pass the current hospitalId. searchNearby pushes the
 * coordinates into both adapters, fetches the current hospital as the nearby header and refreshes
 * the nearby list, while onSearch refreshes or clears the search list.
 */
package com.evrodor.module.hospital.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.AppointmentSearchHospital;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.hospital.adapter.AppointmentHospitalListAdapter;
import com.evrodor.module.hospital.adapter.AppointmentPickListAdapter;
import com.evrodor.yeemiao.R;

import java.util.Iterator;
import java.util.List;

/**
 * 切换预约门诊
 */
@Route(path = "/hospital/activity/switch_appointment_hospital")
public class SelectAppointmentHospitalActivity extends SimpleSearchHospitalActivity implements AppointmentHospitalListAdapter.OnHospitalClickListener, AppointmentHospitalListAdapter.OnHospitalActionListener, AppointmentHospitalListAdapter.OnAppointmentHospitalClickListener, AppointmentHospitalListAdapter.OnAppointmentHospitalActionListener {

    /**
     * Paged list for keyword results; its pages are filled by searchHospitals.
     */
    protected AppointmentPickListAdapter searchAdapter;
    /**
     * Paged list for the unfiltered results, with the current hospital as a separate header; its
     * pages are filled by loadNearbyHospitals.
     */
    protected AppointmentHospitalListAdapter nearbyAdapter;

    /**
     * Both ids default to -1 when the intent lacks the extra; childId is only forwarded to the
     * hospital detail screen.
     */
    protected long childId;
    protected long hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bd);

        AnalyticsTracker.onEvent("e029");
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        // hospitalId is sent with every query, picks the header in searchNearby and is the entry
        // removed from the nearby list.
        hospitalId = getIntent().getLongExtra("hospitalId", -1);
        childId = getIntent().getLongExtra("childId", -1);
    }

    @Override
    protected void refreshTitle() {
        // Both adapters are created here, so searchNearby and onSearch throw a
        // NullPointerException if they run before this method.
        searchAdapter = new AppointmentPickListAdapter();
        searchAdapter.setOnAppointmentHospitalClickListener(this);
        searchAdapter.setOnAppointmentHospitalActionListener(this);
        // Each page request from the adapter becomes a searchHospitals call with the adapter's
        // page and count.
        searchAdapter.setPagerListener((loadType, page, count) -> searchHospitals(loadType, page, count));
        searchListView.setAdapter(searchAdapter);
        nearbyAdapter = new AppointmentHospitalListAdapter();
        nearbyAdapter.setOnAppointmentHospitalClickListener(this);
        nearbyAdapter.setOnAppointmentHospitalActionListener(this);
        nearbyAdapter.setOnHospitalClickListener(this);
        nearbyAdapter.setOnHospitalActionListener(this);
        nearbyAdapter.setPagerListener((loadType, page, count) -> loadNearbyHospitals(loadType, page, count));
        nearbyListView.setAdapter(nearbyAdapter);
    }

    private void searchHospitals(final LoadType loadType, final int page, final int count) {
        // The keyword is read from the search view at request time, not taken from onSearch. A
        // successful result goes to applyFirstPage, and an error's detail text goes to
        // onLazyError.
        AppointmentApi.searchAppointmentHospitals(searchView.getText().trim(), hospitalId, page, count, new TypedApiCallback<List<AppointmentSearchHospital>>() {

            @Override
            public void onSuccess(ApiResponse<List<AppointmentSearchHospital>> response) {
                List<AppointmentSearchHospital> hospitals = response.getData();
                searchAdapter.applyFirstPage(hospitals);
            }

            @Override
            public void onError(ApiException error) {
                searchAdapter.onLazyError(error.getDetail());
            }
        });
    }

    private void loadNearbyHospitals(final LoadType loadType, final int page, final int count) {
        AppointmentApi.searchAppointmentHospitals(null, hospitalId, page, count, new TypedApiCallback<List<AppointmentSearchHospital>>() {

            @Override
            public void onSuccess(ApiResponse<List<AppointmentSearchHospital>> response) {
                List<AppointmentSearchHospital> hospitals = response.getData();
                if (hospitals != null) {
                    // The footer shows only for a full page: with count 20, 20 results show it and
                    // 12 hide it. The size is taken before the current hospital is removed, so 20
                    // results that drop to 19 still show it. Null data skips this block and goes
                    // straight to applyFirstPage.
                    nearbyAdapter.setShowFooter(hospitals.size() >= count);
                    // the current hospital is shown as the header, so it is dropped from the list
                    Iterator<AppointmentSearchHospital> iterator = hospitals.iterator();
                    while (iterator.hasNext()) {
                        // The break removes only the first entry matching hospitalId.
                        if (iterator.next().id == hospitalId) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                nearbyAdapter.applyFirstPage(hospitals);
            }

            @Override
            public void onError(ApiException error) {
                nearbyAdapter.onLazyError(error.getDetail());
            }
        });
    }

    @Override
    public void onHospitalClick(Hospital defaultData) {
        // Header tap: opens detail for the header Hospital.
        HospitalRouter.openHospitalDetail(this, childId, defaultData.getId(), false);
    }

    @Override
    public void onHospitalAction(Hospital defaultData) {
        // Header action returns the header hospital's id under "hospitalId" without the switch
        // check applied to list rows.
        Intent intent = new Intent();
        intent.putExtra("hospitalId", defaultData.getId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onAppointmentHospitalClick(AppointmentSearchHospital defaultData) {
        HospitalRouter.openHospitalDetail(this, childId, defaultData.id, false);
    }

    @Override
    public void onAppointmentHospitalAction(AppointmentSearchHospital defaultData) {
        // A row may be chosen when it is the current hospital, has no setting, or has
        // setting.isSwitch equal to 1. Any other row shows a toast and the screen stays open.
        if (defaultData.id == hospitalId || defaultData.setting == null || defaultData.setting.isSwitch == 1) {
            Intent intent = new Intent();
            intent.putExtra("hospitalId", defaultData.id);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.showToast("该门诊暂不支持其他儿童预约");
        }
    }

    @Override
    protected void searchNearby(Double lat, Double lng) {
        searchAdapter.setLatitude(lat);
        searchAdapter.setLongitude(lng);
        nearbyAdapter.setLatitude(lat);
        nearbyAdapter.setLongitude(lng);
        // The header loads asynchronously, and a failure leaves the header as it was. The refresh
        // below does not wait for it.
        HospitalCache.getInstance().fetchHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int tag, Hospital hospital, boolean cached) {
                nearbyAdapter.setHeader(hospital);
            }

            @Override
            public void onFail(int tag, String error) {

            }
        });
        nearbyAdapter.refresh();
    }

    @Override
    public void onSearch(String keyword) {
        // A null or empty keyword clears the search list instead of sending a request.
        if (keyword != null && keyword.length() > 0) {
            searchAdapter.refresh();
        } else {
            searchAdapter.clear();
        }
    }

}
