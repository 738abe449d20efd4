/*
 * A single pass-through to the common NetworkUtils that needs no Context from the caller.
 */
package com.evrodor.yeemiao.util;

import com.evrodor.common.util.NetworkUtils;

/**
 * Whether a network is connected (common NetworkUtils).
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }
}
