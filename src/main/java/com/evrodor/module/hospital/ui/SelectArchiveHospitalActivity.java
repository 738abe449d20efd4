/*
 * Lists hospitals for a region so the user can confirm or choose a vaccination hospital for a
 * maternity archive, then opens the add-child flow with that choice. The archive object from the
 * "data" extra is the shared state. Its hospitalDetail decides the tip text, the preselected row,
 * the hospital pinned to the first page and what the submit button sends, and selecting a row
 * replaces it. Area changes and refreshes restart the inherited search, and requestHospitals loads
 * each page through HospitalApi with the keyword captured at page one.
 */
package com.evrodor.module.hospital.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultMaternityArchive;
import com.evrodor.module.base.router.ChildRouter;
import com.evrodor.module.base.model.service.stats.StatisticsTracker;
import com.evrodor.module.base.model.service.hospital.HospitalApi;
import com.evrodor.module.base.model.service.areasearch.AreaSearchEvents;
import com.evrodor.module.base.model.service.area.AreaManager;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.R;

import java.util.Iterator;
import java.util.List;

/**
 * 选择接种单位
 */
@Route(path = "/hospital/activity/select_archive_hospital")
public class SelectArchiveHospitalActivity extends AreaSearchHospitalActivity {
    protected TextView submitButton;
    /**
     * loadData, requestHospitals and the submit button all read this without a null check, so it
     * must be set from the intent before they run.
     */
    private ResultMaternityArchive archiveResult;

    /**
     * The keyword the first page was requested with; later pages of the same list reuse it.
     */
    private String pageKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_archive_hospital;
    }

    @Override
    protected void setAddBabyMode() {
        setStatisticsPage("add_baby");
    }

    @Override
    public void onAreaSelected(DBArea area, final AreaSearchEvents.AreaSelectedListener listener) {

        super.onAreaSelected(area,listener);
        if (!isFinishing()){
            startSearch();
        }
    }

    @Override
    public void refreshHospitalList() {
        if (!isFinishing()){
            startSearch();
        }
    }

    @Override
    protected void initViews() {
        TextView titleBar = (TextView) findViewById(R.id.title);
        titleBar.setText("设置接种单位");
        super.initViews();

        // The archive supplies the child's details and any hospital already assigned to it.
        archiveResult = (ResultMaternityArchive) getIntent().getSerializableExtra("data");
        regionId = getIntent().getLongExtra("regionId", -1);
        // For a grade 3 region the search range becomes its parent area; otherwise, or when the
        // parent can't be found, the range stays the region itself.
        Long rangeArea = regionId;
        DBArea regionDB = AreaManager.getInstance().getArea(regionId);
        if (regionDB != null) {
            areaSearchView.setAreaName(regionDB.getName());

            if (regionDB.getGrade() == 3) {
                regionDB = AreaManager.getInstance().getArea(regionDB.getParentId());
            }
            if (regionDB != null) {
                rangeArea = regionDB.getId();
            }

        }
        areaSearchView.setAreaId(regionId);
        areaSearchView.setRangeArea(rangeArea);

        // A preset hospital gets a prompt asking the user to confirm the doctor's choice; without
        // one, the prompt asks them to choose a hospital.
        if (archiveResult.hospitalDetail != null) {
            Tip tip = (Tip) findViewById(R.id.tip);
            tip.setTipText("医生已为您选择接种单位，请确认");
        } else {
            Tip tip = (Tip) findViewById(R.id.tip);
            tip.setTipText("请选择宝宝的接种单位");
        }

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a hospital, only a toast is shown and the page stays open. With one,
                // every field of the archived child plus the hospital id is forwarded to the
                // add-child route.
                if (archiveResult.hospitalDetail == null) {
                    ToastUtils.show("请为宝宝选择接种医院");
                } else {
                    DBChild child = archiveResult.childDetail;
                    // The event is recorded before navigation, once for each tap that has a
                    // hospital.
                    StatisticsTracker.onEvent("e0370");
                    ChildRouter.openAddChild(SelectArchiveHospitalActivity.this,
                            child.getNeboId(),
                            child.getName(),
                            child.getBirthday(),
                            child.getNation(),
                            child.getFatherName(),
                            child.getMotherName(),
                            child.getTelephone(),
                            child.getRegionId(),
                            child.getAddress(),
                            child.getGender(),
                            child.getImuno(), archiveResult.hospitalDetail.getId());
                }

            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Preselects the archive's hospital, which requestHospitals also places first on page one.
        if (archiveResult.hospitalDetail != null) {
            hospitalAdapter.setSelectedId(archiveResult.hospitalDetail.getId());
        }
    }

    @Override
    protected void requestHospitals(int page, int pageSize, Double longitude, Double latitude) {
        // The keyword is taken by a first page only; refreshes search without it, while later
        // pages keep the keyword their first page was requested with.
        if (page == 1) {
            pageKeyword = searchKeyword;
            searchKeyword = null;
        }
        HospitalApi.searchHospitals(this, searchType, pageKeyword, regionId, longitude, latitude, page, pageSize, new TypedApiCallback<List<Hospital>>() {
            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                List<Hospital> data = response.getData();
                // When the archive has a hospital, its copy in each response page is dropped; the
                // removal compares boxed ids with equals.
                if (data != null && archiveResult.hospitalDetail != null) {
                    Iterator<Hospital> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        Hospital next = iterator.next();
                        if (archiveResult.hospitalDetail.getId().equals(next.getId())) {
                            iterator.remove();
                        }
                    }
                }
                // Page one then gets the archive's own object at index 0. For example, a page of
                // [A, B, C] where B is the archived hospital becomes [B, A, C].
                if (page == 1) {
                    if (archiveResult.hospitalDetail != null && data != null) {
                        data.add(0, archiveResult.hospitalDetail);
                    }
                }
                hospitalAdapter.addPageData(data);
            }

            @Override
            public void onError(ApiException error) {
                // Errors reach the adapter as detail text for display in the list.
                hospitalAdapter.showLoadError(error.getDetail());
            }
        }, false);
    }

    @Override
    public void onHospitalSelected(Hospital data) {
        // The submit button reads hospitalDetail, and later first pages pin it, so a new selection
        // also changes which hospital moves to the top on the next refresh.
        archiveResult.hospitalDetail = data;
        hospitalAdapter.setSelectedId(data.getId());
    }
}
