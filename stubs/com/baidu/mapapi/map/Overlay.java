// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.Overlay (not served by any registry):
// an overlay held by the stand-in BaiduMap until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public boolean isRemoved() {
        return map == null;
    }

    public int getZIndex() {
        return zIndex;
    }
}
