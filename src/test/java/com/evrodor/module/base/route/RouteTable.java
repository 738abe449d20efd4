package com.evrodor.module.base.route;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashSet;
import java.util.Set;

/**
 * Test support: gives ARouter the route table that arouter-compiler generated for this build
 * (the part that the arouter-register build plugin does on a device). ARouter reads the names
 * of its route classes from its own cache when the app version is unchanged, so the cache is
 * filled with the generated classes that exist before ARouter.init runs.
 */
final class RouteTable {

    private static final String[] GENERATED = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
    };

    private RouteTable() {
    }

    static void register(Application app) throws Exception {
        Set<String> classes = new HashSet<>();
        for (String name : GENERATED) {
            try {
                Class.forName(name);
                classes.add(name);
            } catch (ClassNotFoundException absent) {
                // this module declares none of that kind
            }
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        SharedPreferences cache = app.getSharedPreferences("SP_AROUTER_CACHE", 0);
        cache.edit()
                .putStringSet("ROUTER_MAP", classes)
                .putString("LAST_VERSION_NAME", info.versionName)
                .putInt("LAST_VERSION_CODE", info.versionCode)
                .commit();
        ARouter.init(app);
    }
}
