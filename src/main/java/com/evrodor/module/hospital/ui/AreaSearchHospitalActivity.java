/*
 * Lists hospitals for an area through a paged adapter that subclasses supply, and lays a keyword
 * suggestion list over it, driven by an AreaSearchView. onCreate inflates the layout, binds the
 * views and builds the main adapter. When location permission is granted it then asks
 * LocationManager for the current area, whose coordinates are kept in selectedArea and read by
 * both onPagerLoad and the suggestion search. Typing sends a first-page search whose results fill
 * the suggestion RecyclerView. Picking a suggestion stores its name and code, collapses the search
 * view and refreshes the main list, and expanding or collapsing the search view swaps which of the
 * two lists is visible.
 */
package com.evrodor.module.hospital.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.hospital.adapter.BaseHospitalAdapter;
import com.evrodor.module.hospital.adapter.NearbyHospitalAdapter;
import com.evrodor.module.hospital.widget.AreaSearchView;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

public abstract class AreaSearchHospitalActivity extends PlayerControllerActivity implements PagerListener, LocationManager.LocationCallback, BaseHospitalAdapter.OnHospitalClickListener {
    protected AreaSearchView searchView;

    /**
     * Holds suggestion results from hospitalCallback; it is shown when the search view finishes
     * expanding and hidden when a collapse starts or a suggestion is picked.
     */
    protected RecyclerView recyclerView;
    /**
     * Main paged list backed by adapter; it is hidden while the search view is expanded and shown
     * again when collapsing ends.
     */
    protected LazyListView listView;
    protected EmptyView emptyView20;
    protected BaseHospitalAdapter adapter;
    /**
     * Created on the first successful suggestion search and reused after that; it is null before
     * then, which is why onAreaSearch checks it before clearing.
     */
    protected NearbyHospitalAdapter hospitalAdapter;

    /**
     * Set by both search callbacks from the value the search view reports, and sent with
     * suggestion searches; it stays null until the search view reports an area.
     */
    protected Long areaId = null;
    //输入搜索关键字
    protected String hospitalName;
    //搜索框 选提示，选中后搜索真实 doCode
    protected String hospitalCode;

    /**
     * Null until onLocationSuccess runs; while it is null, page loads and suggestion searches send
     * null latitude and longitude.
     */
    private LocationManager.LocationInfo selectedArea;

    private final TypedApiCallback<List<Hospital>> hospitalCallback = new TypedApiCallback<List<Hospital>>() {

        @Override
        public void onSuccess(ApiResponse<List<Hospital>> response) {
            List<Hospital> hospitals = response.getData();
            // The adapter and its item listener are built only once, so later responses just
            // replace the items.
            if (hospitalAdapter == null) {
                hospitalAdapter = new NearbyHospitalAdapter();
                hospitalAdapter.setItemListener(hospital -> {
                    selectHospital(hospital);
                });
            }
            hospitalAdapter.setItems(hospitals);
            recyclerView.setAdapter(hospitalAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    //点击不滑动， 移动滑动隐藏键盘
                    if (dy > 0) {
                        searchView.hideKeyboard();
                    }
                }
            });
        }

        // Turns a picked suggestion into the active query: it stores the name and code in
        // protected fields a subclass can read, shows the name in the search box and refreshes the
        // main list.
        private void selectHospital(Hospital hospital) {
            searchView.collapse();
            AreaSearchHospitalActivity.this.hospitalName = hospital.getName();
            AreaSearchHospitalActivity.this.hospitalCode = hospital.getCode();
            recyclerView.setVisibility(View.GONE);
            searchView.setSearchText(AreaSearchHospitalActivity.this.hospitalName);
            reloadData();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the layout must be set before initViews looks up views, and
        // dismissLoading needs the listView bound by initViews and creates the adapter that the
        // permission branch below uses.
        setContentView(getLayoutResId());
        initViews();
        dismissLoading();
        // Without location permission no area is requested, so selectedArea stays null and
        // onLocationFailed runs instead.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Permissions.locationPermissions())) {
            adapter.showEmptyLoading();
            LocationManager.getInstance().requestArea(this);
        } else {
            onLocationFailed();
        }
    }

    @Override
    public void onLocationFailed() {

    }

    /** Sets the search bar's title; subclasses pick a title from the child's state. */
    protected void refreshTitle() {
        searchView.setTitle(R.string.pd);
    }

    protected void initViews() {
        searchView = findViewById(R.id.d9);
        recyclerView = findViewById(R.id.aba);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listView = findViewById(R.id.ab9);
        emptyView20 = findViewById(R.id.rw);
        refreshTitle();
        // Typing goes to onAreaSearch for suggestions, and submitting goes to onKeywordSearch for
        // the main list; each collapse or expand hides one list when the animation starts and
        // shows the other when it ends.
        searchView.setOnAreaSearchListener(new AreaSearchView.OnAreaSearchListener() {

            @Override
            public void onSearch(Long aLong, String s) {
                onKeywordSearch(aLong, s);
            }

            @Override
            public void onSearchTextChanged(Long aLong, String s) {
                onAreaSearch(aLong, s);
            }

            @Override
            public void onCollapseStart() {
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onCollapseEnd() {
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpandStart() {
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onExpandEnd() {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo info) {
        // Keeps the copied location for later requests and hands it to the main adapter.
        this.selectedArea = info.copy();
        adapter.setLocation(selectedArea);
    }


    /**
     * Builds the main list adapter through createAdapter and wires this activity as its click and
     * paging listener; listView must already be bound.
     */
    protected void dismissLoading() {
        /** 初始化列表*/
        listView.addItemDecoration(ListDividerDecoration.createDefault());
        adapter = createAdapter();
        adapter.setListener(this);
        adapter.setPagerListener(this);
        adapter.setEmptyView(emptyView20);
        listView.setAdapter(adapter);
    }

    /**
     * Called by the main adapter for each page; for example, before any location arrives, page and
     * pageSize pass straight to loadHospitals with both coordinates null.
     */
    @Override
    public void onPagerLoad(LoadType loadType, int page, int pageSize) {
        Double latitude = null;
        Double longitude = null;
        if (selectedArea != null) {
            latitude = selectedArea.latitude;
            longitude = selectedArea.longitude;
        }
        loadHospitals(page, pageSize, latitude, longitude);
    }

    /**
     * Stores the submitted area and keyword, then refreshes the main list.
     */
    private void onKeywordSearch(Long areaId, String hospitalName) {
        this.areaId = areaId;
        this.hospitalName = hospitalName;
        if (!TextUtils.isEmpty(this.hospitalName)) {
            reloadData();
        } else {
            reloadData();
        }
    }

    /**
     * Non-empty text fetches page 1 with a page size of 20 into the suggestion list, using the
     * current area and coordinates; empty text clears any existing suggestions instead of
     * searching.
     */
    private void onAreaSearch(Long areaId, String keyword) {
        this.areaId = areaId;
        //只在搜索框里显示搜索结果
        if (!TextUtils.isEmpty(keyword)) {
            Double latitude = null;
            Double longitude = null;
            if (selectedArea != null) {
                latitude = selectedArea.latitude;
                longitude = selectedArea.longitude;
            }
            HospitalApi.searchHospitals(keyword, null, this.areaId, latitude, longitude, 1, 20, hospitalCallback);
        } else {
            if (hospitalAdapter != null) {
                hospitalAdapter.clear();
            }
        }
    }

    /**
     * Does nothing here; onPagerLoad sends every page request to it with the resolved coordinates.
     */
    protected void loadHospitals(int page, int pageSize, Double latitude, Double longitude) {

    }

    protected void reloadData() {
        adapter.refresh();
    }

    /**
     * Supplies the main list adapter; dismissLoading calls it during onCreate.
     */
    public abstract BaseHospitalAdapter createAdapter();

    @Override
    public void onHospitalClick(Hospital hospital) {

    }

    /**
     * Back first collapses an expanded search view, and leaves the screen only when the search
     * view is already collapsed.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isExpanded()) {
            searchView.collapse();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Passed to setContentView in onCreate; the layout it names must contain the ids that
     * initViews looks up.
     */
    protected int getLayoutResId() {
        return 0;
    }
}
