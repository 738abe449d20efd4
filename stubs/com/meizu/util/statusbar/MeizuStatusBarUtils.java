// Stand-in for Meizu's status bar helper com.meizu.util.statusbar.MeizuStatusBarUtils (not served
// by any registry): a small working replacement. On Flyme the window attributes carry the fields
// MEIZU_FLAG_DARK_STATUS_BAR_ICON and meizuFlags; setStatusBarDarkIcon sets or clears that flag by
// reflection. On other systems those fields don't exist and it does nothing (returns false).
package com.meizu.util.statusbar;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class MeizuStatusBarUtils {

    public static boolean setStatusBarDarkIcon(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
