/*
 * Lists clinics that hold a given vaccine, page by page, for a chosen location, and shows on each
 * row whether booking is possible and how far the clinic is. onCreate reads the child, vaccine and
 * hospital from the intent and picks a starting point. It uses the device location when location
 * is on and permission is granted; otherwise, or when locating fails, it uses the coordinates and
 * region of the given hospital. Each path stores regionId, lat and lng and then refreshes the
 * adapter, and the page requests in onPagerLoad read those fields. The search screen can replace
 * the point through onActivityResult, and tapping a row opens that clinic's detail for the child
 * and vaccine.
 */
package com.evrodor.module.hospital.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.SimplePullListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultInventoryHospital;
import com.evrodor.module.base.camera.MapNavigator;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.hospital.InventoryManager;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.InventoryHospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.Locale;

/**
 * 拥有疫苗库存的医院列表
 */
@Route(path = "/vaccine/activity/inventory_hospital_list")
public class InventoryHospitalListActivity extends ActionBarActivity implements PagerListener {

    /**
     * Paged adapter; this activity is registered as its pager listener, so page requests come to
     * onPagerLoad.
     */
    private InventoryHospitalAdapter hospitalAdapter;

    private View backToTopButton;
    /**
     * Records the button state so the show and hide animations run only when the state changes,
     * not on every scroll event.
     */
    private boolean backToTopVisible;

    private long childId;
    private String yeemiaoId;

    /**
     * Region sent with page requests; it stays null until a location source or search result sets
     * it, and null is passed to the request as it is.
     */
    private Long regionId;

    /**
     * Region handed to the search screen; only the hospital fallback sets it, so device location
     * and search results leave it unchanged.
     */
    private Long selectedRegionId;

    /**
     * Point used for page requests and distances; 0 until a source sets it, and bindHospital hides
     * distances while either value is not positive.
     */
    private double lat;
    private double lng;

    private TextView locationTitleView;

    /**
     * Hospital used for the fallback location; -1 when the extra is missing.
     */
    private long hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bq);
        childId = getIntent().getLongExtra("childId", -1L);
        String yeemiao = getIntent().getStringExtra("yeemiaoName");
        yeemiaoId = getIntent().getStringExtra("yeemiaoId");
        hospitalId = getIntent().getLongExtra("hospitalId", -1L);
        Tip tip = findViewById(R.id.agh);
        locationTitleView = findViewById(R.id.aq);
        backToTopButton = findViewById(R.id.el);
        PtrLazyListView lazyListView = findViewById(R.id.a5i);
        hospitalAdapter = new InventoryHospitalAdapter();
        lazyListView.setAdapter(hospitalAdapter);
        hospitalAdapter.setPagerListener(this);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lazyListView.scrollToPosition(0);
            }
        });

        lazyListView.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The back-to-top button appears once the first visible item index is past 4,
                // meaning the list has scrolled by more than five items.
                int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (lastVisibleItem > 4) {
                    showBackToTop();
                } else {
                    hideBackToTop();
                }
            }
        });

        setTitle("门诊列表");
        // The banner names the vaccine only when a name was passed in.
        if (!TextUtils.isEmpty(yeemiao)) {
            tip.showText(String.format("以下门诊%s有库存", yeemiao));
        } else {
            tip.hide();
        }

        // Opens the location search, passing the fallback region when one is known; the chosen
        // point comes back in onActivityResult.
        findViewById(R.id.ar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("yimiaokucun_dingweidian_c");
                Intent intent = new Intent(InventoryHospitalListActivity.this, SearchInventoryHospitalActivity.class);
                intent.putExtra("childId", childId);
                if (selectedRegionId != null) {
                    intent.putExtra("regionId", selectedRegionId);
                }
                startActivityForResult(intent, REQUEST_SEARCH_HOSPITAL);
            }
        });

        // The device location is tried only when location services are on and permission is
        // already granted; no permission request is made here.
        if (AppUtils.isLocationEnabled(this) && EasyPermissions.hasPermissions(this, Permissions.locationPermissions())) {
            // 获取定位
            loadCurrentLocation();
        } else {
            // 默认定位
            loadCurrentHospital();
        }

        trackEvent("menzhenliebiao_v", null, null);
    }

    /**
     * A success that has info but no area updates the coordinates and title and keeps the previous
     * regionId.
     */
    private void loadCurrentLocation() {
        showLocationTitle("正在获取当前位置信息");

        LocationManager.getInstance().requestArea(new LocationManager.LocationCallback() {
            @Override
            public void onLocationSuccess(DBArea area, LocationManager.LocationInfo info) {
                if (info != null) {
                    if (area != null) {
                        regionId = area.getId();
                    }
                    lat = info.latitude;
                    lng = info.longitude;
                    showLocationTitle(info.address);
                    hospitalAdapter.refresh();

                } else {
                    //不能获取到地址，使用孩子的归属门诊
                    loadCurrentHospital();
                }
            }

            @Override
            public void onLocationFailed() {
                //定位失败，使用孩子的归属门诊
                loadCurrentHospital();
            }
        });
    }

    /**
     * Fetches the fallback hospital and refreshes the adapter on success and on failure alike, so
     * the list always loads with whatever the fields hold.
     */
    private void loadCurrentHospital() {
        showLocationTitle("正在获取当前门诊信息");
        HospitalCache.getInstance().fetchHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int code, Hospital data, boolean isCache) {
                if (data != null) {
                    showLocationTitle(data.getName());
                    //如果定位没成功，后续操作使用该区域ID
                    selectedRegionId = data.getRegionId();
                    regionId = data.getRegionId();
                    // Both values are parsed into locals first, so a bad latitude or longitude
                    // leaves the two fields unchanged instead of updating only one.
                    try {
                        double parsedLat = Double.parseDouble(data.getLat());
                        double parsedLng = Double.parseDouble(data.getLng());
                        lat = parsedLat;
                        lng = parsedLng;
                    } catch (NumberFormatException | NullPointerException e) {
                        // Missing coordinates keep the current lat and lng.
                    }
                }

                hospitalAdapter.refresh();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                hospitalAdapter.refresh();
            }
        });
    }

    /**
     * Caps the title at 16 characters plus an ellipsis; for example, a 20-character address shows
     * its first 16 characters followed by three dots. A null title is passed through unchanged.
     */
    private void showLocationTitle(String locationTitle) {
        if (locationTitle != null && locationTitle.length() > 16) {
            locationTitle = locationTitle.substring(0, 16) + "...";
        }
        locationTitleView.setText(locationTitle);
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int count) {
        InventoryManager.getInstance().loadMoreInventoryHospitals(regionId, yeemiaoId, lat, lng, page, count, new ResultCallback<ResultInventoryHospital>() {
            @Override
            public void onSuccess(int code, ResultInventoryHospital result, boolean isCache) {
                if (result != null) {
                    hospitalAdapter.loadData(loadType, result.hospitalInventoryList);
                } else {
                    hospitalAdapter.onLoadError(loadType, "未加载到相关库存医院~");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                hospitalAdapter.onLoadError(loadType, errorMsg);
            }
        });
    }

    /**
     * Request code for the location search screen.
     */
    private final int REQUEST_SEARCH_HOSPITAL = 0xDCA6;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A regionId extra of -1, or a missing one, becomes null. A missing lat or lng becomes 0,
        // which hides the row distances. selectedRegionId is kept as it was.
        if (requestCode == REQUEST_SEARCH_HOSPITAL && resultCode == RESULT_OK && data != null) {
            long reginId = data.getLongExtra("regionId", -1L);
            if (reginId == -1L) {
                regionId = null;
            } else {
                regionId = reginId;
            }
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            String name = data.getStringExtra("name");
            showLocationTitle(name);

            hospitalAdapter.refresh();
        }
    }

    private void showBackToTop() {
        if (!backToTopVisible) {
            backToTopVisible = true;
            backToTopButton.setVisibility(View.VISIBLE);
            backToTopButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.t));
        }
    }

    private void hideBackToTop() {
        if (backToTopVisible) {
            backToTopVisible = false;
            backToTopButton.setVisibility(View.GONE);
            backToTopButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.u));
        }
    }

    /**
     * Pull-to-refresh adapter for the clinic rows, with its own empty-list message.
     */
    private class InventoryHospitalAdapter extends SimplePullListAdapter {

        @Override
        protected String getEmptyText() {
            return "附近暂无有库存门诊，切换定位点试试";
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHospitalViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder always builds this holder type, so the cast holds for every row.
            InventoryHospitalViewHolder hospitalViewHolder = (InventoryHospitalViewHolder) holder;
            bindHospital(hospitalViewHolder, position);
        }

        /**
         * The click listener is attached once per holder and reads the item from the view's tag,
         * so it follows the last item bound to that view. With no tag, it opens the detail with
         * hospital id -1.
         */
        public InventoryHospitalViewHolder createHospitalViewHolder(ViewGroup parent, int viewType) {
            InventoryHospitalViewHolder hospitalViewHolder = new InventoryHospitalViewHolder(inflate(R.layout.mb, parent));
            hospitalViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InventoryHospital item = (InventoryHospital) v.getTag();

                    long reserveHospitalId = -1L;
                    if (item != null) {
                        reserveHospitalId = item.hospitalId;
                    }
                    HospitalRouter.openHospitalDetail(InventoryHospitalListActivity.this,childId,reserveHospitalId,yeemiaoId);
                    Analytics.onEvent("yimiaokucun_xuanzemenzhen_c");
                }
            });
            return hospitalViewHolder;
        }

        /**
         * Only isAppointment equal to 1 counts as bookable; any other value gets the grey
         * not-bookable text and tag.
         */
        public void bindHospital(InventoryHospitalViewHolder viewHolder, int position) {
            InventoryHospital item = (InventoryHospital) getItem(position);
            if (item.isAppointment == 1) {
                viewHolder.appointmentView.setText("可预约接种");
                viewHolder.appointmentView.setTextColor(InventoryHospitalListActivity.this.getResources().getColor(R.color.e0));
                viewHolder.statusTag.setRectColor(InventoryHospitalListActivity.this.getResources().getColor(R.color.e0));
            } else {
                viewHolder.appointmentView.setText("不可预约接种");
                viewHolder.appointmentView.setTextColor(0xFFE0E0E0);
                viewHolder.statusTag.setRectColor(0xFFE0E0E0);
            }

            viewHolder.nameView.setText(item.hospitalName);

            //这里计算距离，lat,lng为当前定位点
            if (lat > 0 && lng > 0 && item.lat > 0 && item.lng > 0) {
                double distance = MapNavigator.distanceMeters(lat, lng, item.lat, item.lng);
                viewHolder.distanceView.setText(String.format(Locale.CHINESE, "距定位点%s", NumberFormatUtils.formatDistance(distance)));
                viewHolder.distanceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.distanceView.setVisibility(View.GONE);
            }

            // The item is stored as the row's tag for the click listener set up in
            // createHospitalViewHolder.
            viewHolder.itemView.setTag(item);
        }
    }

    /**
     * Holds a row's child views, looked up once when the holder is created.
     */
    private static class InventoryHospitalViewHolder extends RecyclerView.ViewHolder {

        RoundRectTextView statusTag;
        TextView nameView;
        TextView appointmentView;
        TextView distanceView;

        InventoryHospitalViewHolder(View itemView) {
            super(itemView);
            statusTag = itemView.findViewById(R.id.af8);
            nameView = itemView.findViewById(R.id.rz);
            appointmentView = itemView.findViewById(R.id.ct);
            distanceView = itemView.findViewById(R.id.lp);
        }
    }
}
