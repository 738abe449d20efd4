/*
 * Shows a user's profile page, either the signed-in user's own page or another user's page chosen
 * by the "id" extra. onCreate decides which mode applies, binds the views, then sets up tabs and
 * starts two loads: the profile info and the praise/visitor statistics. Both loads end in
 * showUserInfo or showError and in showStatistics. On the user's own page, tapping the background
 * or avatar opens a menu. Picking a photo there goes through onPhotosPicked, uploadImage and then
 * updateBackground or updateAvatar. The new URL is written into homePageInfo and the cached
 * ChildManager user, so onResume keeps showing it.
 */
package com.evrodor.module.more.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.AvatarView;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.ExpandTextView;
import com.evrodor.common.widget.MViewPager;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.ShadowHelper;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHomePageStatistics;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.area.AreaManager;
import com.evrodor.module.base.model.service.event.UserEventManager;
import com.evrodor.module.base.model.service.user.ChildManager;
import com.evrodor.module.base.model.service.user.UserApi;
import com.evrodor.module.base.model.vo.UserHomePageInfo;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.navigation.UserNavigator;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.util.ImageUploader;
import com.evrodor.module.base.util.Uploader;
import com.evrodor.module.base.util.UserTypeHelper;
import com.evrodor.module.base.widget.TabInfo;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/more/activity/my_home_page")
public class MyHomePageActivity extends PhotoPickActivity implements View.OnClickListener {

    /**
     * Tab ids passed to TabInfo; the self page has both tabs, another user's page only TAB_POSTS.
     */
    private static final int TAB_POSTS = 0;
    private static final int TAB_CONSULT = 1;
    /**
     * Id of the user whose page is shown; it is also passed to each tab fragment and to every
     * analytics event.
     */
    private long pageUserId;
    /**
     * Last profile shown. It is replaced by each successful showUserInfo call, and the menus and
     * upload callbacks read it.
     */
    private UserHomePageInfo homePageInfo;
    private ParallaxScrollView scrollView;
    private EmptyView emptyView;

    private RemoteImageView pageBgView;
    private View bgTipView;

    private AvatarView headIcon;
    private ImageView identityMark;
    private TextView nameView;
    private TextView addressView;
    private ExpandTextView introductionView;
    private RoundRectTextView editButton;

    private TextView praiseNum;
    private TextView visitorNum;

    private TabIndicatorView tabIndicator;
    private TextView singleTitle;
    private MViewPager viewPager;

    private TextView titleView;


    private HomePagerAdapter pagerAdapter;
    private List<TabInfo> tabs = new ArrayList<>();

    /**
     * True when no id was passed or the id equals the signed-in user's id; this enables the tabs,
     * the edit button and the change-image menu items.
     */
    private boolean isSelf;

    /**
     * Makes the scroll analytics event fire at most once for the life of this activity.
     */
    private boolean nextPageReported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before the base onCreate so the flag is in place when the base class sets up the
        // window.
        setFitSystemWindow(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        m().d();
        long uid = ChildManager.getInstance().getUser().getUserId();
        // Defaults to -1 when the extra is absent, which the check below treats as the user's own
        // page.
        pageUserId = getIntent().getLongExtra("id", -1L);
        if (pageUserId == -1) {
            isSelf = true;
            pageUserId = uid;
        } else if (pageUserId == uid) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        initViews();
        if (isSelf) {
            initSelfPage();
        } else {
            initOtherPage();
        }
        trackEvent("mine_mypage_v", pageUserId, isSelf);
    }

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.empty);

        findViewById(R.id.back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);


        ViewGroup titleLayout = (ViewGroup) findViewById(R.id.title_layout);

        // The title bar is given a fixed height. A translucent status bar gets the taller h128
        // height so the bar also covers the status bar area; otherwise it gets h90.
        int titleHeight;
        if (!StatusBarUtils.isTranslucentStatusBar()) {
            titleHeight = getResources().getDimensionPixelSize(R.dimen.h90);
            titleLayout.getLayoutParams().height = titleHeight;
            titleLayout.requestLayout();
        } else {
            titleHeight = getResources().getDimensionPixelSize(R.dimen.h128);
            titleLayout.getLayoutParams().height = titleHeight;
            titleLayout.requestLayout();
        }

        //Top
        pageBgView = (RemoteImageView) findViewById(R.id.page_bg);
        pageBgView.setOnClickListener(this);

        bgTipView = findViewById(R.id.set_bg_tip);
        headIcon = (AvatarView) findViewById(R.id.head_icon);
        headIcon.setOnClickListener(this);
        identityMark = (ImageView) findViewById(R.id.identity_mark);
        nameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        introductionView = (ExpandTextView) findViewById(R.id.introduction);

        editButton = (RoundRectTextView) findViewById(R.id.edit_message);
        editButton.setOnClickListener(this);

        LinearLayout statisticLayout = (LinearLayout) findViewById(R.id.statistic_layout);
        // Gives the statistics row fixed background and shadow colors, using the h6 and h10
        // dimensions.
        ShadowHelper.setShadow(statisticLayout, 0xffffffff, getResources().getDimensionPixelSize(R.dimen.h6), getResources().getDimensionPixelSize(R.dimen.h10), 0x12000000, 0, 0);

        praiseNum = (TextView) findViewById(R.id.praise_num);
        visitorNum = (TextView) findViewById(R.id.visitor_num);

        tabIndicator = (TabIndicatorView) findViewById(R.id.tpi);
        singleTitle = (TextView) findViewById(R.id.single_title);
        viewPager = (MViewPager) findViewById(R.id.view_pager);

        scrollView = (ParallaxScrollView) findViewById(R.id.nested_scroll_view);

        // Sets the scroll view's minimum vertical scroll value to the title height plus h80.
        scrollView.setMinVerticalScrollValue(titleHeight + getResources().getDimensionPixelSize(R.dimen.h80));
        scrollView.setOnScrollChangedListener(new ParallaxScrollView.OnScrollChangedListener() {
            // Fades the title as the page scrolls. The fraction is (t - l) / (t - background
            // height), capped at 1, and the title alpha is 1 minus that. For example, t=600, l=400
            // and height 300 give 200/300, about 0.67, so alpha is about 0.33. With l=200, 400 >
            // 300 gives 1, so alpha is 0.
            @Override
            public void onScrollChanged(int l, int t, int oldt) {
                int height = pageBgView.getHeight();
                int thres = t - l;
                float inity = 0;
                if (thres <= t - height) {
                    if (thres == 0) {
                        inity = 0;
                    } else {
                        inity = (float) thres / (t - height);
                    }
                } else {
                    inity = 1;
                }
                if (inity > 1) {
                    inity = 1;
                }
                titleView.setAlpha(1 - inity);
                // Fires once, the first time the fraction drops to 0.05 or below, meaning the
                // title is almost fully visible.
                if (!nextPageReported && inity <= 0.05) {
                    nextPageReported = true;
                    Analytics.trackEventWithTwoValues("mine_mypage_nextpage_c", pageUserId, isSelf);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 编辑资料之后在个人中心后退，头像的更新逻辑
        if (isSelf && homePageInfo != null) {
            homePageInfo.nickname = ChildManager.getInstance().getUser().getDisplayName();
            homePageInfo.avatar = ChildManager.getInstance().getUser().getAvatar();
            homePageInfo.regionId = ChildManager.getInstance().getUser().getRegionId();
            homePageInfo.description = ChildManager.getInstance().getUser().getIntroduction();
            homePageInfo.backgroundUrl = ChildManager.getInstance().getUser().getBackgroundUrl();
            homePageInfo.userType = ChildManager.getInstance().getUser().getUserType();
            showUserInfo(homePageInfo);
        }
    }

    /**
     * Shows the own page at once from the cached user. The server copy from loadSelfHomePageInfo
     * then replaces it. On failure only a toast is shown, so the cached copy stays on screen.
     */
    private void initSelfPage() {
        homePageInfo = new UserHomePageInfo();
        homePageInfo.nickname = ChildManager.getInstance().getUser().getDisplayName();
        homePageInfo.avatar = ChildManager.getInstance().getUser().getAvatar();
        homePageInfo.regionId = ChildManager.getInstance().getUser().getRegionId();
        homePageInfo.description = ChildManager.getInstance().getUser().getIntroduction();
        tabIndicator.setVisibility(View.VISIBLE);
        singleTitle.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        tabs.add(new TabInfo(TAB_POSTS, "帖子", MyPostFragment.class));
        tabs.add(new TabInfo(TAB_CONSULT, "接种咨询", MyConsultFragment.class));

        // Both modes give the adapter pullHandler, so a tab can pull to refresh only while the
        // outer scroll view is at the top.
        pagerAdapter = new HomePagerAdapter(MyHomePageActivity.this, i());
        pagerAdapter.setHeaderHandler(pullHandler);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.d(viewPager) {
            @Override
            public void d(int position) {
                super.d(position);
                if (position == 0) {
                    Analytics.trackEventWithValue("mine_mypage_tab_c", pageUserId);
                } else {
                    Analytics.trackEventWithValue("mine_mypage_tab_c", pageUserId);
                }
            }
        });
        showUserInfo(homePageInfo);
        ChildManager.getInstance().loadSelfHomePageInfo(new DataCallback<UserHomePageInfo>() {
            @Override
            public void onSuccess(int pos, UserHomePageInfo data, boolean end) {
                showUserInfo(data);
            }

            @Override
            public void onFail(int code, String error) {
                ToastUtils.show(error);
            }
        });
        loadStatistics();
    }

    /**
     * Keeps the loading state visible until the info callback calls either showUserInfo, which
     * hides it, or showError. Only the posts tab is added, shown under a plain title with no tab
     * strip.
     */
    private void initOtherPage() {
        emptyView.showLoading();
        tabIndicator.setVisibility(View.GONE);
        singleTitle.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        tabs.add(new TabInfo(TAB_POSTS, "帖子", MyPostFragment.class));

        pagerAdapter = new HomePagerAdapter(MyHomePageActivity.this, i());
        pagerAdapter.setHeaderHandler(pullHandler);
        viewPager.setAdapter(pagerAdapter);

        ChildManager.getInstance().loadHomePageInfo(pageUserId, new DataCallback<UserHomePageInfo>() {
            @Override
            public void onSuccess(int pos, UserHomePageInfo data, boolean end) {
                showUserInfo(data);
            }

            @Override
            public void onFail(int code, String error) {
                showError(error);
            }
        });
        loadStatistics();
    }

    /**
     * Runs in both modes. On failure only the base callback's handling runs, and the counts keep
     * whatever the layout shows.
     */
    private void loadStatistics() {
        UserApi.getHomePageStatistics(pageUserId, new TypedApiCallback<ResultHomePageStatistics>() {
            @Override
            public void onSuccess(ApiResponse<ResultHomePageStatistics> response) {
                showStatistics(response.getData());
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
            }
        });
    }

    private void showStatistics(ResultHomePageStatistics data) {
        if (data != null) {
            // Praise counts are capped at 999 and visitor counts at 9999 when formatted. A null
            // payload shows "--" for both.
            praiseNum.setText(NumberFormatUtils.formatCountLimit(data.praiseNum, 999L));
            visitorNum.setText(NumberFormatUtils.formatCountLimit(data.visitorNum, 9999L));
        } else {
            praiseNum.setText("--");
            visitorNum.setText("--");
        }
    }

    /**
     * A null result or a non-zero isCancel is shown as "user not found" instead of the profile. In
     * that case homePageInfo keeps its previous value.
     */
    private void showUserInfo(UserHomePageInfo userInfo) {
        if (userInfo == null || userInfo.isCancel != 0) {
            showError("找不到该用户");
            return;
        }
        this.homePageInfo = userInfo;
        emptyView.hide();

        nameView.setText(userInfo.nickname);

        showArea(userInfo.regionId);

        showIntroduction(userInfo.description);

        // With no background, the set-background tip is shown only on the own page. With a
        // background, the image loads and the tip is hidden.
        if (TextUtils.isEmpty(userInfo.backgroundUrl)) {
            if (isSelf) {
                bgTipView.setVisibility(View.VISIBLE);
            }
        } else {
            pageBgView.loadUrl(userInfo.backgroundUrl,-1);
            bgTipView.setVisibility(View.GONE);
        }
        headIcon.setAvatar(userInfo.avatar, R.drawable.u_icon);
        UserTypeHelper.showIdentityMark(identityMark, userInfo.userType, 3, false);
    }

    /**
     * regionId may be null. Any id that AreaManager cannot resolve shows the "unknown" area text.
     */
    private void showArea(Long regionId) {
        DBArea area = AreaManager.getInstance().getArea(regionId);
        if (area != null) {
            addressView.setText(String.format(Locale.CHINESE, "区域:%s", area.getPath()));
        } else {
            addressView.setText("区域:未知");
        }
    }

    private void showIntroduction(String introduction) {
        if (TextUtils.isEmpty(introduction)) {
            introduction = "暂无介绍";
        }
        introductionView.setText(introduction);
    }

    /**
     * Forces the title fully visible with a fixed caption, because the scroll fade may have hidden
     * it. It also hides the whole scroll view, leaving only the empty view's message.
     */
    private void showError(String errorMessage) {
        titleView.setAlpha(1);
        titleView.setText("个人主页");
        scrollView.setVisibility(View.GONE);
        emptyView.setEmptyStatus(errorMessage);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.page_bg) {
            showBackgroundMenu();
        } else if (v.getId() == R.id.head_icon) {
            showAvatarMenu();
        } else if (v.getId() == R.id.edit_message) {
            Analytics.trackEventWithTwoValues("mine_mypage_editinfo_c", pageUserId, null);
            UserNavigator.openEditUserInfo(MyHomePageActivity.this,false);
        }
    }

    /**
     * Item ids: 0 views the image, 1 changes it, 2 cancels. "View" needs a non-empty background
     * URL and "change" needs the own page. Cancel is added only when one of those applies, so
     * another user's page with no background opens no menu.
     */
    private void showBackgroundMenu() {
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        if (homePageInfo != null && !TextUtils.isEmpty(homePageInfo.backgroundUrl)) {
            items.add(ActionSheetDialog.Item.create(0, "查看大图"));
        }
        if (isSelf) {
            items.add(ActionSheetDialog.Item.create(1, "更换背景图"));
        }
        if (items.size() > 0) {
            items.add(ActionSheetDialog.Item.create(2, "取消", getResources().getColor(R.color.theme_text_summary_color)));
            ActionSheets.showItems(this, items, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                    if (item.id == 0) {
                        previewImage(homePageInfo.backgroundUrl);
                        Analytics.trackEventWithTwoValues("mine_mypage_bigbgp_c", pageUserId, null);
                    } else if (item.id == 1) {
                        Analytics.trackEventWithTwoValues("mine_mypage_huanbgp_c", pageUserId, null);
                        // setPickType(1) and finishPick() come back through onPhotosPicked with types
                        // 10001 and 10002, which uploadImage checks.
                        setPickType(1);
                    }
                }
            }).show();
        }
    }

    /**
     * Uses the same item ids as the background menu, applied to the avatar.
     */
    private void showAvatarMenu() {
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        if (homePageInfo != null && !TextUtils.isEmpty(homePageInfo.avatar)) {
            items.add(ActionSheetDialog.Item.create(0, "查看大图"));
        }
        if (isSelf) {
            items.add(ActionSheetDialog.Item.create(1, "更换头像"));
        }
        if (items.size() > 0) {
            items.add(ActionSheetDialog.Item.create(2, "取消", getResources().getColor(R.color.theme_text_summary_color)));
            ActionSheets.showItems(this, items, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                    if (item.id == 0) {
                        previewImage(homePageInfo.avatar);
                        Analytics.trackEventWithTwoValues("mine_mypage_bighead_c", pageUserId, null);
                    } else if (item.id == 1) {
                        Analytics.trackEventWithTwoValues("mine_mypage_huanhead_c", pageUserId, null);
                        finishPick();
                    }
                }
            }).show();
        }
    }

    /**
     * Opens the preview on a one-item list at index 0, with a placeholder drawable.
     */
    private void previewImage(String url) {
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        PhotoPreviewActivity.start(this, list, "", 0, R.drawable.u_big_icon);
    }

    @Override
    public void onPhotosPicked(int type, ArrayList<PhotoItem> result) {
        super.onPhotosPicked(type, result);
        if (result != null && result.size() > 0) {
            String path = result.get(0).path;
            File f = new File(path);
            if (!f.exists()) {
                return;
            }
            if (!f.isFile()) {
                return;
            }
            uploadImage(path, type);
        }
    }

    /**
     * The loading dialog shown here stays up through the profile update. On success it is
     * dismissed by the updateAvatar or updateBackground callbacks; on upload failure it is
     * dismissed in onFail.
     */
    private void uploadImage(String path, final int type) {
        showLoadingDialog();

        ImageUploader uploader = new ImageUploader("user");
        uploader.addFile(path);
        uploader.setCallback(new Uploader.Callback() {
            @Override
            public void onSuccess(List<String> pics) {
                // 10001: background picked, 10002: avatar picked
                if (type == 10001) {
                    updateBackground(pics.get(0));
                } else if (type == 10002) {
                    updateAvatar(pics.get(0));
                }
            }

            @Override
            public void onFail(String error) {
                // The message depends on whether the network is available: with no network, the
                // network-unavailable string is shown instead of a generic upload failure.
                if (NetworkUtils.isAvailable()) {
                    ToastUtils.show("上传失败");
                } else {
                    ToastUtils.show(R.string.network_unavailable);
                }
                dismissLoadingDialog();
            }
        });
        uploader.upload();
    }

    private void updateAvatar(String url) {
        UserApi.updateAvatar(null, url, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> response) {
                dismissLoadingDialog();
                UserEventManager.getInstance().notifyEvent(9);
                if (response.getData() != null) {
                    if (homePageInfo != null) {
                        homePageInfo.avatar = response.getData().avatar;
                    }
                    // The icon is refreshed from the cached user after storing, so it shows the
                    // stored value.
                    ChildManager.getInstance().getUser().storeAvatar(response.getData().avatar);
                    headIcon.setAvatar(ChildManager.getInstance().getUser().getAvatar(), R.drawable.u_icon);
                }
            }

            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                onSuccessWhenActivityFinishing(response);
                dismissLoadingDialog();
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                dismissLoadingDialog();
            }
        });
    }

    private void updateBackground(String url) {
        UserApi.updateBackgroundUrl(null, url, new TypedApiCallback<UserInfo>() {

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> response) {
                // The update is applied only when the response carries a non-empty background URL;
                // otherwise only the loading dialog is dismissed.
                if (response.getData() != null && !TextUtils.isEmpty(response.getData().backgroundUrl)) {
                    if (homePageInfo != null) {
                        homePageInfo.backgroundUrl = response.getData().backgroundUrl;
                    }
                    ChildManager.getInstance().getUser().storeBackgroundUrl(response.getData().backgroundUrl);
                    pageBgView.loadUrl(response.getData().backgroundUrl,-1);
                    bgTipView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                onSuccessWhenActivityFinishing(response);
                dismissLoadingDialog();
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Allows a tab to pull to refresh only when the outer scroll view is at scrollY 0.
     * onRefreshBegin does nothing here.
     */
    private PtrCheckHandler pullHandler = new PtrCheckHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
            return scrollView.getScrollY() == 0;
        }

        @Override
        public void onRefreshBegin(PtrFrame frame) {
        }
    };

    /**
     * Builds the tab fragments from the tabs list, so the page count and titles follow whichever
     * tabs onCreate added.
     */
    private class HomePagerAdapter extends FragmentTabAdapter {

        /**
         * Given to every fragment the adapter handles. If it is still null when a fragment is
         * handled, an always-allow handler is created in its place.
         */
        private PtrCheckHandler headerHandler;

        HomePagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public void setupFragment(int i, Fragment b) {
            // Every tab fragment receives the page user id under "id".
            Bundle bundle = new Bundle();
            bundle.putLong("id", pageUserId);
            b.setArguments(bundle);
        }

        @Override
        public Class getFragmentClass(int i) {
            return tabs.get(i).targetClass;
        }

        @Override
        public int b() {
            // Returns 0 when tabs is null, otherwise the number of tabs added in initSelfPage or
            // initOtherPage.
            return tabs != null ? tabs.size() : 0;
        }

        @Override
        public CharSequence c(int position) {
            return tabs.get(position).name;
        }

        @Override
        public void b(ViewGroup container, int position, Object object) {
            super.b(container, position, object);
            if (headerHandler == null) {
                headerHandler = new PtrCheckHandler() {
                    @Override
                    public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                        return true;
                    }
                    @Override
                    public void onRefreshBegin(PtrFrame frame) {

                    }
                };
            }
            // Every fragment class in tabs must implement PtrHandlerAware, or this cast throws.
            PtrHandlerAware c = (PtrHandlerAware) object;
            c.setPtrHandler(headerHandler);
        }

        public void setHeaderHandler(PtrCheckHandler headerHandler) {
            this.headerHandler = headerHandler;
        }
    }
}
