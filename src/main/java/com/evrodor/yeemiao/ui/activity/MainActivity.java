/*
 * Hosts the app's four bottom tabs, showing one fragment per tab in the content frame, and sends
 * users with no saved token to login instead. After setup, the tab comes from the launching
 * intent's tab index, and radio-group clicks and selectTab keep each other in step. An EventBus
 * subscription toggles a red unread marker. On each resume it uploads the push registration if no
 * upload has succeeded and none is running, and it asks the message manager to check for unread
 * replies. It also asks the server for a newer build and may open a splash advert activity on a
 * fresh start.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.MessageEvent;
import com.evrodor.yeemiao.message.MessageManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.CheckVersionResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.ui.fragment.BaseFragment;
import com.evrodor.yeemiao.ui.fragment.FindFragment;
import com.evrodor.yeemiao.ui.fragment.HomeFragment;
import com.evrodor.yeemiao.ui.fragment.MoreFragment;
import com.evrodor.yeemiao.ui.fragment.MotherlessonsFragment;
import com.evrodor.yeemiao.vo.SplashAdvert;
import com.evrodor.yeemiao.widget.dialog.NewVersionDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.openudid.OpenUDID_manager;

/**
 * 首页主界面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Intent extra read by handIntent. The values TAB_HOME to TAB_MORE pick a tab, and any other
     * number ends on the home tab through selectTab's default branch.
     */
    public static final String TAB_INDEX = "tab_index";
    public static final int TAB_HOME = 0;
    public static final int TAB_MAMI = 1;
    public static final int TAB_FIND = 2;
    public static final int TAB_MORE = 3;

    /**
     * Used both as an intent extra asking for the splash advert and as a saved-state flag.
     */
    public static final String SPLASH_ALERT = "splash_alert";

    @BindView(R.id.main_radio_group)
    RadioGroup radioGroup;
    @BindView(R.id.red_tag)
    View redTag;

    private int currentTab;
    /**
     * Together with isUploading, this keeps at most one token upload running and stops further
     * uploads once the server has accepted one.
     */
    private boolean uploadJPushTokenSuccess = false;
    private boolean isUploading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        // Without a token the activity goes to login and finishes, skipping view binding, the
        // listener, the checks and EventBus registration.
        if (!getUser().isTokenExist()) {
            gotoLogin();
        } else {
            ButterKnife.bind(this);
            radioGroup.setOnCheckedChangeListener(this);
            getActivityStack().finishExcept(this);
            // The saved state is passed so the advert check can tell a fresh start from a
            // recreation.
            checkNewSplashAdvert(savedInstanceState);
            checkVersion();
            // Runs after the listener is set, so the radio-group check inside selectTab also
            // reaches onCheckedChanged.
            handIntent(getIntent());
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the first resume starts an upload and sets isUploading. A resume before the
        // reply skips the upload, and after an error both flags are false, so the next resume
        // tries again.
        if (!uploadJPushTokenSuccess && !isUploading) {
            uploadJpushToken();
        }
        checkUnReadMsg();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Storing false means a recreated activity never reopens the splash advert, whatever
            // the launching intent said.
            outState.putBoolean(SPLASH_ALERT, false);
        } catch (Exception ignore) {

        }
    }

    private void handIntent(Intent intent) {
        if (intent.hasExtra(TAB_INDEX)) {
            // The TAB_HOME default is never used here because hasExtra was checked first.
            int tab = intent.getIntExtra(TAB_INDEX, TAB_HOME);
            selectTab(tab);
        } else {
            selectTab(TAB_HOME);
        }
    }

    private void uploadJpushToken() {
        // With no user id nothing is sent and isUploading stays false, so a later resume tries
        // again.
        if (getUser().getUserId() != null) {
            isUploading = true;
            API.bindJpushToken(null, JPushInterface.getRegistrationID(this), OpenUDID_manager.getOpenUDID(), new ResponseListener<NullDataResponse>() {
                @Override
                public void onSuccess(NullDataResponse response) {
                    uploadJPushTokenSuccess = true;
                    isUploading = false;
                }

                @Override
                public void onError(HError error) {
                    // Clearing both flags lets the next onResume retry the upload.
                    isUploading = false;
                    uploadJPushTokenSuccess = false;
                }
            });
        }
    }

    private void checkNewSplashAdvert(Bundle savedInstanceState) {
        SplashAdvert splashAdvert = SplashAdvert.getInstance();
        // The advert is shown only when it has not expired and its download has finished. Then
        // either the saved flag (after a recreation) or the intent extra (on a fresh start) must
        // be true.
        if (!splashAdvert.isExpire() && splashAdvert.isDownloadOK()) {
            if (savedInstanceState != null) {
                if (savedInstanceState.getBoolean(SPLASH_ALERT)) {
                    startActivity(new Intent(this, SplashAdvertActivity.class));
                }
            } else {
                if (getIntent().hasExtra(SPLASH_ALERT) && getIntent().getBooleanExtra(SPLASH_ALERT, false)) {
                    startActivity(new Intent(this, SplashAdvertActivity.class));
                }
            }
        }
    }

    /**
     * 版本升级检查
     */
    private void checkVersion() {
        API.checkVersion(this,getSession().getVersionCode(), new ResponseListener<CheckVersionResponse>() {
            @Override
            public void onSuccess(CheckVersionResponse response) {
                CheckVersionResponse.Result result = response.getData();
                // A reply with no result means there is no update information, so no dialog is
                // shown.
                if (result == null) {
                    return;
                }
                int currentVersion = getSession().getVersionCode();
                // Example: installed version code 12 and buildId 13 show the dialog. A buildId of
                // 12 or lower shows nothing.
                if (currentVersion < result.buildId) {
                    // The reply can arrive after the activity has started finishing, and the
                    // dialog is skipped in that case.
                    if (!isFinishing()) {
                        NewVersionDialog.showCheckVersionDialog(MainActivity.this,result);
                    }
                }
            }

            @Override
            public void onError(HError error) {
            }
        }, false);
    }

    private void checkUnReadMsg() {
        MessageManager.getDefault().checkReplyUnReadMsg();
    }

    private void updateMsgTag(Long data) {
        // Example: null, 0 or -1 hides the marker, and 1 or more shows it.
        if (data == null || data <= 0) {
            redTag.setVisibility(View.GONE);
        } else {
            redTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button id to its tab constant. An unknown id falls back to home.
        switch (checkedId) {
            case R.id.main_tab_home:
                selectTab(TAB_HOME);
                break;
            case R.id.main_tab_mami:
                selectTab(TAB_MAMI);
                break;
            case R.id.main_tab_find:
                selectTab(TAB_FIND);
                break;
            case R.id.main_tab_more:
                selectTab(TAB_MORE);
                break;
            default:
                selectTab(TAB_HOME);
                break;
        }
    }

    /**
     * Trace: selectTab(TAB_FIND) checks main_tab_find, which fires onCheckedChanged, which calls
     * selectTab(TAB_FIND) again. That second check targets the button that is already checked, so
     * RadioGroup fires nothing more and the loop stops.
     */
    public void selectTab(int index) {
        switch (index) {
            case TAB_HOME:
                radioGroup.check(R.id.main_tab_home);
                showFragment(HomeFragment.class);
                break;
            case TAB_MAMI:
                radioGroup.check(R.id.main_tab_mami);
                showFragment(MotherlessonsFragment.class);
                break;
            case TAB_FIND:
                radioGroup.check(R.id.main_tab_find);
                showFragment(FindFragment.class);
                break;
            case TAB_MORE:
                radioGroup.check(R.id.main_tab_more);
                showFragment(MoreFragment.class);
                break;
            default:
                radioGroup.check(R.id.main_tab_home);
                showFragment(HomeFragment.class);
                break;
        }
        // Stores the raw index. An out-of-range value such as 7 is stored here while the home tab
        // is shown.
        currentTab = index;
    }

    public Fragment showFragment(Class<? extends BaseFragment> cls) {
        // Every tab fragment goes into content_frame through the inherited two-argument overload.
        return showFragment(R.id.content_frame, cls);
    }

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        // Only event type 4 is handled, and its data is cast to Long for the unread marker. Other
        // types are ignored.
        switch (event.getType()) {
            case 4:
                updateMsgTag((Long) event.data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back opens the launcher home screen instead of finishing, so this activity stays alive
        // behind it.
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(mIntent);
    }

    public void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish removes this screen, so pressing back from login does not return to it.
        finish();
    }

    public static void launch(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity. The tab extra then reaches
        // handIntent through onCreate or onNewIntent, depending on how the existing instance is
        // reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(TAB_INDEX, tab);
        context.startActivity(intent);
    }
}
