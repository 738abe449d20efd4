/*
 * Lets the user pick a different vaccination hospital for an existing record and returns the
 * chosen id to the caller as the activity result. The inherited area search drives the list:
 * initViews seeds the area view from the region extra, area changes and refreshes call
 * startSearch, and requestHospitals fetches each page through HospitalApi. The current choice is
 * held in hospitalId, which the launch extra sets, row taps overwrite and the submit button
 * returns. The cached hospital for that id is pinned to the top of the first page, and its
 * duplicate is removed from every page.
 */
package com.evrodor.module.hospital.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.service.area.AreaManager;
import com.evrodor.module.base.model.service.areasearch.AreaSearchEvents;
import com.evrodor.module.base.model.service.hospital.HospitalApi;
import com.evrodor.module.base.model.service.hospital.HospitalCache;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.R;

import java.util.Iterator;
import java.util.List;

/**
 * 修改接种单位
 */
@Route(path = "/hospital/activity/change_archive_hospital")
public class ChangeArchiveHospitalActivity extends AreaSearchHospitalActivity {

    protected TextView submitButton;

    /**
     * Id of the current choice; -1 when the launching intent carried none, since start only adds
     * the extra for a non-null id.
     */
    private long hospitalId;

    /**
     * The keyword the first page was requested with; later pages of the same list reuse it.
     */
    private String pageKeyword;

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
        // The base handling runs before the search restarts; the isFinishing check skips starting
        // a request once the activity is closing.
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
        titleBar.setText(R.string.set_hospital_title);
        super.initViews();

        // Both extras default to -1 when absent, because start leaves them out for null arguments.
        regionId = getIntent().getLongExtra("regionId", -1);
        hospitalId = getIntent().getLongExtra("hospitalId", -1);

        // The search range starts as the region itself and widens to the parent for a grade 3
        // area. For example, a grade 3 region whose parent has id 10 gives a range of 10. If the
        // parent lookup returns null, the range stays the region id.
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

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setText(R.string.ok2);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns whatever hospitalId holds at tap time, which is still the launch value
                // (possibly -1) if no row was tapped.
                Intent intent = new Intent();
                intent.putExtra("hospitalId", hospitalId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Marks the launch hospital as selected after the base load, so the row pinned first on
        // page one shows as checked.
        hospitalAdapter.setSelectedId(hospitalId);
    }

    @Override
    protected void requestHospitals(int page, int pageSize, Double longitude, Double latitude) {
        // The keyword is taken by a first page only; clearing it means refreshes search without
        // it, while later pages keep the keyword their first page was requested with.
        if (page == 1) {
            pageKeyword = searchKeyword;
            searchKeyword = null;
        }
        HospitalApi.searchHospitals(this, searchType, pageKeyword, regionId, longitude, latitude, page, pageSize, new TypedApiCallback<List<Hospital>>() {
            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                List<Hospital> data = response.getData();
                if (data != null) {
                    Iterator<Hospital> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        Hospital next = iterator.next();
                        // Long.valueOf boxes the primitive id so equals can compare it with each
                        // row's boxed id; a row with a null id never matches.
                        if (Long.valueOf(hospitalId).equals(next.getId())) {
                            iterator.remove();
                        }
                    }
                }
                // Only page one gets the cached record at index 0, so the current hospital appears
                // once at the top, and later pages, having had it removed, don't repeat it.
                // Nothing is inserted when the cache has no entry or the response carried no list.
                if (page == 1) {
                    Hospital history = HospitalCache.getInstance().getHospital(hospitalId);
                    if (history != null && data != null) {
                        data.add(0, history);
                    }
                }
                hospitalAdapter.addPageData(data);
            }

            @Override
            public void onError(ApiException error) {
                // A failure on any page is passed to the adapter as its detail text.
                hospitalAdapter.showLoadError(error.getDetail());
            }
        }, false);
    }

    @Override
    public void onHospitalSelected(Hospital data) {
        // Only changes the choice in memory and in the adapter; nothing is returned to the caller
        // until submit is pressed.
        hospitalId = data.getId();
        hospitalAdapter.setSelectedId(data.getId());

    }

    /**
     * facId travels as the regionId extra; null arguments are left out, so initViews falls back to
     * -1 for them.
     */
    public static void start(Activity context, Long facId, Long hospitalId, int requestCode) {
        Intent intent = new Intent(context, ChangeArchiveHospitalActivity.class);
        if (hospitalId != null) {
            intent.putExtra("hospitalId", hospitalId);
        }
        if (facId != null) {
            intent.putExtra("regionId", facId);
        }
        context.startActivityForResult(intent, requestCode);
    }
}
