/*
 * Lets the user pick another hospital for an informed consent and returns the chosen Hospital
 * object under the "data" extra. Two paged lists are built in refreshTitle: a search list filtered
 * by the trimmed search text, and a nearby list with no keyword. Both are queried through
 * VaccineConsentApi by regionId. searchNearby pushes the coordinates into both adapters, fetches
 * the current hospital as the nearby header and refreshes the nearby list, while onSearch
 * refreshes or clears the search list.
 */
package com.evrodor.module.hospital.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.consent.sign.VaccineConsentApi;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.hospital.adapter.NearbyHospitalListAdapter;
import com.evrodor.module.hospital.adapter.NearbyHospitalPickListAdapter;

import java.util.Iterator;
import java.util.List;

/**
 * 切换知情同意书门诊
 */
@Route(path = "/hospital/activity/switch_informed_consent_hospital")
public class SelectInformedConsentHospitalActivity extends SimpleSearchHospitalActivity implements NearbyHospitalListAdapter.OnHospitalClickListener, NearbyHospitalListAdapter.OnHospitalActionListener {

    protected NearbyHospitalPickListAdapter searchAdapter;
    protected NearbyHospitalListAdapter nearbyAdapter;

    /**
     * Each id defaults to -1 when its extra is absent. hospitalId is not sent to the API; it only
     * picks the header and the entry removed from the nearby list.
     */
    protected long hospitalId;
    private long regionId;
    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("其他门诊");
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        hospitalId = getIntent().getLongExtra("hospitalId", -1);
        regionId = getIntent().getLongExtra("regionId", -1);
        childId = getIntent().getLongExtra("childId", -1);
    }

    @Override
    protected void refreshTitle() {
        // Both adapters are created here, so searchNearby and onSearch throw a
        // NullPointerException if they run before this method.
        searchAdapter = new NearbyHospitalPickListAdapter();
        searchAdapter.setOnHospitalClickListener(this);
        searchAdapter.setOnHospitalActionListener(this);
        searchAdapter.setPagerListener((loadType, page, count) -> searchHospitals(loadType, page, count));
        searchListView.setAdapter(searchAdapter);
        nearbyAdapter = new NearbyHospitalListAdapter();
        nearbyAdapter.setOnHospitalClickListener(this);
        nearbyAdapter.setOnHospitalActionListener(this);
        nearbyAdapter.setPagerListener((loadType, page, count) -> loadNearbyHospitals(loadType, page, count));
        nearbyListView.setAdapter(nearbyAdapter);
    }

    private void searchHospitals(final LoadType loadType, final int page, final int count) {
        // The search list is the one filtered by the trimmed search text.
        VaccineConsentApi.queryHospitals(searchView.getText().trim(), regionId, page, count, new TypedApiCallback<List<Hospital>>() {

            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                // Search results go to the adapter unchanged, including null data.
                searchAdapter.applyFirstPage(response.getData());
            }

            @Override
            public void onError(ApiException error) {
                searchAdapter.onLazyError(error.getDetail());
            }
        });
    }

    private void loadNearbyHospitals(final LoadType loadType, final int page, final int count) {
        // Queries by region only with a null keyword, so the nearby list ignores the typed text.
        VaccineConsentApi.queryHospitals(null, regionId, page, count, new TypedApiCallback<List<Hospital>>() {

            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                List<Hospital> hospitals = response.getData();
                if (hospitals != null) {
                    // The footer shows only for a full page: with count 20, 20 results show it and
                    // 12 hide it. The size is taken before the current hospital is removed.
                    nearbyAdapter.setShowFooter(hospitals.size() >= count);
                    // the current hospital is shown as the header, so it is dropped from the list
                    Iterator<Hospital> iterator = hospitals.iterator();
                    while (iterator.hasNext()) {
                        Hospital hospital = iterator.next();
                        // getId() can be null here, and the null check stops the unboxing for the
                        // comparison from throwing. The break removes only the first match.
                        if (hospital.getId() != null && hospital.getId() == hospitalId) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Null data skips the filtering block and still reaches applyFirstPage.
                nearbyAdapter.applyFirstPage(hospitals);
            }

            @Override
            public void onError(ApiException error) {
                nearbyAdapter.onLazyError(error.getDetail());
            }
        });
    }

    @Override
    public void onHospitalClick(Hospital hospital) {
        // The isAppointment value is set on the list's own Hospital object before opening detail,
        // so the row keeps that value afterwards.
        hospital.setIsAppointment(1);
        HospitalRouter.openHospitalDetail(this, childId, hospital, false);
    }

    @Override
    public void onHospitalAction(Hospital defaultData) {
        Intent intent = new Intent();
        // The whole Hospital goes into the result under "data". This differs from the appointment
        // picker, which returns only an id under "hospitalId".
        intent.putExtra("data", defaultData);
        setResult(Activity.RESULT_OK, intent);
        finish();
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
        // A null or empty keyword clears the search list. The query text is read from the search
        // view in searchHospitals, not taken from here.
        if (keyword != null && keyword.length() > 0) {
            searchAdapter.refresh();
        } else {
            searchAdapter.clear();
        }
    }

}
