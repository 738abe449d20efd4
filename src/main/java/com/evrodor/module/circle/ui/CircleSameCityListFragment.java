/*
 * Same-city topic page whose list requests carry the user's current area id. When no area is known
 * but location permission is granted, it asks LocationManager for the area before loading. This
 * happens on first visibility, on each resume and on each reload. Otherwise it loads directly with
 * whatever area is set. The header's action asks for location permission through EasyPermissions
 * with request code 124, and a grant leads back to the same area lookup. A permanent denial opens
 * the app settings dialog.
 */
package com.evrodor.module.circle.ui;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.circle.adapter.AreaHeaderAdapter;
import com.evrodor.module.circle.adapter.ForumTopicAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class CircleSameCityListFragment extends CircleTopicListFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Points to the same object as the parent's adapter field, typed so that area and locating
     * state can be set on it.
     */
    private AreaHeaderAdapter sameCityAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning to the page with permission newly granted while the area is still
        // unknown.
        if (needsLocation()) {
            requestLocation();
        }
    }

    @Override
    protected ForumTopicAdapter createAdapter(Activity activity, DBSubjectCategory selectedCategory, String categoryName, PagerVisibilityOwner owner, PtrCheckHandler ptrLayout) {
        sameCityAdapter = new AreaHeaderAdapter(activity, selectedCategory, categoryName, owner, ptrLayout);
        sameCityAdapter.setArea(area);
        sameCityAdapter.setActionListener(new AreaHeaderAdapter.OnActionListener() {
            @Override
            public void onAction() {
                // Without permission, the request goes out and its result arrives in
                // onRequestPermissionsResult. With permission, the lookup starts at once.
                if (!EasyPermissions.hasPermissions(getActivity(), Permissions.locationPermissions())) {
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(getActivity(), 124, Permissions.locationPermissions()).build());
                } else {
                    requestLocation();
                }
            }
        });
        return sameCityAdapter;
    }

    @Override
    protected DBSubjectCategory createAllCategory(Long categoryId, int categoryLevel) {
        DBSubjectCategory category = super.createAllCategory(categoryId, categoryLevel);
        category.setSameCity(true);
        return category;
    }


    @Override
    protected void onFirstVisible() {
        adapter.setPagerListener(this);
        // The first load waits for the area when a lookup is possible. Both location callbacks
        // refresh the adapter, so the list loads on either outcome.
        if (needsLocation()) {
            requestLocation();
        } else {
            adapter.refresh();
        }
    }

    @Override
    public void reload() {
        if (needsLocation()) {
            requestLocation();
        } else {
            listView.scrollToPosition(-1);
            adapter.scheduleStopRefresh();
        }
    }

    // No area yet but location permission is already granted
    private boolean needsLocation() {
        // False when the area is already known or permission is missing. In the missing-permission
        // case the list loads with a null area id.
        return area == null && EasyPermissions.hasPermissions(getActivity(), Permissions.locationPermissions());
    }

    private void requestLocation() {
        // 获取区县
        sameCityAdapter.showLocating();

        LocationManager.getInstance().requestArea(new LocationManager.LocationCallback() {
            @Override
            public void onLocationSuccess(DBArea area, LocationManager.LocationInfo info) {
                // Storing the area on the fragment makes later loads send its id and turns
                // needsLocation false.
                CircleSameCityListFragment.this.area = area;
                sameCityAdapter.setArea(CircleSameCityListFragment.this.area);
                // 获取定位成功，刷新Adapter
                sameCityAdapter.refresh();
            }

            @Override
            public void onLocationFailed() {
                ToastUtils.showToast("获取定位失败");
                // Refreshes even on failure so the list still loads, with the area left as it was.
                sameCityAdapter.refresh();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches to onPermissionsGranted or onPermissionsDenied. The check
        // below then reads the actual permission state rather than grantResults.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // 定位授权回调
        if (124 == requestCode && EasyPermissions.hasPermissions(getActivity(), Permissions.locationPermissions())) {
            requestLocation();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Counted as never-ask when the system will not show a rationale for either the fine or
        // the coarse location permission.
        boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (neverAsk) {
            // 没有授权
            if (124 == requestCode) {

                // Offers the app settings screen so the user can still grant location there.
                AppSettingsDialog dialog = new AppSettingsDialog.SettingsDialogBuilder(this)
                        .setMessage(R.string.nx)
                        .build();
                dialog.show();
            }
        }
    }
}
