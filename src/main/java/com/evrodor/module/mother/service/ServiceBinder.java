/*
 * Tracks bindings to MusicService by wrapped context. bindToService starts and binds the service
 * and returns a token, and unbindFromService uses that token to find and release its connection.
 * Every connection writes the shared static service reference when it connects and clears it when
 * it disconnects. isConnected and getMediaInfo read that reference.
 */
package com.evrodor.module.mother.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evrodor.yeemiao.MediaInfo;
import com.evrodor.yeemiao.MusicService;

import java.util.HashMap;

/**
 * Binds screens to MusicService. The service is started as well as bound, so playback goes on
 * when a screen unbinds; the last bound instance is kept for the static queries.
 */
public class ServiceBinder {

    private static MusicService service;
    /**
     * Keyed by the ContextWrapper made for each bind; each wrapper is a new object, so two binds
     * from one activity keep two entries.
     */
    private static final HashMap<Context, BinderConnection> connections = new HashMap<>();

    public static class ServiceToken {
        final ContextWrapper wrappedContext;

        ServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }

    private static class BinderConnection implements ServiceConnection {
        private final ServiceConnection callback;

        BinderConnection(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = MusicService.MusicServiceStub.asInterface(binder);
            if (callback != null) {
                callback.onServiceConnected(name, binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            // The callback runs before the reference is cleared, so it can still read the service.
            service = null;
        }
    }

    public static ServiceToken bindToService(Activity context, ServiceConnection callback) {
        // An activity embedded in a parent binds through the parent, so the binding belongs to the
        // outer activity.
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        ContextWrapper wrapper = new ContextWrapper(realActivity);
        // Starting the service first keeps it running after the last unbind, since a started
        // service stops only when told to.
        wrapper.startService(new Intent(wrapper, MusicService.class));
        BinderConnection connection = new BinderConnection(callback);
        // Flag 0 rather than BIND_AUTO_CREATE: the bind relies on the startService call above to
        // create the service.
        if (wrapper.bindService(new Intent(wrapper, MusicService.class), connection, 0)) {
            connections.put(wrapper, connection);
            return new ServiceToken(wrapper);
        }
        // A failed bind gives null, which unbindFromService accepts.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        ContextWrapper wrapper = token.wrappedContext;
        // Removing the entry first makes a second unbind with the same token do nothing.
        BinderConnection connection = connections.remove(wrapper);
        if (connection == null) {
            return;
        }
        wrapper.unbindService(connection);
    }

    public static boolean isConnected() {
        return service != null;
    }

    public static MediaInfo getMediaInfo() {
        if (service == null) {
            return null;
        }
        try {
            return service.getCurrentMediaInfo();
        } catch (RemoteException e) {
            return null;
        }
    }
}
