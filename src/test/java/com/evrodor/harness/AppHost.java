package com.evrodor.harness;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.evrodor.module.base.api.ApiRequest;

import java.lang.reflect.Method;

import server.BackendServer;

/**
 * The host's part of a run under Robolectric, and no more: the backend stand-in on this machine with
 * the app's API hosts pointed at it, and the route tables that the ARouter build plugin registers on
 * a device (Robolectric has no dex files for ARouter to scan). The Application from the manifest and
 * the screens are the program's own.
 */
public final class AppHost {

    private static final String[] ROUTE_CLASSES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Interceptors$$app",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
    };

    private static BackendServer backend;

    private AppHost() {
    }

    /** Starts the backend stand-in once and points the app's API hosts at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = new BackendServer();
            System.setProperty(ApiRequest.HOST_PROPERTY, backend.start());
        }
        return backend;
    }

    /** What the arouter-register plugin injects into LogisticsCenter.loadRouterMap on a device. */
    public static void registerRoutes() throws Exception {
        Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        for (String name : ROUTE_CLASSES) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            register.invoke(null, name);
        }
    }

    /** The screen's class and the texts it shows, one per line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity.isFinishing()) {
            out.append(" (finishing)");
        }
        collectTexts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
