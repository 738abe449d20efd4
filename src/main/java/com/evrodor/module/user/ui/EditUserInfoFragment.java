/*
 * Shows the signed-in user's own home page in edit mode and lets them change the avatar and
 * background image. When the view is inflated it restyles the action button, sets up a two-tab
 * pager and loads the home page and statistics. A tap on the avatar or background opens an action
 * sheet, which can start the photo picker. A picked file goes to uploadImage. The returned key is
 * then sent to updateAvatar or updateBackground, which write the new URL into homePageInfo and
 * into AccountManager's cached user, then refresh the view.
 */
package com.evrodor.module.user.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.UserHomePageInfo;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPicker;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.user.widget.UserInfluenceView;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:个人主页
 */
public class EditUserInfoFragment extends BaseUserHomeFragment implements PhotoPicker.PickerHost {

    /**
     * Created in onViewInflated; every pick, activity result and upload path below goes through
     * it.
     */
    private PhotoPicker photoPicker;


    /**
     * Refreshes the page from AccountManager's cached user each time the fragment comes back.
     * Profile edits made elsewhere, and the stored avatar and background from the update methods,
     * therefore show without a new server call.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only an existing homePageInfo is refreshed and rebound; the cached user's fields
        // overwrite whatever the server load left there.
        if (homePageInfo != null) {
            homePageInfo.nickname = AccountManager.getInstance().getUser().getDisplayName();
            homePageInfo.avatar = AccountManager.getInstance().getUser().getAvatar();
            homePageInfo.regionId = AccountManager.getInstance().getUser().getRegionId();
            homePageInfo.description = AccountManager.getInstance().getUser().getIntroduction();
            homePageInfo.backgroundUrl = AccountManager.getInstance().getUser().getBackgroundUrl();
            homePageInfo.userType = AccountManager.getInstance().getUser().getUserType();
            bindHomePageInfo(homePageInfo);
        } else {
            // Ensures homePageInfo is non-null afterwards; the click handlers and update callbacks
            // read its fields.
            homePageInfo = new UserHomePageInfo();
        }
    }

    /**
     * Uses the views and fields set up by the base class; photoPicker must exist before any avatar
     * or background action can run.
     */
    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        photoPicker = new PhotoPicker(this);

        // Turns the base action button into a plain, centred "edit profile" button with no icon
        // and a fixed width; requestLayout applies the new width.
        actionButton.setCompoundDrawables(null, null, null, null);
        actionButton.setBorderColor(getResources().getColor(R.color.e5));
        actionButton.setTextColor(getResources().getColor(R.color.e5));
        actionButton.setRectColor(0xfffafafa);
        actionButton.setText("编辑资料");
        actionButton.setGravity(Gravity.CENTER);
        actionButton.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dimen_7f06014a);
        actionButton.requestLayout();
        actionButton.setVisibility(View.VISIBLE);

        // The info area is hidden and the tab strip shown, because this page shows the pager tabs
        // instead.
        infoView.setVisibility(View.GONE);
        tabIndicator.setVisibility(View.VISIBLE);

        // The adapter gets the same userId and refresh handler as this fragment, so its tab lists
        // load this user's content.
        UserHomePagerAdapter pagerAdapter = new UserHomePagerAdapter(getActivity(), getChildFragmentManager());
        pagerAdapter.setUserId(userId);
        pagerAdapter.setRefreshHandler(refreshHandler);

        viewPager.setAdapter(pagerAdapter);
        // Each page change logs the same tab event with userId, whichever tab is selected.
        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager) {
            @Override
            public void onPageSelected(int selectedItem) {
                super.onPageSelected(selectedItem);
                if (selectedItem == 0) {
                    Analytics.trackEventWithValue("mine_mypage_tab_c", userId);
                } else {
                    Analytics.trackEventWithValue("mine_mypage_tab_c", userId);
                }
            }
        });

        // Server data from loadUserHomePage is passed straight to bindHomePageInfo; a failure only
        // shows the returned message as a toast.
        AccountManager.getInstance().loadUserHomePage(new ResultCallback<UserHomePageInfo>() {
            @Override
            public void onSuccess(int fromType, UserHomePageInfo data, boolean fromServer) {
                bindHomePageInfo(data);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showToast(msg);
            }
        });
        loadStatistics();
    }

    /**
     * Opens the multi-pick flow limited to max photos; the background change uses it with 1.
     */
    public void startPhotoPicker(int max) {
        photoPicker.startMultiPick(max);
    }

    /**
     * Single-pick flow, used for the avatar change.
     */
    protected void takePhoto() {
        photoPicker.startSinglePick();
    }

    /**
     * Every activity result goes to the picker, which handles its own requests and reports picked
     * photos back through onPhotosPicked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the first picked photo is used, and the request code the picker reports is passed on to
     * choose between the background and avatar update.
     */
    @Override
    public void onPhotosPicked(int requestCode, ArrayList<PhotoItem> resultList) {

        // An empty or null list, or a path that is not an existing regular file, is ignored
        // silently; no loading indicator has been shown yet at this point.
        if (resultList != null && resultList.size() > 0) {
            String path = resultList.get(0).path;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                uploadImage(path, requestCode);
            }
        }
    }

    /**
     * After the base binding, the mask view is shown only when there is no background URL, so an
     * empty background still gets a cover.
     */
    @Override
    protected void bindHomePageInfo(UserHomePageInfo homePageInfo) {
        super.bindHomePageInfo(homePageInfo);
        if (homePageInfo != null && !StringUtils.isEmpty(homePageInfo.backgroundUrl)) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the next-page event once the title becomes visible, with true as the second value.
     */
    @Override
    protected void onTitleVisible() {
        Analytics.trackEventWithTwoValues("mine_mypage_nextpage_c", userId, true);
    }

    /**
     * Each known action logs its own event and opens a list screen with userId. The follow and
     * fans screens also get a title; the visitor screen gets none. Any other action value does
     * nothing.
     */
    @Override
    public void onInfluenceClick(int action) {
        if (action == UserInfluenceView.FOLLOW) {
            Analytics.trackEventWithValue("mine_mypage_focount_c", userId);
            Intent follow = new Intent(getActivity(), FollowingListActivity.class);
            follow.putExtra("title", "我的关注");
            follow.putExtra("userId", userId);
            startActivity(follow);
        } else if (action == UserInfluenceView.FANS) {
            Analytics.trackEventWithValue("mine_mypage_fanscount_c", userId);
            Intent fans = new Intent(getActivity(), FansListActivity.class);
            fans.putExtra("title", "我的粉丝");
            fans.putExtra("userId", userId);
            startActivity(fans);
        } else if (action == UserInfluenceView.VISITOR) {
            Analytics.trackEventWithValue("mine_mypage_guest_c", userId);
            Intent intent = new Intent(getActivity(), VisitorListActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }

    /**
     * The "view large image" item is added only when a background URL exists, so its branch always
     * has a URL to preview. "Change" and the coloured "cancel" item are always present.
     */
    @Override
    protected void onBackgroundClick() {
        List<ActionSheetDialog.Item> actionList = new ArrayList<>();
        if (homePageInfo != null && !TextUtils.isEmpty(homePageInfo.backgroundUrl)) {
            actionList.add(ActionSheetDialog.Item.create(0, "查看大图"));
        }
        actionList.add(ActionSheetDialog.Item.create(1, "更换背景图"));
        actionList.add(ActionSheetDialog.Item.create(2, "取消", getResources().getColor(R.color.e6)));
        ActionSheets.showItems(getActivity(), actionList, new ActionSheetDialog.OnItemClickListener() {

            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int index) {

                // Items are matched by id, not by list index, because the index shifts when the
                // preview item is left out; id 2 (cancel) has no branch and does nothing here.
                if (item.id == 0) {
                    previewPhoto(homePageInfo.backgroundUrl);
                    Analytics.trackEventWithTwoValues("mine_mypage_bigbgp_c", userId, null);
                } else if (item.id == 1) {
                    Analytics.trackEventWithTwoValues("mine_mypage_huanbgp_c", userId, null);
                    startPhotoPicker(1);
                }
            }
        }).show();
    }

    /**
     * Same action sheet as the background. The preview item depends on the avatar URL, and the
     * change item opens the single-photo picker instead of multi-pick.
     */
    @Override
    protected void onAvatarClick() {
        List<ActionSheetDialog.Item> actionList = new ArrayList<>();
        if (homePageInfo != null && !TextUtils.isEmpty(homePageInfo.avatar)) {
            actionList.add(ActionSheetDialog.Item.create(0, "查看大图"));
        }
        actionList.add(ActionSheetDialog.Item.create(1, "更换头像"));
        actionList.add(ActionSheetDialog.Item.create(2, "取消", getResources().getColor(R.color.e6)));
        ActionSheets.showItems(getActivity(), actionList, new ActionSheetDialog.OnItemClickListener() {

            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int index) {

                if (item.id == 0) {
                    previewPhoto(homePageInfo.avatar);
                    Analytics.trackEventWithTwoValues("mine_mypage_bighead_c", userId, null);
                } else if (item.id == 1) {
                    Analytics.trackEventWithTwoValues("mine_mypage_huanhead_c", userId, null);
                    takePhoto();
                }
            }
        }).show();
    }

    /**
     * Logs the edit-info event and opens the user-info screen through LoginRouter.
     */
    @Override
    protected void onSupplement() {
        Analytics.trackEventWithTwoValues("mine_mypage_editinfo_c", userId, null);
        LoginRouter.openUserInfo(getActivity(), false);
    }

    /**
     * Shows the loading indicator, which stays up through the upload and the profile update that
     * follows. It is hidden on upload failure, or by the update callbacks.
     */
    private void uploadImage(String path, final int requestCode) {
        showLoading();
        final ImageUploader uploader = new ImageUploader("user");
        uploader.addPath(path);
        // Only one path is added, so keys holds the single uploaded key used below.
        uploader.setCallback(new BaseImageUploader.UploadCallback() {
            @Override
            public void onSuccess2(String result, List<String> keys) {
                // 10001: background image, 10002: avatar
                if (requestCode == 10001) {
                    updateBackground(keys.get(0));
                } else if (requestCode == 10002) {
                    updateAvatar(keys.get(0));
                }
            }

            @Override
            public void onFailure(String key) {
                // The failure toast depends on connectivity: a generic upload failure when online,
                // otherwise a network string resource.
                if (NetworkUtils.isConnected()) {
                    ToastUtils.showToast("上传失败");
                } else {
                    ToastUtils.showToast(R.string.ks);
                }
                hideLoading();
            }
        });
        // Nothing after start2 runs on completion; all follow-up happens in the callback above.
        uploader.start2();
    }

    /**
     * Sends the uploaded key to the server. The returned avatar URL is written into homePageInfo
     * and into the cached user, so a later onResume, which copies from the cache, keeps the new
     * avatar. The view then loads the avatar from the cache.
     */
    private void updateAvatar(String key) {
        UserApi.updateAvatar(null, key, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> response) {
                hideLoading();
                PointRepository.getInstance().addPoints(new int[]{34});
                if (response.getData() != null) {
                    if (homePageInfo != null) {
                        homePageInfo.avatar = response.getData().avatar;
                    }
                    AccountManager.getInstance().getUser().storeAvatar(response.getData().avatar);
                    avatarView.loadUrl(AccountManager.getInstance().getUser().getAvatar(), R.drawable.s7);
                }
            }

            // Both success paths run the same update, then hide the loading indicator.
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                onSuccessWhenActivityFinishing(response);
                hideLoading();
            }

            // Keeps the base error handling and also clears the loading indicator started in
            // uploadImage.
            @Override
            public void onError(ApiException e) {
                super.onError(e);
                hideLoading();
            }
        });
    }

    /**
     * Same flow as updateAvatar, but the callback is tied to the activity. The background image is
     * shown from the returned URL, and the mask follows the same empty-URL rule as
     * bindHomePageInfo.
     */
    private void updateBackground(String key) {
        UserApi.updateBackgroundUrl(null, key, new ActivityApiCallback<UserInfo>(getActivity()) {
            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> response) {
                if (response.getData() != null) {
                    String url = response.getData().backgroundUrl;
                    if (homePageInfo != null) {
                        homePageInfo.backgroundUrl = url;
                    }
                    // Storing the URL in the cached user keeps the next onResume from restoring
                    // the old background.
                    AccountManager.getInstance().getUser().storeBackgroundUrl(response.getData().backgroundUrl);
                    backgroundImage.showUrl(url, R.drawable.a9);
                    maskView.setVisibility(StringUtils.isEmpty(url) ? View.VISIBLE : View.GONE);
                }
            }

            // The loading indicator is hidden only here and in onError, after the update has been
            // applied.
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                onSuccessWhenActivityFinishing(response);
                hideLoading();
            }

            @Override
            public void onError(ApiException e) {
                hideLoading();
                super.onError(e);
            }
        });
    }
}
