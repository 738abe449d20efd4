// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.NetInfoModule (GSY is served only
// by JitPack): answers the current connection type from ConnectivityManager; it registers no
// receiver, so the listener hears no changes.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetInfoModule {
    public static final String CONNECTION_TYPE_NONE = "NONE";
    public static final String CONNECTION_TYPE_UNKNOWN = "UNKNOWN";

    private final Context mContext;
    private final NetChangeListener mNetChangeListener;

    public interface NetChangeListener {
        void changed(String state);
    }

    public NetInfoModule(Context context, NetChangeListener netChangeListener) {
        mContext = context;
        mNetChangeListener = netChangeListener;
    }

    public String getCurrentConnectionType() {
        ConnectivityManager manager = mContext == null ? null
                : (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return CONNECTION_TYPE_UNKNOWN;
        }
        // Without the network-state permission this throws SecurityException, which escapes here;
        // GSYVideoPlayer's module catches it and answers UNKNOWN.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return CONNECTION_TYPE_NONE;
        }
        return info.getTypeName().toUpperCase(java.util.Locale.US);
    }
}
