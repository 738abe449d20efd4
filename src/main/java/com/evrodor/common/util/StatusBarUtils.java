/*
 * Adjusts the window's status bar on API 23 and later, and reserves room for the bar in layouts.
 * setStatusBarStyle and makeStatusBarTransparent change window flags, color and system UI
 * visibility. attachStatusBarSpacer and applyTopMargin push content below the bar using
 * getStatusBarHeight, which caches the height in a static field. The layout helpers run on any API
 * level, while the window helpers do nothing below M.
 */
package com.evrodor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meizu.util.statusbar.MeizuStatusBarUtils;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

public class StatusBarUtils {

    /**
     * The height is cached in pixels, and 0 means not yet resolved, so a failed lookup is retried
     * on the next call.
     */
    private static int statusBarHeight;

    /**
     * 版本是否为Android M及以上
     *
     * @return
     */
    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 设置状态栏的颜色
     *
     * @param activity
     * @param color
     * @param textBlack 状态栏文字的颜色
     */
    public static void setStatusBarStyle(Activity activity, int color, boolean textBlack) {
        if (isAboveMarshmallow()) {
            Window window = activity.getWindow();
            // Translucent status must be cleared and system-bar drawing enabled, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            View decor = window.getDecorView();
            // Reading the flags first keeps the other visibility bits intact; only the
            // light-status-bar bit changes, and setting it gives dark icons.
            int systemUiVisibility = decor.getSystemUiVisibility();
            if (textBlack) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * 将状态栏变成透明，状态栏文字为深色
     *
     * @param activity
     */
    public static void makeStatusBarTransparent(Activity activity) {
        if (isAboveMarshmallow()) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // This replaces every visibility flag: content is laid out beneath the bar, and the
            // light flag gives dark icons.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // The manufacturer is matched case-insensitively against Build.MANUFACTURER, and on
            // those devices the imported vendor helper is also asked for dark icons.
            if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
                MeizuStatusBarUtils.setStatusBarDarkIcon(window, true);
            }
        }
    }

    /**
     * 在FrameLayout、RelativeLayout和LinearLayout中，添加一个系统状态栏高度的View，用来填充内容
     * 注意，只能在setContentView()之后调用
     *
     * @param parent
     * @param child
     * @return 返回填充状态栏的View，其它布局返回null
     */
    public static View attachStatusBarSpacer(ViewGroup parent, View child) {
        View spacer = null;
        // The child gets full size plus a top margin equal to the bar height. The spacer is added
        // after it, so it draws above the child across the top strip.
        if (parent instanceof FrameLayout) {
            int statusBarHeight = getStatusBarHeight();
            spacer = createStatusBarSpacer(parent.getContext());
            FrameLayout.LayoutParams pLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pLp.setMargins(0, statusBarHeight, 0, 0);
            FrameLayout.LayoutParams spacerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            // addView throws if the child already has a parent, so pass a detached view.
            parent.addView(child, pLp);
            parent.addView(spacer, spacerLp);
        } else if (parent instanceof RelativeLayout) {
            int statusBarHeight = getStatusBarHeight();
            spacer = createStatusBarSpacer(parent.getContext());
            RelativeLayout.LayoutParams pLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pLp.setMargins(0, statusBarHeight, 0, 0);
            RelativeLayout.LayoutParams spacerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            parent.addView(child, pLp);
            parent.addView(spacer, spacerLp);
        } else if (parent instanceof LinearLayout) {
            int statusBarHeight = getStatusBarHeight();
            spacer = createStatusBarSpacer(parent.getContext());
            LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pLp.setMargins(0, 0, 0, 0);
            LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            parent.addView(spacer, spacerLp);
            parent.addView(child, pLp);
        }
        return spacer;
    }

    private static View createStatusBarSpacer(Context context) {
        View spacer = new View(context);
        spacer.setBackgroundColor(context.getResources().getColor(R.color.eb));
        return spacer;
    }

    /**
     * 沉浸式状态栏的Activity，在不填充状态栏高度的View为它的根View的时候使用，对这个View的top margin重设。
     * 注意，只能在setContentView()之后调用
     *
     * @param child 不填充状态栏高度的View
     */
    public static void applyTopMargin(View child) {
        if (child != null) {
            // Only MarginLayoutParams carry a margin, so other or missing params leave the view
            // untouched. The existing top margin is replaced, not increased, and requestLayout
            // makes the change take effect.
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams magLp = (ViewGroup.MarginLayoutParams) lp;
                magLp.topMargin = getStatusBarHeight();
                child.requestLayout();
            }
        }
    }

    /**
     * 获取状态栏的高度
     * 不会变化的值，只获取一次
     *
     * @return
     */
    public static int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            // 获得状态栏高度
            try {
                Resources res = CommonApp.getInstance().getResources();
                // Looks up the platform's status_bar_height dimension by name, where a resourceId
                // of 0 means it was not found.
                int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = res.getDimensionPixelSize(resourceId);
                }

                if (statusBarHeight == 0) {
                    // Falls back to the app's R.dimen.gq when the platform value is missing or
                    // zero.
                    statusBarHeight = res.getDimensionPixelSize(R.dimen.gq);
                }

            } catch (Exception e) {
                // Errors are only logged, so the field stays 0 and 0 is returned.
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
