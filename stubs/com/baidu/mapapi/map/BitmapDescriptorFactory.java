// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory (not served by any
// registry): wraps a bitmap as a marker icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
