// Stand-in for Baidu Location SDK's com.baidu.location.LocationClient (not served by any registry).
// There is no positioning engine here: start() hands each registered listener the location that a
// test or run has set with setLocation(...), on the main thread as the SDK does. With no location
// set, no result comes (the app's own timeout then applies) until one is set: then every client that
// is still started reports it, as a locating client does once a fix is found.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static volatile BDLocation location;
    private static final List<LocationClient> startedClients = new CopyOnWriteArrayList<>();

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** Sets the location that every started client reports (null: none). For tests and runs. */
    public static void setLocation(BDLocation newLocation) {
        location = newLocation;
        for (final LocationClient client : startedClients) {
            client.handler.post(new Runnable() {
                @Override
                public void run() {
                    client.deliver();
                }
            });
        }
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        startedClients.add(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    public void stop() {
        started = false;
        startedClients.remove(this);
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver() {
        BDLocation current = location;
        if (!started || current == null) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) {
                listener.onReceiveLocation(current);
            }
        }
    }
}
