/*
 * Keeps one device id for the process: init stores the application context, load fills the id from
 * OpenUDID, and the getters read it. Calls must come in that order; before load, every getter that
 * reports the id yields null, though getInfo still builds its JSON.
 */
package com.evrodor.module.base.model.config;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;

import org.openudid.OpenUDID_manager;

/**
 * The device's own id, sent with every request (client info, push registration, statistics):
 * made once and kept (OpenUDID), read back at start-up.
 */
public class DeviceInfo {

    private static Context context;
    private static String deviceId;

    /**
     * Called by the application at start-up, before load().
     */
    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field never holds
        // a screen alive.
        DeviceInfo.context = context.getApplicationContext();
    }

    /**
     * Makes the device id on the first start and reads back the kept one on later starts.
     */
    public static synchronized void load() {
        // Without init there is nothing to sync with, so the id stays as it was.
        if (context == null) {
            return;
        }
        OpenUDID_manager.sync(context);
        deviceId = OpenUDID_manager.getOpenUDID();
    }

    /**
     * Null until load() ran.
     */
    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * The device code of the client info: the same id.
     */
    public static String getDeviceCode() {
        return deviceId;
    }

    /**
     * The device as a JSON text, for the web pages that ask for it.
     */
    public static String getInfo() {
        JsonObject json = new JsonObject();
        json.addProperty("deviceId", deviceId);
        json.addProperty("platform", "android");
        json.addProperty("model", Build.MODEL);
        json.addProperty("osVersion", Build.VERSION.RELEASE);
        if (context != null) {
            try {
                json.addProperty("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                // A failed lookup only leaves appVersion out of the JSON.
                e.printStackTrace();
            }
        }
        return json.toString();
    }
}
