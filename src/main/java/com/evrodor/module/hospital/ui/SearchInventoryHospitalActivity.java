/*
 * Lets the user choose a place and returns it to the caller as a result intent holding an optional
 * regionId plus name, lat and lng. Four sources feed the single returnResult exit: the device
 * location from LocationManager, the hospital of the child passed as childId, a tapped
 * recent-hospital record, and a tapped keyword search hit. onCreate wires the views in initViews,
 * then requests the area only if location permission is already held. The location callbacks fill
 * currentArea and locationInfo, which later supply both the confirm result and the coordinates
 * sent with each search.
 */
package com.evrodor.module.hospital.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.dialog.LocationDeniedDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBInventoryHospitalRecord;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.hospital.InventoryManager;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.hospital.adapter.NearbyHospitalAdapter;
import com.evrodor.module.hospital.widget.AreaSearchView;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.util.List;

/**
 * Acts as its own click listener, location callback and EasyPermissions callback; onClick tells
 * the buttons apart by view id.
 */
public class SearchInventoryHospitalActivity extends PlayerControllerActivity implements View.OnClickListener, LocationManager.LocationCallback, EasyPermissions.PermissionCallbacks {
    protected AreaSearchView areaSearchView;
    private RecyclerView hospitalList;
    private View searchPanel;
    private TextView hospitalNameView;
    private TextView locationStatusView;
    private TextView locateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        // Without permission no request is made and the status text goes straight to the failed
        // state; the locate button later asks for permission.
        if (EasyPermissions.hasPermissions(this, Permissions.locationPermissions())) {
            LocationManager.getInstance().requestArea(this);
        } else {
            onLocationFailed();
        }
    }

    /**
     * initViews looks up its ids in whatever layout this returns, so an override must supply a
     * layout containing the same ids.
     */
    protected int getLayoutId() {
        return R.layout.d2;
    }

    protected void initViews() {
        areaSearchView = findViewById(R.id.d9);
        hospitalList = findViewById(R.id.aba);
        hospitalList.setLayoutManager(new LinearLayoutManager(this));

        // Recent records are kept per user. A non-empty list shows the recent panel and hides the
        // other view; a null or empty list does the reverse, so only one of the two is visible.
        Long userId = AccountManager.getInstance().getUser().getUserId();
        List<DBInventoryHospitalRecord> records = InventoryManager.getInstance().getRecentHospitals(userId);
        if (records != null && records.size() > 0) {
            findViewById(R.id.a1l).setVisibility(View.GONE);
            findViewById(R.id.ra).setVisibility(View.VISIBLE);
            RecyclerView recentHospitalList = findViewById(R.id.rc);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recentHospitalList.setLayoutManager(layoutManager);
            recentHospitalList.setAdapter(new InventoryRecordAdapter(records));
        } else {
            findViewById(R.id.ra).setVisibility(View.GONE);
            findViewById(R.id.a1l).setVisibility(View.VISIBLE);
        }

        searchPanel = findViewById(R.id.jn);
        areaSearchView.setTitle("选择定位地点");
        areaSearchView.setInputHint("请输入门诊名称");

        locationStatusView = findViewById(R.id.aq);
        locateButton = findViewById(R.id.y9);
        locateButton.setOnClickListener(this);

        View confirmButton = findViewById(R.id.ap);
        confirmButton.setOnClickListener(this);
        hospitalNameView = findViewById(R.id.fg);
        hospitalNameView.setOnClickListener(this);

        // childId defaults to -1 when absent, which skips the lookup. Until the lookup succeeds,
        // childRegionId and childHospitalName stay null and the coordinates stay 0.0, which is
        // what a tap on hospitalNameView returns meanwhile.
        long childId = getIntent().getLongExtra("childId", -1);
        if (childId != -1) {
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {
                HospitalCache.getInstance().fetchHospital(child.getHospitalId(), new ResultCallback<Hospital>() {
                    @Override
                    public void onSuccess(final int index, final Hospital hospital, final boolean byLocal) {
                        if (hospital != null) {
                            SearchInventoryHospitalActivity.this.childHospitalName = hospital.getName();
                            SearchInventoryHospitalActivity.this.childRegionId = hospital.getRegionId();
                            SearchInventoryHospitalActivity.this.selectedLat = Double.parseDouble(hospital.getLat());
                            SearchInventoryHospitalActivity.this.selectedLng = Double.parseDouble(hospital.getLng());
                            hospitalNameView.setText(hospital.getName());
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                    }
                });
            }
        }

        // Only a positive regionId preselects an area; -1 (absent) and 0 leave the search view as
        // it is, and an id that RegionDataLoader does not know is ignored.
        final long preselectedRegionId = getIntent().getLongExtra("regionId", -1);
        if (preselectedRegionId > 0) {
            DBArea area = RegionDataLoader.getInstance().getArea(Long.valueOf(preselectedRegionId));
            if (area != null) {
                areaSearchView.setAreaId(area.getId());
                areaSearchView.setAreaText(area.getName());
            }
        }

        // Submitting and every text change run the same search. The animation callbacks swap the
        // result list and the search panel: results hide when collapsing starts and the panel
        // reappears when it ends, and the reverse happens when expanding.
        areaSearchView.setOnAreaSearchListener(new AreaSearchView.OnAreaSearchListener() {
            @Override
            public void onSearch(Long areaId, String key) {
                searchHospitals(areaId, key);
            }

            @Override
            public void onSearchTextChanged(Long areaId, String key) {
                searchHospitals(areaId, key);
            }

            @Override
            public void onCollapseStart() {
                hospitalList.setVisibility(View.GONE);
            }

            @Override
            public void onCollapseEnd() {
                searchPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpandStart() {
                searchPanel.setVisibility(View.GONE);
            }

            @Override
            public void onExpandEnd() {
                hospitalList.setVisibility(View.VISIBLE);
            }
        });
    }

    private Long childRegionId;
    private String childHospitalName;
    /**
     * Last area found by location; a later fix that reports a null area leaves the previous value
     * in place.
     */
    private DBArea currentArea;
    /**
     * Latest successful fix, or null before one arrives; while null, the confirm button does
     * nothing and searches carry no coordinates.
     */
    private LocationManager.LocationInfo locationInfo;

    /**
     * Runs from the locate button, and EasyPermissions calls it again once request 124 is fully
     * granted, so a grant resumes locating without another tap. With permission but location
     * services off, it reports failure and shows the location dialog. Without permission it only
     * starts the request, and the in-progress texts remain until a callback replaces them.
     */
    @AfterPermissionGranted(124)
    private void dismissLoading() {
        locateButton.setText("定位中");
        locationStatusView.setText("正在获取当前位置信息");
        if (EasyPermissions.hasPermissions(this, Permissions.locationPermissions())) {
            if (AppUtils.isLocationServiceEnabled(this)) {
                LocationManager.getInstance().requestArea(this);
            } else {
                onLocationFailed();
                LocationDeniedDialog.showLocationDialog(this);
            }
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 124, Permissions.locationPermissions()).build());
        }
    }

    @Override
    public void onLocationSuccess(DBArea area, LocationManager.LocationInfo locationInfo) {
        if (area != null) {
            areaSearchView.setAreaId(area.getId());
            areaSearchView.setAreaText(area.getName());
            this.currentArea = area;
        }
        this.locationInfo = locationInfo.copy();
        locationStatusView.setText(locationInfo.address);
        locateButton.setText("重新定位");
    }

    @Override
    public void onLocationFailed() {
        locationStatusView.setText("未获取到当前位置信息");
        locateButton.setText("重新定位");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.y9) {
            dismissLoading();
        } else if (id == R.id.ap) {
            // Confirm returns the located address and coordinates, with the current area id as
            // regionId, or no regionId when no area has been found.
            if (locationInfo != null) {
                returnResult(currentArea != null && currentArea.getId() != null ? currentArea.getId() : null, locationInfo.address, locationInfo.latitude, locationInfo.longitude);
            }
        } else if (id == R.id.fg) {
            returnResult(childRegionId, childHospitalName, selectedLat, selectedLng);
        }
    }

    private double selectedLat;
    private double selectedLng;
    /**
     * Shared by every keyword search. The adapter and its item listener are built on the first
     * success and reused after that, and each later response replaces the items. Picking an item
     * saves it as a recent hospital for this user before returning it, so it appears in the recent
     * list on later visits.
     */
    private TypedApiCallback<List<Hospital>> hospitalCallback = new TypedApiCallback<List<Hospital>>() {

        @Override
        public void onSuccess(ApiResponse<List<Hospital>> response) {
            List<Hospital> hospitals = response.getData();
            if (hospitalAdapter == null) {
                hospitalAdapter = new NearbyHospitalAdapter();
                hospitalAdapter.setItemListener(new NearbyHospitalAdapter.OnHospitalItemListener() {
                    @Override
                    public void onItem(Hospital h) {
                        if (h != null) {
                            InventoryManager.getInstance().saveRecentHospital(AccountManager.getInstance().getUser().getUserId(), h);
                            returnResult(h.getRegionId(), h.getName(), Double.parseDouble(h.getLat()), Double.parseDouble(h.getLng()));
                        }
                    }
                });
            }
            hospitalAdapter.setItems(hospitals);
            hospitalList.setAdapter(hospitalAdapter);
            hospitalList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        areaSearchView.hideKeyboard();
                    }
                }
            });
        }
    };

    private NearbyHospitalAdapter hospitalAdapter;

    /**
     * A null or empty key sends no request and only clears any results already shown. Otherwise it
     * asks for page 1 with 20 matches in the given area, passing the located coordinates when
     * known and null before any fix.
     */
    private void searchHospitals(Long areaId, String keyWord) {
        if (!TextUtils.isEmpty(keyWord)) {
            Double lat = null;
            Double lng = null;
            if (locationInfo != null) {
                lat = locationInfo.latitude;
                lng = locationInfo.longitude;
            }
            HospitalApi.searchHospitals(keyWord, null, areaId, lat, lng, 1, 20, hospitalCallback);
        } else if (hospitalAdapter != null) {
            hospitalAdapter.clear();
        }
    }

    /**
     * Every choice leaves through here. regionId is omitted when unknown, so the caller must read
     * it with a default; name, lat and lng are always set before RESULT_OK and finish.
     */
    private void returnResult(Long selectedId, String hospitalName, double lat, double lng) {
        Intent data = new Intent();
        if (selectedId != null) {
            data.putExtra("regionId", selectedId);
        }
        data.putExtra("name", hospitalName);
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded search view and leaves the activity only once it is
        // collapsed.
        if (areaSearchView.isExpanded()) {
            areaSearchView.collapse();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each row's record is stored as the view tag at bind time, so the click listener, created
     * once per holder, reads the record currently bound to that row even after recycling.
     */
    private class InventoryRecordAdapter extends BaseRecyclerAdapter<InventoryRecordViewHolder, DBInventoryHospitalRecord> {

        InventoryRecordAdapter(List<DBInventoryHospitalRecord> records) {
            super(records);
        }

        @Override
        public InventoryRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            InventoryRecordViewHolder viewHolder = new InventoryRecordViewHolder(inflate(R.layout.mk, parent));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DBInventoryHospitalRecord record = (DBInventoryHospitalRecord) v.getTag();
                    returnResult(record.getRegionId(), record.getName(), Double.parseDouble(record.getLat()), Double.parseDouble(record.getLng()));
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(InventoryRecordViewHolder hh, int position) {
            DBInventoryHospitalRecord item = getItem(position);
            hh.nameView.setText(item.getName());
            hh.itemView.setTag(item);
        }
    }

    private static class InventoryRecordViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        InventoryRecordViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.rz);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Any denial resets the status texts. If the system would still show a rationale for both
        // fine and coarse location, the user can be asked again, so no dialog appears.
        onLocationFailed();
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        // No rationale to show any more: point the user to the app settings
        new AppSettingsDialog.SettingsDialogBuilder(this).setMessage(R.string.nx).build().show();
    }
}
