// Stand-in for Baidu Map SDK's com.baidu.mapapi.model.LatLng (not served by any registry):
// a plain latitude/longitude pair, as the SDK's class holds it.
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
