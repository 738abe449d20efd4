/*
 * Lets the user pick a hospital and returns it to the caller as a Hospital under the "data" extra.
 * Built on SimpleSearchHospitalActivity, it fills two lists: a keyword pick list paged through
 * searchPage, and a nearby list paged through loadMore that shows the current hospital as a header
 * and drops it from the results. refreshTitle creates both adapters, and searchNearby passes the
 * coordinates to them and starts the nearby load. prepareViews reads hospitalId and regionId from
 * the intent that start builds.
 */
package com.evrodor.module.hospital.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evrodor.common.widget.list.LoadType;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.hospital.adapter.HospitalListAdapter;
import com.evrodor.module.hospital.adapter.HospitalPickListAdapter;

import java.util.Iterator;
import java.util.List;

public class SelectAddChildCareHospitalActivity extends SimpleSearchHospitalActivity implements HospitalListAdapter.OnHospitalClickListener {

    /**
     * -1 when the intent has no hospitalId, and then no result is removed in loadMore.
     */
    protected long hospitalId;
    /**
     * Filled from the intent, so it holds -1 rather than null when the extra is absent; every
     * search passes it as the area filter.
     */
    protected Long regionId;
    protected HospitalListAdapter pagedHospitalAdapter;
    protected HospitalPickListAdapter hospitalPickAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择儿保单位");
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();
        hospitalId = getIntent().getLongExtra("hospitalId", -1);
        regionId = getIntent().getLongExtra("regionId", -1);
    }

    @Override
    protected void refreshTitle() {
        hospitalPickAdapter = new HospitalPickListAdapter();
        hospitalPickAdapter.setOnHospitalClickListener(this);
        hospitalPickAdapter.setPagerListener((type, page, pageSize) -> searchPage(type, page, pageSize));
        searchListView.setAdapter(hospitalPickAdapter);

        pagedHospitalAdapter = new HospitalListAdapter();
        pagedHospitalAdapter.setOnHospitalClickListener(this);
        pagedHospitalAdapter.setPagerListener((type, page, pageSize) -> loadMore(type, page, pageSize));
        nearbyListView.setAdapter(pagedHospitalAdapter);
    }

    /**
     * Searches with the trimmed text of the search box rather than the key given to onSearch, and
     * with the stored coordinates, which are null until searchNearby sets them.
     */
    private void searchPage(LoadType type, int page, int pageSize) {
        HospitalApi.searchHospitals(searchView.getText().trim(), null, regionId, selectedLat, selectedLng, page, pageSize, new TypedApiCallback<List<Hospital>>() {
            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                hospitalPickAdapter.applyFirstPage(response.getData());
            }

            @Override
            public void onError(ApiException exception) {
                hospitalPickAdapter.onLazyError(exception.getDetail());
            }
        });
    }

    /**
     * Searches with a null keyword. The footer is decided from the page size before filtering:
     * with pageSize 20 and 20 results that include the current hospital, 19 rows are applied and
     * the footer still shows, while 12 results hide it. Only the first match is removed.
     */
    private void loadMore(LoadType type, int page, int pageSize) {
        HospitalApi.searchHospitals(null, null, regionId, selectedLat, selectedLng, page, pageSize, new TypedApiCallback<List<Hospital>>() {
            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                List<Hospital> hospitals = response.getData();
                if (hospitals != null) {
                    pagedHospitalAdapter.setShowFooter(hospitals.size() >= pageSize);
                    Iterator<Hospital> iterator = hospitals.iterator();
                    while (iterator.hasNext()) {
                        Hospital hospital = iterator.next();
                        if (hospital.getId() != null && hospital.getId() == hospitalId) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                pagedHospitalAdapter.applyFirstPage(hospitals);
            }

            @Override
            public void onError(ApiException exception) {
                pagedHospitalAdapter.onLazyError(exception.getDetail());
            }
        });
    }

    @Override
    public void onHospitalClick(Hospital hospital) {
        Intent data = new Intent();
        data.putExtra("data", hospital);
        setResult(RESULT_OK, data);
        finish();
    }


    private Double selectedLat;
    private Double selectedLng;

    @Override
    protected void searchNearby(Double lat, Double lng) {
        this.selectedLat = lat;
        this.selectedLng = lng;
        hospitalPickAdapter.setLatitude(selectedLat);
        hospitalPickAdapter.setLongitude(selectedLng);
        pagedHospitalAdapter.setLatitude(selectedLat);
        pagedHospitalAdapter.setLongitude(selectedLng);
        HospitalCache.getInstance().fetchHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(final int index, final Hospital hospital, final boolean byLocal) {
                pagedHospitalAdapter.setHeader(hospital);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });

        pagedHospitalAdapter.refresh();
    }

    @Override
    public void onSearch(String key) {
        if (key != null && key.length() > 0) {
            hospitalPickAdapter.refresh();
        } else {
            hospitalPickAdapter.clear();
        }
    }

    /**
     * If an instance is already in the task, CLEAR_TOP removes the activities above it. A null
     * hospitalId is left out, so prepareViews falls back to -1, while regionId is always written.
     * The result goes to the fragment under the given code.
     */
    public static void start(Fragment fragment, Long hospitalId, long regionId, int code) {
        Intent intent = new Intent(fragment.getActivity(), SelectAddChildCareHospitalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (hospitalId != null) {
            intent.putExtra("hospitalId", hospitalId);
        }
        intent.putExtra("regionId", regionId);
        fragment.startActivityForResult(intent, code);
    }
}
