package com.evrodor.yeemiao.event;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.evrodor.common.CommonApp;

import java.lang.ref.WeakReference;

/**
 * Shows the analytics events as they are recorded, on the main screen, while the switch on the
 * event settings screen (EventSetActivity) is on. The switch is kept across starts.
 */
public class AppEventBusManager {

    private static final String PREFS = "app_event_bus";
    private static final String KEY_ENABLED = "enabled";

    private static AppEventBusManager instance;

    private boolean enabled;
    private WeakReference<Activity> host;

    private AppEventBusManager(Context context) {
        enabled = prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static synchronized AppEventBusManager getInstance() {
        if (instance == null) {
            instance = new AppEventBusManager(CommonApp.getContext());
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        prefs(CommonApp.getContext()).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * The activity that shows the events; only one at a time.
     */
    public void register(Activity activity) {
        host = new WeakReference<>(activity);
    }

    public void unregister() {
        host = null;
    }

    public void onPageResumed(String pageName) {
        dispatch("page: " + pageName);
    }

    /**
     * Shows the event on the registered activity; nothing when disabled or none is registered.
     */
    public void dispatch(final String event) {
        final Activity activity = host == null ? null : host.get();
        if (!enabled || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, event, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
