/*
 * Hosts four tab fragments behind a RadioGroup and runs start-up work: finishing other activities,
 * perhaps opening the splash advert, checking for a new version, and registering for push. Tab
 * changes go through replace, which reuses a fragment found by its class-name tag or creates a new
 * one. The flags uploadJPushTokenSuccess and isUploading let onResume retry the push-token upload
 * until it succeeds, without starting a second upload while one is running. Back press opens the
 * home screen instead of finishing the activity.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.CheckVersionResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.yeemiao.fragment.FindFragment;
import com.evrodor.yeemiao.fragment.HomeFragment;
import com.evrodor.yeemiao.fragment.MoreFragment;
import com.evrodor.yeemiao.fragment.MotherlessonsFragment;
import com.evrodor.yeemiao.util.Logger;
import com.evrodor.yeemiao.vo.SplashAdvert;
import com.evrodor.yeemiao.widget.UpgradeDialog;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Used both as an intent extra and as a saved-state flag by checkNewSplashAdvert.
	 */
	public static final String SPLASH_ALERT = "splash_alert";

	boolean uploadJPushTokenSuccess = false;

	boolean isUploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		showFragment(HomeFragment.class);
		initUI();
		setListener();
		// LoginActivity opens this screen without finishing itself, so this call is what closes
		// earlier screens.
		getActivityStack().finishOthers(this);
		checkNewSplashAdvert(savedInstanceState);
		checkVersion();
		// The push SDK is initialized before uploadJpushToken reads its registration ID.
		initJPush();
		uploadJpushToken();
	}

	private void initJPush() {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries on every resume until an upload succeeds, skipping while one is in flight.
		if (!uploadJPushTokenSuccess && !isUploading) {
			uploadJpushToken();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Saves false, so a recreated activity takes the savedInstanceState branch and does
			// not open the advert again.
			outState.putBoolean(SPLASH_ALERT, false);
		} catch (Exception e) {
		}
	}

	/**
	 * 上传极光推送的Token
	 */
	private void uploadJpushToken() {
		// Without a user ID nothing is sent and both flags stay false, so onResume will try again.
		if (mUser.getUserId() != null) {
			Logger.print(JPushInterface.getRegistrationID(this));
			isUploading = true;
			ApiRequests.uploadPushToken(null,
					JPushInterface.getRegistrationID(this), null, new ApiCallback<NullDataResponse>() {

						@Override
						public void onSuccess(NullDataResponse response) {
							uploadJPushTokenSuccess = true;
							isUploading = false;
						}

						@Override
						public void onError(ApiError error) {
							isUploading = false;
							uploadJPushTokenSuccess = false;
						}
					});
		}
	}

	private void initUI() {
		radioGroup = (RadioGroup) findViewById(R.id.main_radio_group);
		redTag = findViewById(R.id.red_tag);
	}

	private RadioGroup radioGroup;

	private View redTag;

	private void setListener() {
		radioGroup.setOnCheckedChangeListener(this);
	}

	private void checkNewSplashAdvert(Bundle savedInstanceState) {
		SplashAdvert advert = SplashAdvert.getInstance();
		// An expired advert, or one whose download has not finished, is never shown.
		if (advert.isExpire() || !advert.isDownloadOK()) {
			return;
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean(SPLASH_ALERT)) {
				Intent intent = new Intent(MainActivity.this, SplashAdvertActivity.class);
				startActivity(intent);
			}
		} else {
			// A fresh launch opens the advert only when the intent carries the extra set to true.
			if (getIntent().hasExtra(SPLASH_ALERT)) {
				if (getIntent().getBooleanExtra(SPLASH_ALERT, false)) {
					Intent intent = new Intent(MainActivity.this,
							SplashAdvertActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 检测新版本
	 */
	private void checkVersion() {
		ApiRequests.checkVersion(this, mSession.getBuildId(), new ApiCallback<CheckVersionResponse>() {

			@Override
			public void onSuccess(CheckVersionResponse response) {
				CheckVersionResponse.Result result = response.getData();
				if (result == null) {
					return;
				}
				// Only isForce == 1 makes the update forced; any other value clears it.
				mSession.setForceUpdate(result.isForce == 1);
				mSession.setNewBuildId(result.buildId);
				mSession.setNewVersionName(result.versionName);
				mSession.setNewVersionIntroduce(result.introduce);
				mSession.setNewVersionUrl(result.appUrl);
				// The dialog appears only when the server reports a newer build that the user has
				// not chosen to ignore.
				if (mSession.hasNewVersion() && !mSession.isUpgradeIgnored()) {
					UpgradeDialog.showDialog(MainActivity.this, null);
				}
			}

			@Override
			public void onError(ApiError error) {
			}
		}, false);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_tab_home:
			showFragment(HomeFragment.class);
			break;
		case R.id.main_tab_psy:
			showFragment(MotherlessonsFragment.class);
			break;
		case R.id.main_tab_grow_up_record:
			showFragment(FindFragment.class);
			break;
		case R.id.main_tab_more:
			showFragment(MoreFragment.class);
			break;
		}
	}

	/**
	 * The tag is the class's simple name, e.g. HomeFragment.class gives "HomeFragment".
	 */
	public Fragment showFragment(Class<? extends Fragment> s) {
		return replace(getSupportFragmentManager(), R.id.content_frame, s);
	}

	public Fragment replace(FragmentManager manager, int container, Class<? extends Fragment> targetFragment) {
		return replace(manager, targetFragment, container, targetFragment.getSimpleName(), null);
	}

	public Fragment replace(FragmentManager manager, Class<? extends Fragment> targetFragment, int containerViewId,
			String fragmentTag, Bundle args) {
		boolean isAlive = true;
		Fragment fragment = manager.findFragmentByTag(fragmentTag);
		if (fragment == null) {
			isAlive = false;
			try {
				// Needs a public no-argument constructor; if creation fails, fragment stays null
				// and no transaction runs.
				fragment = targetFragment.newInstance();
				if (args != null) {
					fragment.setArguments(args);
				} else {
					// Gives a new fragment a non-null Bundle, so later calls can putAll into its
					// arguments.
					fragment.setArguments(new Bundle());
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			if (args != null) {
				if (fragment.getArguments() != null) {
					fragment.getArguments().putAll(args);
				} else {
					fragment.setArguments(args);
				}
			}
		}
		// Picking the tab already on screen finds an added fragment and does nothing.
		if (fragment != null && !fragment.isAdded()) {
			FragmentTransaction ft = manager.beginTransaction();
			if (isAlive) {
				ft.replace(containerViewId, fragment);
			} else {
				ft.replace(containerViewId, fragment, fragmentTag);
			}
			// Each switch goes on the back stack under its tag.
			ft.addToBackStack(fragmentTag);
			ft.commit();
		}

		return fragment;
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen; this activity is not finished.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

}
