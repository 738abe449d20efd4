/*
 * Signs the user in as soon as this screen is created and, on success, shows a sign-in card over
 * the activity at the top of the activity stack. The card's listeners send analytics events and
 * then open the points page, open a detail web page, or load the card image through Glide into a
 * SignCardTarget. That target composes the image with ShareCardRenderer and passes the result to a
 * save or share step. Storage permission is checked before each image load, and only dismissing a
 * card hosted on this activity closes it.
 */
package com.evrodor.module.points;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.common.util.ActivityStack;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.event.SimpleMessage;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.module.base.popup.PopupListener;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.points.widget.SignInCardHolder;
import com.evrodor.yeemiao.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Description  签到页面
 */
@Route(path = "/points/activity/sign")
public class PointSignActivity extends BaseActivity {

    /**
     * Compared with the "data" extra in onFail: when the extra equals this value or is empty, a
     * failure with flag 11 opens the points page instead of showing a toast.
     */
    private static String defaultShowModel = "1";

    /**
     * Assigned anew on each showSignCard call, so the listener callbacks always toggle the card
     * they were registered on.
     */
    private SignInCardHolder signCardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.ck);

        final View statusView = findViewById(R.id.y8);
        final View contentLayout = findViewById(com.huawei.updatesdk.R.id.content_layout);

        getTitleHelper().setPath((CharSequence) getString(R.string.m1));
        final String data = getIntent().getStringExtra("data");
        // A missing extra defaults to 1, and -1 is also mapped to 1, so signIn receives 1 in both
        // cases.
        int showModel = getIntent().getIntExtra("showModel", 1);
        if (showModel == -1) {
            showModel = 1;
        }

        PointRepository.getInstance().signIn(new ResultCallback<ResultSignIn>() {
            @Override
            public void onSuccess(int flag, ResultSignIn result, boolean isCache) {
                // Only the view updates depend on this activity still being alive; the card below
                // is shown even when this activity is finishing, because it may be hosted
                // elsewhere.
                if (!isFinishing()) {
                    statusView.setVisibility(View.GONE);
                    // Once sign-in has succeeded, a tap on the content area leaves this screen.
                    contentLayout.setOnClickListener(v -> onContentClick(v));
                }

                YeemiaoApp app = YeemiaoApp.getInstance();
                ActivityStack activityStack = app.getActivityStack();
                // 卡片显示在栈顶仍未关闭的页面上
                BaseActivity activity = activityStack.top();
                // When the top entry is finishing (for example this activity closing), the entry
                // at index 1 of the stack hosts the card instead; showSignCard returns without
                // showing anything if that one is null or finishing too.
                if (activity.isFinishing()) {
                    activity = activityStack.get(1);
                }
                showSignCard(activity, result);
            }

            private void onContentClick(View view) {
                handleExit();
            }

            @Override
            public void onFail(int flag, String msg) {
                // Flag 11 with the data extra empty or matching defaultShowModel redirects to the
                // points page and returns before the toast; every other failure toasts the message
                // and exits.
                if (flag == 11) {
                    if (!isFinishing() && (defaultShowModel.equals(data) || TextUtils.isEmpty(data))) {
                        PointsRouter.openMyPoints(PointSignActivity.this, getTitleHelper(), false);
                        finish();
                        return;
                    }
                }
                ToastUtils.showToast(msg);
                if (!isFinishing()) {
                    handleExit();
                }
            }
        }, showModel);

    }

    /**
     * Silently does nothing for a null activity, a null result or a finishing host. Otherwise it
     * posts SimpleMessage(1) on the EventBus, sends the "checkincard_s" exposure event tagged with
     * showType, builds the card, registers the card listener and the popup listener, and shows the
     * card in the host's content frame.
     */
    private void showSignCard(final BaseActivity activity, final ResultSignIn result) {
        if (activity == null || result == null || activity.isFinishing()) {
            return;
        }
        final String id = "checkincard_s";
        EventBus.getDefault().post(new SimpleMessage(1));
        EventBuilder.create(id).withId(result.showType).withPathItem(activity.getTitleHelper()).send();
        signCardDialog = new SignInCardHolder(activity, result);
        signCardDialog.addListener(new SignInCardHolder.SignInCardListener() {
            @Override
            public void onCloseClick() {
                signCardDialog.toggle();
            }

            @Override
            public void onFooterClick() {
                AnalyticsTracker.onEvent("e0414");
                Analytics.onEvent("mine_signcard_save");
                String[] permissions = Permissions.storagePermissions();
                // The thumbnail requested is 750 by 560, the same size as the box
                // ShareCardRenderer draws it into (x 39 to 789, y 367 to 927), so the image is not
                // rescaled when composed.
                if (EasyPermissions.hasPermissions(PointSignActivity.this, permissions)) {
                    Glide.with(YeemiaoApp.getInstance())
                            .asBitmap()
                            .load(ImageUrlUtils.cropThumbnail(result.cardImageUrl, 750, 560))
                            .into(new SignCardTarget(activity, result.promptMesssage, result.author) {

                                @Override
                                public void onBitmapReady(BaseActivity activity, Bitmap bitmap) {
                                    // Receives the composed card from ShareCardRenderer, not the
                                    // raw thumbnail.
                                    ImageUtils.saveBitmapAsync(activity, bitmap, true);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    ToastUtils.showLongToast("图片保存失败,请重试");
                                }
                            });
                } else {
                    // This branch only requests the permission, under the same code 689 that the
                    // share path uses; no image is loaded on this tap.
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(PointSignActivity.this, 689, permissions).build());
                }
            }

            @Override
            public void onDetailClick() {
                AnalyticsTracker.onEvent("e0415");
                Analytics.onEvent("mine_signcard_share");
                String[] permissions = Permissions.storagePermissions();
                if (EasyPermissions.hasPermissions(PointSignActivity.this, permissions)) {
                    Glide.with(YeemiaoApp.getInstance())
                            .asBitmap()
                            .load(ImageUrlUtils.cropThumbnail(result.cardImageUrl, 750, 560))
                            .into(new SignCardTarget(activity, result.promptMesssage, result.author) {
                                @Override
                                public void onBitmapReady(BaseActivity activity, Bitmap bitmap) {
                                    if (activity != null) {
                                        // Naming the file after the MD5 of the card URL means the
                                        // same card is always written to the same file name.
                                        File cacheFile = ImageUtils.createImageFile(StringUtils.md5(new String[]{result.cardImageUrl}));
                                        FileUtils.saveBitmap(bitmap, cacheFile);
                                        // The bitmap is recycled once it is on disk; from this
                                        // point the share screen works only from the file path.
                                        bitmap.recycle();
                                        ShareActivity.startShare(activity, cacheFile.getAbsolutePath(), new int[]{1, 3, 4, 2});
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    ToastUtils.showLongToast("分享失败,请重试");
                                }
                            });
                } else {
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(PointSignActivity.this, 689, permissions).build());
                }
            }

            @Override
            public void onRuleClick() {
                Analytics.onEvent("checkincard_mydoudou_c");
                PointsRouter.openMyPoints(activity, activity.getTitleHelper(), false);
                signCardDialog.toggle();
            }

            @Override
            public void onCardClick(boolean hasForward) {
                // The card opens its detail page only when hasForward is true and a detail URL is
                // present, and it records an ad click only when an advertisement is attached; the
                // card is toggled in every case.
                if (hasForward && !TextUtils.isEmpty(result.cardImageDetailUrl)) {
                    Analytics.trackEventWithValue("checkincard_c", Integer.valueOf(result.showType));
                    if (result.advertisement != null) {
                        AdvertisementManager.getInstance().recordClick(result.advertisement, YeemiaoApp.getInstance().getString(R.string.m0));
                    }
                    // 跳转到详情
                    WebNavigator.openUrl(activity, result.cardImageDetailUrl, activity.getTitleHelper(), false);
                }
                signCardDialog.toggle();
            }
        });
        signCardDialog.addListener(new PopupListener() {
            @Override
            public void onPopupDismiss(BasePopup popup) {
                // The card may be hosted on another activity when this one was finishing at
                // success time; only a card on this activity closes this screen when dismissed.
                if (activity == PointSignActivity.this) {
                    // 关闭当前页面
                    activity.handleExit();
                }
            }

            @Override
            public void onPopupShow(BasePopup popup) {

            }
        });
        signCardDialog.show(activity.getContentFrame());
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition when this screen closes.
        overridePendingTransition(0, 0);
    }

    /**
     * Glide target shared by the save and share paths. Its constructor shows a loading indicator
     * on the host activity. onResourceReady composes the share card, hands it to the onBitmapReady
     * hook and then hides the indicator. Subclasses that override onLoadFailed call super so the
     * indicator is still hidden on failure.
     */
    private class SignCardTarget extends SimpleTarget<Bitmap> {

        private final String prompt;
        private final String author;
        private BaseActivity activity;

        SignCardTarget(BaseActivity activity, String prompt, String author) {
            this.prompt = prompt;
            this.author = author;
            this.activity = activity;
            activity.showLoading();
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            Bitmap cardImage = ShareCardRenderer.renderShareCard(resource, prompt, author);
            onBitmapReady(activity, cardImage);
            // Clearing the field after hiding the indicator makes the hide happen at most once and
            // drops the reference to the activity.
            if (activity != null) {
                activity.hideLoading();
                activity = null;
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (activity != null) {
                activity.hideLoading();
                activity = null;
            }
        }

        /**
         * No-op by default; each caller overrides it with its save or share step.
         */
        public void onBitmapReady(BaseActivity activity, Bitmap bitmap) {

        }
    }
}
