/*
 * Runs the add-baby flow: it shows one BaseChildFragment at a time in content_frame and serves as
 * the fragments' Host for choosing a region, scanning a code and manual input. The type extra
 * picks the start. For TYPE_NEW, or when there are no extras, it locates the user's area, or opens
 * the inoculation point chooser if location permission is missing. The region info for the chosen
 * area then selects the scan result page (access flag 1) or the region page. Choosing a region and
 * scanning both return through onActivityResult, and pendingBundle carries the fragment's extras
 * across both trips while gathering regionId and code.
 */
package com.evrodor.module.child.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.service.RegionInfoService;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

@Route(path = "/child/activity/add")
public class AddBabyActivity extends ActionBarActivity implements BaseChildFragment.Host, EasyPermissions.PermissionCallbacks {

    private View loadingView;
    private TextView loadingText;
    private View failView;
    private TextView failText;
    /**
     * True once a region is known from extras or from location. If the chooser is cancelled while
     * this is false and no location request is pending, the activity finishes.
     */
    private boolean regionLoaded;
    /**
     * Holds one of the TYPE_ constants and decides which page the flow starts on and how a chosen
     * region is used.
     */
    public int type;
    static final int REQUEST_SCAN_QR = 897;
    private View failRetryButton;
    /**
     * Set by prepareScan and handed to ScanQRActivity.
     */
    private List<Integer> scanTypes;
    private View selectAddressView;
    /**
     * Non-null only while a location request is outstanding. Both location callbacks check it and
     * clear it, so only the first result acts, and a result arriving after a region was picked in
     * the chooser is ignored.
     */
    private LocationManager.LocationCallback regionListener;
    private BaseChildFragment currentFragment;

    /**
     * Request code for the chooser result handled in onActivityResult. Of the type values below,
     * TYPE_OTHER and any unlisted value start through showFromRegionOnly.
     */
    public static int REQUEST_CHOOSE_REGION = 1615;
    public static int TYPE_NEW = 1;
    public static int TYPE_OTHER = 2;
    public static int TYPE_FROM_REGION = 3;
    public static int TYPE_MATCH = 4;
    public static int TYPE_GROWTH = 5;
    public static int TYPE_INPUT_CODE = 6;


    /**
     * Keeps the chooser from being opened twice, for example by a location failure and a tap on
     * the address view. It is cleared when the chooser returns.
     */
    private boolean choosingRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_baby);
        loadingView = findViewById(R.id.loading_view);
        loadingText = (TextView) findViewById(R.id.loading_text);
        failView = findViewById(R.id.fail_view);
        failText = (TextView) findViewById(R.id.fail_text);
        failRetryButton = findViewById(R.id.fail_retry_button);
        selectAddressView = findViewById(R.id.select_address);
        // With no extras the screen behaves as TYPE_NEW.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            type = TYPE_NEW;
            requestLocation();
        } else {
            type = extras.getInt("type", TYPE_NEW);
            setTitle("");
            if (type == TYPE_NEW) {
                requestLocation();
            } else if (type == TYPE_FROM_REGION) {
                showFromRegion(extras);
            } else if (type == TYPE_MATCH) {
                showMatch(extras);
            } else if (type == TYPE_GROWTH) {
                // With a childId, the growth page opens at once with regionId -1. Without one, the
                // area is located first and the growth page gets the area's id instead.
                long childId = extras.getLong("childId", -1);
                if (childId != -1) {
                    showNewGrowth(childId, -1);
                } else {
                    requestLocation();
                }

            } else if (type == TYPE_INPUT_CODE) {
                showInputCode(extras);
            } else {
                showFromRegionOnly(extras);
            }
        }
    }

    /**
     * Attaching this activity as host routes the fragment's Host calls back here, and
     * onBackPressed asks this fragment before leaving.
     */
    public void setCurrentFragment(BaseChildFragment currentFragment) {
        this.currentFragment = currentFragment;
        if (this.currentFragment != null) {
            this.currentFragment.setHost(this);
        }
    }

    @Override
    protected void initPage() {
        startPage("add_baby");
    }

    /**
     * Resets the screen to the loading state and shows the select-address view, so the user can
     * open the chooser while location is still running.
     */
    private void requestLocation() {
        regionLoaded = false;
        failView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("正在获取您的所在位置…");
        selectAddressView.setVisibility(View.VISIBLE);
        selectAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRegion();
            }
        });
        // Without location permission the chooser opens directly; this method never requests the
        // permission.
        if (EasyPermissions.hasPermissions(AddBabyActivity.this, Permissions.locationPermissions())) {
            regionListener = new LocationManager.LocationCallback() {

                @Override
                public void onLocationSuccess(final DBArea area, LocationManager.LocationInfo listener) {
                    // A null listener means the request was already answered or cancelled in
                    // onActivityResult, so this callback does nothing.
                    if (regionListener != null) {
                        regionListener = null;
                        if (isFinishing()) {
                            return;
                        }
                        regionLoaded = true;
                        if (type == TYPE_GROWTH) {
                            // The growth flow uses the area id directly and skips the region info
                            // lookup.
                            showNewGrowth(-1, area.getId());
                        } else {
                            Bundle bundle = new Bundle();
                            // This bundle becomes the fragment's arguments, and RegionLoadCallback
                            // adds the region results to it.
                            bundle.putString("phoneNumber", AccountManager.getInstance().getUser().getPhoneNumber());
                            bundle.putLong("regionId", area.getId());
                            RegionInfoService.getRegionInfo(area.getId(), new RegionLoadCallback(area.getId(), bundle));
                        }
                    }
                }

                @Override
                public void onLocationFailed() {
                    if (regionListener != null) {
                        regionListener = null;
                        regionLoaded = false;
                        chooseRegion();
                    }
                }
            };
            LocationManager.getInstance().requestArea(regionListener);
        } else {
            regionLoaded = false;
            chooseRegion();
        }
    }

    /**
     * Does nothing while the activity is finishing or the chooser is already open. The chooser is
     * started with null extras, so onActivityResult makes a new bundle.
     */
    private void chooseRegion() {
        if (isFinishing() || choosingRegion) {
            return;
        }
        choosingRegion = true;
        chooseInoculationPoint(null);
    }

    /**
     * The caller's extras serve as the bundle, so region results are written into the same Bundle
     * the fragment later receives. A missing regionId is sent as -1.
     */
    private void showFromRegion(Bundle extras) {
        regionLoaded = true;
        failView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("");
        long regionId = extras.getLong("regionId", -1);
        RegionInfoService.getRegionInfo(regionId, new RegionLoadCallback(regionId, extras));
    }

    private void showFromRegionOnly(Bundle extras) {
        regionLoaded = true;
        failView.setVisibility(View.GONE);
        loadingText.setText("");
        loadingView.setVisibility(View.VISIBLE);
        long regionId = extras.getLong("regionId", -1);
        RegionInfoService.getRegionInfo(regionId, new RegionLoadCallback(regionId, extras));
    }

    /**
     * Each show method hides the loading and address views and makes its fragment current, so back
     * presses go through that fragment.
     */
    public void showRegion(Bundle extras) {
        loadingView.setVisibility(View.GONE);
        selectAddressView.setVisibility(View.GONE);
        BaseChildFragment fragment = (BaseChildFragment) getOrAddFragment(R.id.content_frame, RegionFragment.class, extras);
        setCurrentFragment(fragment);
    }

    public void showInputCode(Bundle extras) {
        loadingView.setVisibility(View.GONE);
        selectAddressView.setVisibility(View.GONE);
        BaseChildFragment fragment = (BaseChildFragment) getOrAddFragment(R.id.content_frame, InputCodeFragment.class, extras);
        setCurrentFragment(fragment);
    }

    public void showScanResult(Bundle extras) {
        loadingView.setVisibility(View.GONE);
        selectAddressView.setVisibility(View.GONE);
        BaseChildFragment fragment = (BaseChildFragment) getOrAddFragment(R.id.content_frame, ScanResultFragment.class, extras);
        setCurrentFragment(fragment);
    }

    public void showManual(Bundle extras) {
        loadingView.setVisibility(View.GONE);
        selectAddressView.setVisibility(View.GONE);
        BaseChildFragment fragment = (BaseChildFragment) getOrAddFragment(R.id.content_frame, ManualFragment.class, extras);
        setCurrentFragment(fragment);
    }

    public void showMatch(Bundle extras) {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        selectAddressView.setVisibility(View.GONE);
        BaseChildFragment fragment = (BaseChildFragment) getOrAddFragment(R.id.content_frame, MatchFragment.class, extras);
        setCurrentFragment(fragment);
    }

    /**
     * A childId or regionId of -1 marks the value as unknown. The growth page gets a new bundle
     * holding only these two values and runs without the title bar.
     */
    public void showNewGrowth(long childId, long regionId) {
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
        selectAddressView.setVisibility(View.GONE);
        Bundle extras = new Bundle();
        extras.putLong("childId", childId);
        extras.putLong("regionId", regionId);
        hideTitleDivider();
        hideTitleBar();
        trackEvent("newgrowth_addbaby_v",Long.valueOf(regionId), 2);
        BaseChildFragment fragment = (BaseChildFragment) getOrAddFragment(R.id.content_frame, GrowthFragment.class, extras);
        setCurrentFragment(fragment);
    }

    /**
     * The current fragment decides whether to leave: onLeave finishes, onStay keeps the screen
     * open. With no fragment, the screen just finishes.
     */
    @Override
    public void onBackPressed() {
        Analytics.onEvent("");
        if (currentFragment != null) {
            currentFragment.checkBeforeLeave(new BaseChildFragment.BackListener() {
                @Override
                public void onLeave() {
                    finish();
                }

                @Override
                public void onStay() {
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void chooseInoculationPoint(Bundle extras) {
        pendingBundle = extras;
        startActivityForResult(new Intent(this, ChooseInoculationPointAdrrActivity.class), REQUEST_CHOOSE_REGION);
    }

    @Override
    public void onScanResult(Bundle extras) {
        showScanResult(extras);
    }

    @Override
    public void onInputCode(Bundle extras) {
        showInputCode(extras);
    }

    @Override
    public void onManualInput(Bundle extras) {
        showManual(extras);
    }


    @Override
    public void prepareScan(Bundle extras, List<Integer> scanTypes) {
        this.pendingBundle = extras;
        this.scanTypes = scanTypes;
        scanQRCode();
    }

    /**
     * EasyPermissions calls this method again when request 123 is granted, so the code here must
     * match the one used in the request builder.
     */
    @AfterPermissionGranted(123)
    public void scanQRCode() {
        // Without camera permission this requests it and returns. A grant reruns the method
        // through the annotation, and a denial reaches onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this,
                new String[]{Manifest.permission.CAMERA})) {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(
                    this,
                    123,
                    new String[]{Manifest.permission.CAMERA}).build());
            return;
        }
        Analytics.onEvent("");
        Bundle bundle = new Bundle();
        bundle.putString("title", "");
        bundle.putString("tips", "将纸质接种本上的条码对准框内");
        ScanQRActivity.start(this, scanTypes, null, REQUEST_SCAN_QR, bundle);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHOOSE_REGION) {
            // Cleared for every chooser result, so the chooser can be opened again whether or not
            // a region was picked.
            choosingRegion = false;
            if (resultCode == RESULT_OK) {
                // Stops the pending location request, so a late location cannot replace the region
                // the user picked.
                if (regionListener != null) {
                    LocationManager.getInstance().removeCallback(regionListener);
                    regionListener = null;
                }
                long regionId = data.getLongExtra("regionId", -1);
                if (type == TYPE_GROWTH) {
                    showNewGrowth(-1, regionId);
                } else {
                    if (pendingBundle == null) {
                        pendingBundle = new Bundle();

                    }
                    pendingBundle.putLong("regionId", regionId);
                    showFromRegionOnly(pendingBundle);
                }
            } else {
                // A cancel closes the screen only when no region is known and no location request
                // can still supply one, for example after a missing permission or a failed
                // location.
                if (!regionLoaded && regionListener == null) {
                    finish();
                }
            }

        } else if (requestCode == REQUEST_SCAN_QR) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                // This local type hides the field of the same name and holds the scan outcome, not
                // the flow type.
                int type = data.getIntExtra("type", 0);
                // -3: user chose manual code input, -2: scanned code could not be recognized
                if (type == -3) {
                    Analytics.trackEventWithValue("", 3);
                    pendingBundle.putString("code", String.valueOf(-3));
                    showInputCode(pendingBundle);
                } else {
                    String code = data.getStringExtra("QRCode");
                    if (type == -2) {
                        Analytics.trackEventWithValue("", 2);
                        pendingBundle.putString("code", code);
                        showScanResult(pendingBundle);
                    } else {
                        Analytics.trackEventWithValue("", 1);
                        // regionType is put into pendingBundle by RegionLoadCallback when access
                        // flag is 1. For region type 1 the scanned code is decoded through
                        // ChildApi first; other region types pass the raw code on.
                        int regionType = pendingBundle.getInt("regionType", -1);
                        long regionId = pendingBundle.getLong("regionId", -1);
                        if (regionType == 1) {
                            ChildApi.decodeChildCode(this, Long.valueOf(regionId), code, new TypedApiCallback<String>() {
                                @Override
                                public void onSuccess(ApiResponse<String> apiResponse) {
                                    ApiResponse<String> response = apiResponse;
                                    // If decoding gives no data, a toast is shown and the scan
                                    // result page still opens, with no code from this scan in the
                                    // bundle.
                                    if (response == null || StringUtils.isEmpty(response.getData())) {
                                        ToastUtils.show("扫码失败，没找对应的码");
                                        showScanResult(pendingBundle);
                                    } else {
                                        pendingBundle.putString("code", response.getData());
                                        showScanResult(pendingBundle);
                                    }
                                }

                            });
                        } else {
                            pendingBundle.putString("code", code);
                            showScanResult(pendingBundle);
                        }
                    }
                }

            }
        }

    }

    /**
     * Shared by the chooser and scan round trips; it holds whatever the last
     * chooseInoculationPoint, prepareScan or chooser result put into it.
     */
    private Bundle pendingBundle;

    /**
     * Keeps the requested regionId for retries and writes region results into the bundle the next
     * fragment receives.
     */
    private class RegionLoadCallback implements RegionInfoService.RegionInfoCallback {
        private Long regionId;
        private final Bundle bundle;

        RegionLoadCallback(Long regionId, Bundle bundle) {
            this.regionId = regionId;
            this.bundle = bundle;
        }

        @Override
        public void onRegionInfo(Long msrRegionId, int isAccessFlag, int regionType) {
            // The bundle's regionId is replaced by the returned msrRegionId, or -1 if it is null,
            // while retries still query the original regionId.
            bundle.putLong("regionId", msrRegionId == null ? -1 : msrRegionId);
            if (isAccessFlag == 1) {
                bundle.putInt("regionType", regionType);
                showScanResult(bundle);
            } else {
                showRegion(bundle);
            }
        }

        @Override
        public void onRegionInfoError(String msg) {
            // The retry button sends the same callback object again, so a later success writes
            // into the same bundle.
            loadingView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            failText.setText(msg);
            failRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    RegionInfoService.getRegionInfo(regionId, RegionLoadCallback.this);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions triggers the permission callbacks below and the
        // rerun of scanQRCode.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        new AppSettingsDialog.Builder(this)
                .setTitle(R.string.request_permission_title)
                .setRationale(R.string.request_camera_msg)
                .build()
                .show();
    }
}
