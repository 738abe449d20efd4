// Stand-in for Baidu Map SDK's com.baidu.mapapi.map.OverlayOptions (not served by any registry):
// the options an overlay is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay getOverlay();
}
