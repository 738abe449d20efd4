/*
 * Checks that LocationPermissionHelper, given a granted permission result, starts locating exactly
 * once and tells its callback. The test grants fine and coarse location to the app and enables the
 * platform location service. It then feeds the helper a permission result directly and records
 * each onLocatingStarted call. The other callback methods are left empty because only the start is
 * counted.
 */
package com.evrodor.module.base.widget;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionHelperTest {

    @Test
    public void grantingThePermissionStartsOneLocating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both permissions are granted up front, so any check the helper makes agrees with the
        // result passed in later.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(permissions);
        // This is the platform android.location.LocationManager, not the app's LocationManager
        // imported under the same simple name.
        Shadows.shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        LocationPermissionHelper helper = new LocationPermissionHelper(activity);
        final List<String> calls = new ArrayList<>();
        helper.setCallback(new LocationPermissionHelper.LocationListener() {
            @Override
            public void onLocation(DBArea dbArea, LocationManager.LocationInfo locationInfo) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onLocatingStarted() {
                calls.add("started");
            }

            @Override
            public void onCancel() {
            }
        });

        // The result is fed in directly with request code 124 and both entries granted, in the
        // same order as the permissions.
        helper.onRequestPermissionsResult(124, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Removes the helper from the app-wide LocationManager singleton, so a later location
        // event cannot reach this test's callback after it ends.
        LocationManager.getInstance().removeCallback(helper);

        // One "started" and no more, so a duplicate start fails the test.
        assertEquals(Collections.singletonList("started"), calls);
    }
}
