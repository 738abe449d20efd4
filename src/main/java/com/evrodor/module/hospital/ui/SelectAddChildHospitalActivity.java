/*
 * Lets the user pick a vaccination unit for a child being added, and hands the chosen Hospital
 * back to the caller as the "data" extra with RESULT_OK. Two paged lists share one click handler:
 * a keyword search list and a nearby list filtered by region and location. setLocation must run
 * before the nearby list is useful, because it stores the coordinates, pushes them to both
 * adapters, shows the current unit as the nearby list's header and then refreshes that list.
 * Typing drives the search list, refreshing it on non-empty text and clearing it when the text is
 * empty.
 */
package com.evrodor.module.hospital.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evrodor.common.widget.list.PagedList;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.hospital.adapter.HospitalPickListAdapter;
import com.evrodor.module.hospital.adapter.HospitalListAdapter;

import java.util.Iterator;
import java.util.List;

/**
 * 添加宝贝，并且设置建档单位
 */
public class SelectAddChildHospitalActivity extends SimpleSearchHospitalActivity implements HospitalListAdapter.OnHospitalClickListener {
    protected long hospitalId;
    protected HospitalPickListAdapter searchAdapter;
    protected HospitalListAdapter hospitalAdapter;
    protected Long regionId;

    private Double longitude;
    private Double latitude;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleText("选择接种单位");
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        // Falls back to -1 when start was given a null hospital id, so no real id matches it in
        // the nearby filter.
        hospitalId = intent.getLongExtra("hospitalId", -1L);
        // regionId is read as a primitive with a -1 default, so from here it is never null.
        regionId = intent.getLongExtra("regionId", -1L);
    }


    @Override
    protected void initAdapters() {
        searchAdapter = new HospitalPickListAdapter();
        searchAdapter.setOnLoadListener((holder, page, pageSize) -> {
            loadSearchResults(holder, page, pageSize);

        });
        searchAdapter.setOnHospitalClickListener(this);
        searchResultListView.setAdapter(searchAdapter);

        hospitalAdapter = new HospitalListAdapter();
        hospitalAdapter.setOnLoadListener((holder, page, pageSize) -> {
            loadNearbyHospitals(holder, page, pageSize);

        });
        hospitalAdapter.setOnHospitalClickListener(this);
        hospitalListView.setAdapter(hospitalAdapter);
    }

    private void loadSearchResults(final PagedList holder, final int page, int pageSize) {
        // The trimmed search text is sent as the keyword, with a null tag and the current region
        // and coordinates; failures show the API's detail text in the list instead of results.
        HospitalApi.searchHospitals(searchView.getText().trim(), null, regionId, latitude,
                longitude, page, pageSize, new TypedApiCallback<com.evrodor.module.base.api.response.ApiResponse<List<Hospital>>>() {
                    @Override
                    public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<List<Hospital>> ra) {
                        searchAdapter.applyFirstPage(ra.getData());
                    }

                    @Override
                    public void onError(ApiException error) {
                        searchAdapter.onLazyError(error.getDetail());
                    }
                });
    }

    private void loadNearbyHospitals(final PagedList holder, final int page, final int pageSize) {
        // The same search call with a null keyword, so results depend only on region and location.
        HospitalApi.searchHospitals(null, null, regionId, latitude,
                longitude, page, pageSize, new TypedApiCallback<com.evrodor.module.base.api.response.ApiResponse<List<Hospital>>>() {
                    @Override
                    public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<List<Hospital>> ra) {
                        final List<Hospital> hospitals = ra.getData();
                        if (hospitals != null) {
                            // The footer is decided before the current unit is removed. For
                            // example, with pageSize 20 and 20 results, the footer shows even
                            // though only 19 rows remain.
                            hospitalAdapter.setShowFooter(hospitals.size() >= pageSize);
                            // 列表中去掉当前已选的单位
                            Iterator<Hospital> iterator = hospitals.iterator();
                            while (iterator.hasNext()) {
                                Hospital hospital = iterator.next();
                                // getId() is a Long, so the null check guards the unboxing
                                // compare. Only the first match is removed, because the break
                                // stops the loop there.
                                if (hospital.getId() != null && hospital.getId() == hospitalId) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }

                        // A null list from the server is passed through unchanged.
                        hospitalAdapter.applyFirstPage(hospitals);
                    }

                    @Override
                    public void onError(ApiException error) {
                        hospitalAdapter.onLazyError(error.getDetail());
                    }
                }
        );
    }

    @Override
    public void onHospitalClick(Hospital hospital) {
        Intent intent = new Intent();
        intent.putExtra("data", hospital);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void setLocation(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        searchAdapter.setLatitude(latitude);
        searchAdapter.setLongitude(longitude);
        hospitalAdapter.setLatitude(latitude);
        hospitalAdapter.setLongitude(longitude);
        // Loads the currently chosen unit asynchronously, so the header may appear after the
        // refresh below has started. A failed lookup leaves the header unset.
        HospitalCache.getInstance().fetchHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int source, Hospital hospital, boolean isLatest) {
                hospitalAdapter.setHeader(hospital);
            }

            @Override
            public void onFail(int type, String errorCode) {

            }
        });
        // Runs after the coordinates are set, so the nearby load uses the new location.
        hospitalAdapter.refresh();
    }

    @Override
    public void onSearchTextChanged(String text) {
        if (text != null && text.length() > 0) {
            searchAdapter.refresh();
        } else {
            searchAdapter.clear();
        }
    }


    public static void start(Fragment fragment, Long hospitalid, long regionId, int reqcode) {
        Intent intent = new Intent(fragment.getActivity(), SelectAddChildHospitalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Omitting the extra rather than storing null makes readIntentExtras fall back to -1.
        if (hospitalid != null) {
            intent.putExtra("hospitalId", hospitalid);
        }
        intent.putExtra("regionId", regionId);
        fragment.startActivityForResult(intent, reqcode);
    }
}
