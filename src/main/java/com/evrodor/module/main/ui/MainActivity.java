package com.evrodor.module.main.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dalvirio.BadgeUtil;
import com.evrodor.common.util.ActivityStack;
import com.evrodor.common.widget.BubbleTextView;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.config.HospitalManager;
import com.evrodor.module.base.model.function.FunctionCache;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.db.DBRegionConfig;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.event.SystemMessage;
import com.evrodor.module.base.model.vo.NewVersionInfo;
import com.evrodor.module.base.route.HealthRouter;
import com.evrodor.module.base.route.InoculationRouter;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.route.ParentingRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.ui.VersionUpdateDialog;
import com.evrodor.module.main.home.HomePopupController;
import com.evrodor.module.main.widget.MyRadioButton;
import com.evrodor.module.main.widget.MyRadioGroup;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.AppEventBusManager;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/activity/main")
public class MainActivity extends PlayerControllerActivity implements HomePopupController.PopupListener, EasyPermissions.PermissionCallbacks {

    /**
     * Delay in milliseconds, 17 seconds, before the growth tab tip is shown.
     */
    private static final int GROWTH_TIP_DELAY = 17000;

    final String homeTag = "home";
    final String mamiTag = "mami";
    final String findTag = "find";
    final String moreTag = "more";
    private View unreadDot;
    private MyRadioButton findTabButton;
    private MyRadioGroup tabGroup;
    private BubbleTextView growthTipView;
    private boolean findTabTipShown;
    private long lastFindTabClickTime = 0;
    private boolean receiverRegistered;
    private int currentTab;
    private HomePopupController popupController;
    private Bundle pendingExtras;

    /**
     * Reposts date, time and time zone changes as AppEvent code 4 for the rest of the app.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //日期、时间或时区变化时发出通知
            EventBus.getDefault().post(new AppEvent(4));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.bz);
        // Without a token the activity hands over to login and returns early, so none of the
        // views, receivers or bus registrations below exist; onDestroy must tolerate that.
        if (!AccountManager.getInstance().getUser().isTokenExist()) {
            exitToLogin();
            return;
        }
        //初始化红点 Bottombar附着控件
        unreadDot = findViewById(R.id.a8s);
        findTabButton = findViewById(R.id.yz);
        tabGroup = findViewById(R.id.yy);
        growthTipView = findViewById(R.id.g9);
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);
        // Other activities in the stack are closed so this screen becomes the root.
        getAppService().finishOthers(this);

        // Failures of the verification SDK are only logged so they cannot stop the main screen
        // from opening.
        try {
            JVerificationInterface.dismissLoginAuthActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getDefault().register(this);

        NewVersionInfo info = HospitalManager.getInstance().getVersionInfo();
        if (info != null) {
            showNewVersionDialog(info);
        }
        GrowService.getInstance().clearLocalData();
        PointRepository.getInstance().retryFailedPoints();

        //显示或者隐藏bottombar上的控件
        updateFindTabVisibility();

        registerDateTimeReceiver();
        //弹出弹窗
        popupController = new HomePopupController(this);
        popupController.loadAdPopup();
        popupController.showShareInvites();
        popupController.setListener(this);
        restoreTabState(getIntent().getExtras());

        AppEventBusManager.getInstance().register(this);

        //统计一下通知开关状态
        String state;
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(YeemiaoApp.getInstance());
        boolean isOpened = notificationManagerCompat.areNotificationsEnabled();
        state = isOpened ? "开启" : "关闭";
        EventBuilder.create("notification_kaiqi").withType(state).send();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager.getInstance().uploadJpushToken();
        //获取未读条数，更新红点
        MessageManager.getInstance().fetchInoculateReplyCount(new ResultCallback<Long>() {
            @Override
            public void onSuccess(int flag, Long longVal, boolean payload) {
                onUnreadCount(flag, longVal, payload);
            }

            public void onUnreadCount(int flag, Long longVal, boolean payload) {
                if (longVal != null) {
                    updateUnreadBadge(longVal);
                }
            }

            @Override
            public void onFail(int flag, String msg) {

            }


        });

        // The launcher badge count is cleared only on Xiaomi devices, where the manufacturer
        // string matches exactly.
        if (android.os.Build.MANUFACTURER.equals("Xiaomi")) {
            BadgeUtil.updateBadge(this, 0);
        }

        if (popupController != null) {
            popupController.checkPushNotify();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending growth tip is cancelled so it cannot touch views after the activity is gone.
        if (growthTipRunnable != null) {
            removeRunnable(growthTipRunnable);
        }
        EventBus.getDefault().unregister(this);
        unregisterDateTimeReceiver();
        AppEventBusManager.getInstance().unregister();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current tab is saved under "tab", the same key that restoreTabState reads on
        // restore.
        try {
            outState.putInt("tab", currentTab);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            restoreTabState(savedInstanceState);
        }
    }

    private void registerDateTimeReceiver() {
        // The flag keeps the receiver from being registered twice, and unregisterDateTimeReceiver
        // uses it to avoid unregistering a receiver that was never added.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            registerReceiver(timeChangeReceiver, filter);
        }
    }

    private void unregisterDateTimeReceiver() {
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(timeChangeReceiver);
        }
    }

    @Override
    protected void initPage() {
        //压队列
        ActivityStack stack = getAppService();
        if (stack != null) {
            stack.pushMain(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        restoreTabState(bundle);
    }

    public void showNewVersionDialog(NewVersionInfo info) {
        VersionUpdateDialog dialog = new VersionUpdateDialog(this, info);
        // The update dialog requests its own permissions under code 689, which onPermissionsDenied
        // checks.
        dialog.setPermissionListener(permissions -> requestStoragePermissions(permissions));
        dialog.show();
    }

    private void requestStoragePermissions(String[] permissions) {
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 689, permissions).build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Code 124 is the location request; granting it refreshes the area.
        if (requestCode == 124) {
            LocationManager.getInstance().requestArea(null);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // If a rationale can still be shown for both storage permissions, no settings dialog
        // appears; it appears only after a denial that cannot be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        if (requestCode == 689) {
            new AppSettingsDialog.SettingsDialogBuilder(this).setMessage(R.string.nz).build().show();
        }
    }

    private void updateFindTabVisibility() {
        FunctionCache.getInstance().refreshFunctions(new ResultCallback<Void>() {
            @Override
            public void onSuccess(int flag, Void data, boolean fromCache) {
                onFunctionsLoaded(flag, data, fromCache);
            }

            public void onFunctionsLoaded(int flag, Void data, boolean fromCache) {
                // The find tab is hidden once neither function code is missing from the cache.
                String[] codes = {"30006", "30005"};
                if (!FunctionCache.getInstance().isAnyMissing(codes)) {
                    findViewById(R.id.yz).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int flag, String msg) {

            }
        });
    }

    private void restoreTabState(Bundle bundle) {
        // While the home popup controller is not ready, incoming tab extras are parked in
        // pendingExtras and the home tab is forced; onGuideFinished replays them through this same
        // method, so the parked bundle may be null.
        if (popupController != null && !popupController.isReady()) {
            pendingExtras = bundle;
            showHomeTab(null);
            scheduleGrowthTip();
            return;
        }
        if (bundle != null) {
            int tabIndex;
            // A "tab" key wins over the region default; any value outside 1 to 3 falls to the home
            // tab in selectTab.
            if (bundle.containsKey("tab")) {
                tabIndex = bundle.getInt("tab", 0);
            } else {
                tabIndex = getDefaultTabIndex();
            }
            String anchor = null;
            if (bundle.containsKey("anchor")) {
                anchor = bundle.getString("anchor");
            }
            // Opening straight onto tab 2 marks the growth tip as seen, so it is never scheduled;
            // every other tab schedules it again after the delay.
            if (tabIndex == 2) {
                OccurRecordCache.touchCurrent("user_growth_tab_tip");
            } else {
                scheduleGrowthTip();
            }
            selectTab(tabIndex, anchor);
        } else {
            scheduleGrowthTip();
            selectTab(getDefaultTabIndex(), null);
        }
    }

    private int getDefaultTabIndex() {
        int index = 0;
        DBRegionConfig config = AppConfig.getInstance().getRegionConfig();
        // With no region config the default is type 1, which means home; only type 2 opens tab 1.
        int homePageVisibleType = 1;
        if (config != null) {
            homePageVisibleType = config.getHomePageVisibleType();
        }
        if (homePageVisibleType == 2) {
            index = 1;
        }

        return index;
    }

    private void selectTab(int tabIndex, String anchor) {
        switch (tabIndex) {
            case 1:
                tabGroup.setCheckedStyle(R.id.z1);
                showMamiTab(anchor);
                break;
            case 2:
                tabGroup.setCheckedStyle(R.id.yz);
                showFindTab(anchor);
                break;
            case 3:
                tabGroup.setCheckedStyle(R.id.z2);
                showMoreTab(anchor);
                break;
            default:
                tabGroup.setCheckedStyle(R.id.z0);
                showHomeTab(anchor);
                break;
        }
    }


    private void updateUnreadBadge(long unread) {
        if (unread > 0) {
            unreadDot.setVisibility(View.VISIBLE);
        } else {
            unreadDot.setVisibility(View.GONE);
        }
    }


    private void showHomeTab(String anchor) {
        setCurrentTab(0);
        Bundle bundle = new Bundle();
        bundle.putString("anchor", anchor);
        //这里给一个路径
        bundle.putString("path", getString(R.string.s0));
        // An existing fragment under this tag is reused with the new arguments; a new one is
        // created only when no fragment is found.
        if (!showFragmentByTagWithArgs(R.id.jw, homeTag, bundle)) {
            addFragment(R.id.jw, HealthRouter.openIcHealthFragment(), homeTag, bundle, true);
        }
    }

    private void showMamiTab(String anchor) {
        setCurrentTab(1);
        Bundle bundle = new Bundle();
        bundle.putString("anchor", anchor);
        bundle.putString("path", getString(R.string.kv));
        if (!showFragmentByTagWithArgs(R.id.jw, mamiTag, bundle)) {
            //实例化成一个新的Fragment
            addFragment(R.id.jw, InoculationRouter.openInoculationFragment(), mamiTag, bundle, true);
        }
    }

    private void showMoreTab(String anchor) {
        setCurrentTab(3);
        Bundle bundle = new Bundle();
        bundle.putString("anchor", anchor);
        bundle.putString("path", getString(R.string.k2));
        if (!showFragmentByTagWithArgs(R.id.jw, moreTag, bundle)) {
            addFragment(R.id.jw, MoreRouter.openMoreFragment(), moreTag, bundle, true);
        }
    }

    private void showFindTab(String anchor) {
        setCurrentTab(2);

        Bundle bundle = new Bundle();
        String type = null;
        //如果anchor不为空，格式为 anchor/type
        if (!TextUtils.isEmpty(anchor)) {
            // The anchor has the form anchor/type, so "topic/video" gives anchor "topic" and type
            // "video"; parts after the second slash are ignored.
            String[] split = anchor.split("/");

            // An anchor of only slashes splits to an empty array, so split[0] would throw here.
            anchor = split[0];
            if (split.length > 1) {
                type = split[1];
                bundle.putString("type", type);
            }
            bundle.putString("anchor", anchor);
        }
        bundle.putString("path", getString(R.string.li));
        if (!showFragmentByTagWithArgs(R.id.jw, findTag, bundle)) {
            addFragment(R.id.jw, ParentingRouter.openParentingFragment(this, false), findTag, bundle, true);
        }
    }

    private void setCurrentTab(int index) {
        currentTab = index;
    }

    private void restoreFindTabIcon() {
        if (findTabTipShown) {
            findTabTipShown = false;
            findTabButton.showUnchecked();
        }
    }

    private void hideFindTabTip() {
        if (findTabTipShown) {
            findTabTipShown = false;
            findTabButton.showChecked();
        }
    }

    private void showFindTabTip() {
        if (!findTabTipShown) {
            findTabTipShown = true;
            findTabButton.setTempImage(R.drawable.rz);
            findTabButton.setTextResAndColor(R.string.hg, this.getResources().getColor(R.color.dz));
        }
    }

    private final MyRadioGroup.OnCheckedChangeListener tabCheckedListener = new MyRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            if (checkedId == R.id.z0) {
                showHomeTab(null);
                restoreFindTabIcon();
                AnalyticsTracker.onEvent("e0387");
                Analytics.onEvent("nav_inoculate_c");
            } else if (checkedId == R.id.z1) {
                OccurRecordCache.touchDefault("app_mami_button_tip");
                restoreFindTabIcon();
                showMamiTab(null);
                Analytics.onEvent("nav_chengzhangjiankang_c");
                Analytics.onEvent("nav_momlesson_c");
            } else if (checkedId == R.id.yz) {
                //已在发现页时再次点击则通知刷新
                if (currentTab == 2) {
                    // A second tap on the find tab while it is already shown posts refresh code
                    // 9002, but only when more than 200 ms have passed since the previous tap, so
                    // a double tap gives one refresh.
                    if ((System.currentTimeMillis() - lastFindTabClickTime) > 200) {
                        EventBus.getDefault().post(new SystemMessage(9002));
                    }
                }
                // The time is stored on every tap, including the first one onto the tab, so the
                // 200 ms window always counts from the latest tap.
                lastFindTabClickTime = System.currentTimeMillis();
                showFindTab(null);
                Analytics.onEvent("find_tab_c");
                AnalyticsTracker.onEvent("e0473");
            } else if (checkedId == R.id.z2) {
                showMoreTab(null);
                restoreFindTabIcon();
                Analytics.onEvent("nav_mine_c");
            }
        }
    };

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.METHOD})
    private @interface SourceOnlyAnnotation {
    }

    /**
     * 模块之间的事件通讯
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainTabThread(SystemMessage msg) {
        switch (msg.code) {
            case 9001:
                showMamiTab(null);
                break;
            case 9004:
                showFindTabTip();
                break;
            case 9005:
                hideFindTabTip();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            // Results are passed on by hand to every attached fragment.
            for (Fragment fragment : list) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher instead of finishing the activity; if that fails,
        // the task is moved to the background.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } catch (Exception e) {
            moveTaskToBack(true);//home键退出到后台
        }

    }

    public void exitToLogin() {
        LoginRouter.openLogin(this);
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        List<Fragment> list = getSupportFragmentManager().getFragments();
        // Each BaseFragment is told about window focus changes, and the popup guide is shown once
        // focus returns.
        if (list != null && list.size() > 0) {
            for (Fragment fragment : list) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onWrapperChanged(hasFocus);
                }
            }
        }

        // This is a bitwise AND, so both sides are evaluated; it still gives the same result as &&
        // because neither side has side effects.
        if (hasFocus & popupController != null) {
            popupController.showGuide();
        }
    }

    @Override
    public void onGuidePage(int page) {
        // Guide page 1 points at tab 1, so that tab is shown while the guide is open.
        if (page == 1) {
            selectTab(1, null);
        }
    }

    @Override
    public void onGuideFinished() {
        restoreTabState(pendingExtras);
    }

    @Override
    protected FrameLayout.LayoutParams createPlayerParams() {
        FrameLayout.LayoutParams params = super.createPlayerParams();
        return applyBottomMargin(params, (int) getResources().getDimension(R.dimen.fr));
    }

    private Runnable growthTipRunnable;

    /**
     * The same Runnable instance is reused so onDestroy and dismissLoading can cancel it; calling
     * this twice may post it twice before it runs.
     */
    public void scheduleGrowthTip() {
        if (growthTipRunnable == null) {
            growthTipRunnable = () -> showGrowthTip();
        }
        postRunnableDelayed(growthTipRunnable, GROWTH_TIP_DELAY);
    }

    private void showGrowthTip() {
        // The tip shows only while it has not been dismissed: on the first run the time-limit
        // record is created and the tip appears; later it appears only within 20 days of that
        // first showing.
        if (!OccurRecordCache.hasCurrent("user_growth_tab_tip")) {
            if (OccurRecordCache.hasCurrent("user_growth_tab_tip_time_limit")) {
                if (OccurRecordCache.isWithin("user_growth_tab_tip_time_limit", 20, TimeUnit.DAYS)) {
                    growthTipView.setVisibility(View.VISIBLE);
                    Analytics.onEvent("xinshouyindao_s");
                }
            } else {
                OccurRecordCache.touchCurrent("user_growth_tab_tip_time_limit");
                growthTipView.setVisibility(View.VISIBLE);
                Analytics.onEvent("xinshouyindao_s");
            }
            // Tapping the tip switches to tab 1 without firing the group listener, so the tab-1
            // analytics and mami tip record are not set from here.
            growthTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabGroup.setCheckedStyle(R.id.z1);
                    showMamiTab(null);
                }
            });
        }
    }

    public void dismissLoading() {
        // Dismissing marks the tip as done, so later runs of showGrowthTip and scheduleGrowthTip
        // do nothing visible.
        if (!OccurRecordCache.hasCurrent("user_growth_tab_tip")) {
            if (growthTipView.isShown()) {
                growthTipView.setVisibility(View.GONE);
            }
            if (growthTipRunnable != null)
                removeRunnable(growthTipRunnable);
            OccurRecordCache.touchCurrent("user_growth_tab_tip");
        }
    }
}
