/*
 * Lets the user set a child's child-care hospital by searching hospitals in an area, saves the
 * choice through ChildInfoService and closes with RESULT_OK. The child comes from the "childId"
 * extra, and the screen finishes at creation if the current user has no such child. The area comes
 * from a location fix or, when location fails, from the child's region. Either path sets areaId on
 * the search view and calls reloadData, which refreshes the adapter whose pages come from
 * loadHospitals. A panel shows the child's current child-care hospital after loading and shows the
 * new hospital after a successful save.
 */
package com.evrodor.module.hospital.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildInfoService;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.hospital.adapter.BaseHospitalAdapter;
import com.evrodor.module.hospital.adapter.ChildHospitalAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 选择日常护理门诊
 */
@Route(path = "/hospital/activity/select_child_care_hospital")
public class SelectChildCareHospitalActivity extends AreaSearchHospitalActivity {

    /**
     * Stays -1 until onCreate reads the extra, and -1 is also the value when the extra is missing.
     */
    private long childId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        childId = intent.getLongExtra("childId", -1);
        // An unknown child closes the screen, still calling super.onCreate as the framework
        // requires.
        if (!AccountManager.getInstance().getUser().hasChild(childId)) {
            finish();
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);

        trackEvent("index_hospital_search_v", null, null);
    }

    @Override
    public BaseHospitalAdapter createAdapter() {
        return new ChildHospitalAdapter();
    }

    @Override
    public void onLocationSuccess(final DBArea location, LocationManager.LocationInfo locationInfo) {
        // The isFinishing check stops a screen that is already closing, such as one with an
        // unknown child, from updating the search view or loading hospitals.
        super.onLocationSuccess(location, locationInfo);
        if (isFinishing()) {
            return;
        }
        // The located area replaces any earlier areaId before the reload.
        areaId = location.getId();
        searchView.setAreaId(areaId);
        searchView.setAreaText(location.getName());
        reloadData();
    }

    @Override
    public void onLocationFailed() {
        // Location fallback: the child's region id is looked up in RegionDataLoader.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        DBArea dbArea = null;
        if (child != null) {
            areaId = child.getRegionId();
            dbArea = RegionDataLoader.getInstance().getArea(areaId);
        }
        // A missing child or an unknown region leaves areaId null, so the search runs without an
        // area, and the area text is not changed.
        if (dbArea == null) {
            areaId = null;
        } else {
            searchView.setAreaText(dbArea.getName());
        }
        // The area id is set in both branches so the search view matches the areaId sent by
        // loadHospitals.
        searchView.setAreaId(areaId);
        reloadData();
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        // The title depends on whether the child already has a child-care hospital id. A missing
        // child gets the same title as a child with no hospital.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            if (child.getChildCareHospitalId() == null) {
                searchView.setTitle(R.string.dv);
            } else {
                searchView.setTitle(R.string.pc);
            }
        } else {
            searchView.setTitle(R.string.dv);
        }
    }

    @Override
    protected void dismissLoading() {
        super.dismissLoading();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // The child, possibly null, is bound to the adapter every time loading ends. The panel is
        // refreshed only when the child exists.
        adapter.bindChild(child);
        if (child != null) {
            showChildCareHospital(child.getChildCareHospital());
        }
    }

    @Override
    protected void loadHospitals(int page, int count, Double lat, Double lng) {
        // hospitalCode is used once: it is copied and cleared, so only this request carries it and
        // later pages or reloads search without it.
        final String code = hospitalCode;
        hospitalCode = null;
        HospitalApi.searchHospitals(hospitalName, code, areaId, lat, lng, page, count, new TypedApiCallback<List<Hospital>>() {
            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                List<Hospital> dataList = response.getData();
                // The page of results is handed to the adapter as-is, including null data.
                adapter.setPagedHospitals(dataList);
            }

            @Override
            public void onError(ApiException error) {
                adapter.onLazyError(error.getDetail());
            }
        });
    }

    @Override
    protected void reloadData() {
        adapter.refresh();
    }

    @Override
    public void onHospitalClick(final Hospital hospital) {
        // A tap saves the hospital at once, with no confirmation step.
        submitChildCareHospital(hospital);
    }

    private void submitChildCareHospital(final Hospital hospital) {
        // Both callbacks call hideLoading, so the loading state ends whether the save succeeds or
        // fails.
        showLoading();
        ChildInfoService.getInstance().updateChildCareHospital(childId, hospital, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int tag, Void response, boolean cached) {
                // The panel and the adapter's selected id are updated before the screen closes.
                // The isFinishing guard skips setting the result and finishing again on a screen
                // that is already closing.
                showChildCareHospital(hospital);
                adapter.setHospitalId(hospital.getId());
                hideLoading();
                if (!isFinishing()) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onFail(int tag, String error) {
                hideLoading();
                // On failure the error text is shown and the screen stays open, so the user can
                // pick again.
                ToastUtils.showToast(error);
            }
        });
    }

    private void showChildCareHospital(final Hospital hospital) {
        // A null hospital hides the whole panel, and none of the inner views are touched.
        if (hospital == null) {
            findViewById(R.id.a0i).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.a0i).setVisibility(View.VISIBLE);
        TextView hospitalNameTv = (TextView) findViewById(R.id.rz);
        TextView hospitalAddressTv = (TextView) findViewById(R.id.an);
        View addressLayout = findViewById(R.id.ap);
        TextView treatDateTv = (TextView) findViewById(R.id.ac5);
        View treatDateLayout = findViewById(R.id.ac6);
        hospitalNameTv.setText(hospital.getName());
        String lastVaccinationDate = hospital.getVaccinatedDateString();
        // The date row shows only for a non-empty string. The address row below checks only for
        // null, so an empty address still shows the row.
        if (!TextUtils.isEmpty(lastVaccinationDate)) {
            treatDateLayout.setVisibility(View.VISIBLE);
            treatDateTv.setText(lastVaccinationDate);
        } else {
            treatDateLayout.setVisibility(View.GONE);
        }

        if (hospital.getAddress() != null) {
            addressLayout.setVisibility(View.VISIBLE);
            hospitalAddressTv.setText(hospital.getAddress());
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        // The click listener is replaced on each call, so it always opens the hospital most
        // recently shown.
        findViewById(R.id.a0i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalRouter.openHospitalDetail(SelectChildCareHospitalActivity.this, childId, hospital, false);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sj;
    }
}
