/*
 * Picks one badge updater from the device manufacturer when the class is first loaded, and sends
 * every updateBadge call to it. Names are matched case-insensitively against BrandNames constants,
 * and unmatched makers get a do-nothing updater, so callers need no brand checks.
 */
package com.dalvirio;

import android.content.Context;
import android.os.Build;

import static com.dalvirio.BrandNames.HONOR;
import static com.dalvirio.BrandNames.HTC;
import static com.dalvirio.BrandNames.HUAWEI;
import static com.dalvirio.BrandNames.LG;
import static com.dalvirio.BrandNames.OPPO;
import static com.dalvirio.BrandNames.SAMSUNG;
import static com.dalvirio.BrandNames.VIVO;
import static com.dalvirio.BrandNames.XIAOMI;

/**
 * 桌面图标角标工具类
 */
public class BadgeUtil {

    /**
     * Set only in the static block and never changed afterwards; it is never null.
     */
    private static BadgeUpdater impl;

    static {
        String manufacturer = Build.MANUFACTURER;
        // Branches are tried in order and the first match wins.
        if (HUAWEI.equalsIgnoreCase(manufacturer)) {
            impl = new HuaweiBadger();
        } else if (XIAOMI.equalsIgnoreCase(manufacturer)) {
            impl = new XiaomiBadger();
        } else if (VIVO.equalsIgnoreCase(manufacturer)) {
            impl = new VivoBadger();
        } else if (OPPO.equalsIgnoreCase(manufacturer)) {
            impl = new OppoBadger();
        } else if (SAMSUNG.equalsIgnoreCase(manufacturer)) {
            impl = new SamsungBadger();
        } else if (HTC.equalsIgnoreCase(manufacturer)) {
            impl = new HtcBadger();
        } else if (LG.equalsIgnoreCase(manufacturer)) {
            impl = new LgBadger();
        } else if (HONOR.equalsIgnoreCase(manufacturer)) {
            impl = new HonorBadger();
        } else {
            // Covers makers listed in BrandNames but not handled here, such as Meizu or Sony, as
            // well as unknown makers.
            impl = new NoOpBadger();
        }
    }

    /**
     * The count is passed through unchecked; each updater decides what values it accepts.
     */
    public static void updateBadge(Context context, int count) {
        impl.updateBadge(context, count);
    }

    /**
     * Silently ignores updates, so unsupported devices show no badge and throw nothing.
     */
    static class NoOpBadger implements BadgeUpdater {

        @Override
        public void updateBadge(Context context, int count) {

        }

    }

    interface BadgeUpdater {

        void updateBadge(Context context, int count);

    }

}
