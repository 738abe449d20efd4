// Stand-in for Baidu Map SDK's com.baidu.mapapi.SDKInitializer (not served by any registry):
// records that the app initialised the map SDK; there is no native map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        // Ignores the context and starts no native engine, unlike the SDK.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
