/*
 * Shows a full-width share sheet anchored to the bottom of the screen, with a button for each
 * platform type code the caller allows, then shares a link or an image through ShareManager and
 * reports the outcome back through an activity result. The static startShare overloads pack extras
 * into an intent and start this activity with REQUEST_CODE_SHARE, and onCreate reads those extras
 * before building the buttons. A tap goes through shareTo, which picks an image source and loads
 * it as a bitmap with Glide, then passes it to shareImageBitmap or shareWebContent, whose
 * ShareResultListener ends the flow. The sharing flag ties shareTo, finishSharing and onResume
 * together so the loading indicator is cleared when the user comes back from another app.
 */
package com.evrodor.module.base.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.evrodor.common.util.ClipboardUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.CircleImageView;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.io.File;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Default for the "shareId" extra; while shareId still equals it, neither the
     * "share_button_click" nor the "share_plat_click" analytics event is sent.
     */
    private static final int INVALID_ID = -1;

    /**
     * Every startShare overload starts this activity with this request code, so callers match on
     * it in their own onActivityResult (0x2EE1 is 12001).
     */
    public static final int REQUEST_CODE_SHARE = 0x2EE1;

    /**
     * Platform type codes: callers pass them in "shareTypeList", initViews uses them to decide
     * which buttons show, and finishWithResult returns the tapped one as "share_type"; code 6 is
     * not defined, and initViews ignores any code it does not know.
     */
    public static final int SHARE_WEIXIN = 1;// 微信好友
    public static final int SHARE_SINA = 2;  // 新浪微博
    public static final int SHARE_WEIXIN_CIRCLE = 3;// 微信朋友圈
    public static final int SHARE_QQ = 4;// QQ好友
    public static final int SHARE_COPY_LINK = 5;// 复制链接
    public static final int SHARE_SAVE_LOCAL = 7;// 保存图片到本地
    public static final int SHARE_COMMUNITY = 8; //分享到交流圈

    protected String title;
    protected String content;
    protected String webUrl;
    protected String webImgUrl;
    /**
     * Drawable resource id from "web_img_resources", or -1 when absent; shareTo uses it as the
     * last thumbnail source for a link share.
     */
    private int webImgResources;
    protected String imagePath;
    private String path;// 记录点击按钮页面，用于记录打点
    protected long shareId; // 分享id


    /**
     * When this is null or empty, initViews replaces it with five default types before reading it.
     */
    protected int[] shareTypes;//允许分享的平台集合

    /**
     * Set in shareTo and cleared in finishSharing; onResume reads it to drop a loading indicator
     * that is still showing.
     */
    protected boolean sharing = false;//开始分享


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must run before initViews, which reads shareTypes to build the buttons.
        readIntentData();
        initViews();
        // Setting the window to the bottom edge at full width makes the activity sit like a bottom
        // sheet over the calling screen.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    protected void readIntentData() {
        Intent intent = getIntent();
        // The launchers that take an img or iconResId never put "shareId", so those launches fall
        // back to INVALID_ID and send no analytics.
        shareId = intent.getLongExtra("shareId", INVALID_ID);
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        // Adds the parameter share=1 to the passed URL, and the result is both copied by the
        // copy-link button and shared as the link.
        webUrl = StringUtils.appendParam(intent.getStringExtra("web_url"), "share", "1");
        webImgUrl = intent.getStringExtra("web_img_url");
        imagePath = intent.getStringExtra("img");
        webImgResources = intent.getIntExtra("web_img_resources",-1);
        path = intent.getStringExtra("path");
        shareTypes = intent.getIntArrayExtra("shareTypeList");
        // Logged when the sheet opens, only for launches that carry a content id.
        if (shareId != INVALID_ID) {
            EventBuilder.create("share_button_click").withArticleId(shareId).withPath((CharSequence) path).send();
        }
    }


    private void initViews() {
        LinearLayout llWXContainer = findViewById(R.id.acw);
        CircleImageView ivWX = findViewById(R.id.acv);

        LinearLayout llSaveLocalContainer = findViewById(R.id.aah);
        CircleImageView ivSaveLocal = findViewById(R.id.aaf);

        LinearLayout llCommunityContainer = findViewById(R.id.pm);
        CircleImageView ivCommunity = findViewById(R.id.pl);

        LinearLayout llWXCircleContainer = findViewById(R.id.acp);
        CircleImageView ivWXCircle = findViewById(R.id.aco);

        LinearLayout llQQContainer = findViewById(R.id.acs);
        CircleImageView ivQQ = findViewById(R.id.acr);

        LinearLayout llSinaContainer = findViewById(R.id.acu);
        CircleImageView ivSina = findViewById(R.id.act);

        LinearLayout llCopyLinkContainer = findViewById(R.id.acn);
        CircleImageView ivCopyLink = findViewById(R.id.acm);

        FlexboxLayout mFlexboxLayout = findViewById(R.id.acl);

        findViewById(R.id.go).setOnClickListener(this);

        // The default list omits SHARE_SAVE_LOCAL and SHARE_COMMUNITY, so those two buttons appear
        // only when a caller asks for them.
        if (shareTypes == null || shareTypes.length == 0) {
            shareTypes = new int[]{SHARE_WEIXIN, SHARE_WEIXIN_CIRCLE, SHARE_QQ, SHARE_SINA, SHARE_COPY_LINK};
        }

        // Each listed code makes its container visible and attaches the click listener to its
        // icon, so an icon only reacts to taps when its type was allowed; a repeated code just
        // repeats the same work.
        for (int type : shareTypes) {
            switch (type) {
                case SHARE_WEIXIN:
                    llWXContainer.setVisibility(View.VISIBLE);
                    ivWX.setOnClickListener(this);
                    break;
                case SHARE_WEIXIN_CIRCLE:
                    llWXCircleContainer.setVisibility(View.VISIBLE);
                    ivWXCircle.setOnClickListener(this);
                    break;
                case SHARE_QQ:
                    llQQContainer.setVisibility(View.VISIBLE);
                    ivQQ.setOnClickListener(this);
                    break;
                case SHARE_SINA:
                    llSinaContainer.setVisibility(View.VISIBLE);
                    ivSina.setOnClickListener(this);
                    break;
                case SHARE_COPY_LINK:
                    llCopyLinkContainer.setVisibility(View.VISIBLE);
                    ivCopyLink.setOnClickListener(this);
                    break;
                case SHARE_SAVE_LOCAL:
                    llSaveLocalContainer.setVisibility(View.VISIBLE);
                    ivSaveLocal.setOnClickListener(this);
                    break;
                case SHARE_COMMUNITY:
                    llCommunityContainer.setVisibility(View.VISIBLE);
                    ivCommunity.setOnClickListener(this);
                    break;
                default:
                    break;

            }
        }
        // The test counts array entries, including repeated or unknown codes. With the five
        // defaults the row is left-aligned, while a single SHARE_SAVE_LOCAL entry is centred.
        if (shareTypes.length < 4) {
            mFlexboxLayout.setJustifyContent(JustifyContent.CENTER);
        } else {
            mFlexboxLayout.setJustifyContent(JustifyContent.FLEX_START);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. The cancel view calls finish() without setResult, so
        // the caller gets RESULT_CANCELED and no data.
        int id = v.getId();
        if (id == R.id.acv) {
            shareTo(SHARE_WEIXIN);
        } else if (id == R.id.aco) {
            shareTo(SHARE_WEIXIN_CIRCLE);
        } else if (id == R.id.acr) {
            shareTo(SHARE_QQ);
        } else if (id == R.id.act) {
            shareTo(SHARE_SINA);
        } else if (id == R.id.acm) {
            // Copy-link needs no platform or network, so it finishes right away and reports
            // success.
            ClipboardUtils.copyToClipboard(this, webUrl);
            finishWithResult(SHARE_COPY_LINK, true);
        } else if (id == R.id.go) {//取消分享
            finish();
        } else if (id == R.id.aaf) {
            saveImageToGallery();
        } else if (id == R.id.pl) {
            // Nothing is shared here; the caller learns from the returned share_type that
            // SHARE_COMMUNITY was chosen and has to act on it.
            finishWithResult(SHARE_COMMUNITY, true);
        }
    }


    /**
     * EasyPermissions calls this method again once every permission asked for under request code
     * 689 is granted, which is why it takes no arguments; the same 689 is used in the request and
     * in the settings dialog.
     */
    @AfterPermissionGranted(689)
    private void saveImageToGallery() {
        // A null or empty imagePath does nothing, and the sheet stays open.
        if (imagePath != null && imagePath.length() > 0) {
            // A path starting with '/' is treated as a local file and copied to the gallery
            // without a storage permission check. Any other value goes to loadAndSaveImage, but
            // only after the storage permissions are granted.
            if (imagePath.charAt(0) == '/') {//本地图片
                ImageUtils.copyFileToGallery(ShareActivity.this, new File(imagePath));
                ToastUtils.showToast("图片已保存到相册");
                finishWithResult(SHARE_SAVE_LOCAL, true);
            } else {
                if (EasyPermissions.hasPermissions(this, Permissions.storagePermissions())) {
                    // Have permission, do the thing!
                    ImageUtils.loadAndSaveImage(this, imagePath);
                    // Reports success as soon as loadAndSaveImage returns.
                    finishWithResult(SHARE_SAVE_LOCAL, true);
                } else {
                    // Request one permission
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 689, Permissions.storagePermissions()).build());
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to the @AfterPermissionGranted method or to
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Checks the two storage permissions by name, not the perms list. If a rationale can still be
     * shown for both, the system can ask again and nothing happens; otherwise, for request 689, a
     * dialog built with R.string.nz is shown.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // the user can still be asked again, nothing to do
        } else {
            if (requestCode == 689) {
                new AppSettingsDialog.SettingsDialogBuilder(this).setMessage(R.string.nz)
                        .setRequestCode(689)
                        .build().show();
            }
        }
    }


    /**
     * 根据不同的类型进行分享
     */
    protected void shareTo(final int shareType) {
        // The loading indicator and flag are set before the asynchronous load, and every branch
        // below ends in finishSharing, either directly, through the listener, or on an isFinishing
        // check; onResume also clears them.
        showLoading();
        sharing = true;
        // Sources are tried in order: imagePath if it is not null (even when empty), then
        // webImgUrl if it is non-empty and the network is up, then the resource id. For example, a
        // link launch with an imgUrl but no network skips to the resource check, finds -1 because
        // that launcher never sets it, and shares the link without a thumbnail.
        if (imagePath != null) {
            // In image mode a failed load stops the share with a toast, while the link branches
            // below fall back to sharing without a thumbnail.
            Glide.with(this).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    shareImageBitmap(shareType, resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    ToastUtils.showToast("分享图片失败~");
                    finishSharing();
                }
            });
        } else if (!TextUtils.isEmpty(webImgUrl) && NetworkUtils.isNetworkAvailable()) {
            // Loads a 200 by 200 thumbnail URL built by ImageUrlUtils instead of the full image.
            Glide.with(this).asBitmap().load(ImageUrlUtils.cropThumbnail(webImgUrl, 200, 200)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    shareWebContent(shareType, webUrl, title, content, null);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    shareWebContent(shareType, webUrl, title, content, resource);
                }
            });
        } else if (webImgResources!=-1){
            // Boxing the id as Integer makes Glide load it as a resource id.
            Glide.with(this).asBitmap().load(Integer.valueOf(webImgResources)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    shareWebContent(shareType, webUrl, title, content, resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable placeholder) {
                    shareWebContent(shareType, webUrl, title, content, null);
                }
            });
        } else {
            shareWebContent(shareType, webUrl, title, content, null);
        }
    }


    /**
     * share image
     */
    protected void shareImageBitmap(int shareType, Bitmap imgBitmap) {
        // The Glide callback can arrive after the sheet has been closed; this check then skips the
        // share and only clears the loading state.
        if (isFinishing()) {//页面已关闭，不再分享
            finishSharing();
            return;
        }
        // Passes null as the text, so only the bitmap is shared.
        ShareManager.shareBitmap(this, toShareMedia(shareType), null, imgBitmap, new ShareResultListener(shareType));
    }


    protected void shareWebContent(int shareType, String webUrl, String title, String content, Bitmap webImg) {
        if (isFinishing()) {//页面已关闭，不再分享
            finishSharing();
            return;
        }
        // With no link there is nothing to share: a toast is shown, and the sheet stays open.
        if (TextUtils.isEmpty(webUrl)) {
            ToastUtils.showToast("分享失败,请稍候再试~");
            finishSharing();
            return;
        }
        ShareManager.shareWebPage(this, toShareMedia(shareType), title, webUrl, content, webImg,new ShareResultListener(shareType));
    }

    /**
     * 分享结果回调监听器
     */
    private class ShareResultListener implements UMShareListener {

        /**
         * Kept so results report the platform code that was tapped, because the UMShareListener
         * callbacks only receive a SHARE_MEDIA.
         */
        private int shareType;

        ShareResultListener(int shareType) {
            this.shareType = shareType;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // On success the activity finishes with share_complete set to true.
            finishSharing();
            finishWithResult(shareType, true);
            ToastUtils.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // On error no result is set, and the sheet stays open so the user can retry or cancel.
            finishSharing();
            ToastUtils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // On cancel the activity still finishes with RESULT_OK, but with share_complete set to
            // false.
            finishSharing();
            finishWithResult(shareType, false);
        }
    }

    private SHARE_MEDIA toShareMedia(int shareType) {
        // Maps the four platform codes; any other code falls back to SHARE_MEDIA.QQ. From onClick,
        // shareTo is only reached with those four codes.
        return shareType == SHARE_QQ ? SHARE_MEDIA.QQ :
                shareType == SHARE_SINA ? SHARE_MEDIA.SINA :
                        shareType == SHARE_WEIXIN ? SHARE_MEDIA.WEIXIN :
                                shareType == SHARE_WEIXIN_CIRCLE ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.QQ;
    }


    /**
     * Can run more than once for one share, for example from onResume and then from the listener;
     * it only resets the indicator and the flag.
     */
    protected void finishSharing() {
        hideLoading();
        sharing = false;
    }

    /**
     * 分享结束
     */
    public void finishWithResult(int shareStatus, boolean result) {
        // platName stays null for a code not listed below, and that null is both logged and
        // returned.
        String platName = null;
        switch (shareStatus) {
            case SHARE_WEIXIN:
                platName = "微信朋友圈";
                break;
            case SHARE_SINA:
                platName = "新浪微博";
                break;
            case SHARE_WEIXIN_CIRCLE:
                platName = "微信好友";
                break;
            case SHARE_QQ:
                platName = "QQ好友";
                break;
            case SHARE_COPY_LINK:
                platName = "复制链接";
                break;
            case SHARE_SAVE_LOCAL:
                platName = "保存本地";
                break;
            case SHARE_COMMUNITY:
                platName = "交流圈";
                break;
        }
        if (shareId != INVALID_ID) {
            EventBuilder.create("share_plat_click").withArticleId(shareId).withPath((CharSequence) path).withSharePlat(platName).send();
        }
        Intent intent = new Intent();
        intent.putExtra("share_type", shareStatus);//分享平台编码
        intent.putExtra("share_platform_name", platName); //分享的平台名称
        intent.putExtra("share_platform_id", shareStatus); //分享的平台id //实际与上述type一样
        intent.putExtra("share_complete", result); //分享是否成功

        // Always RESULT_OK here, even when the user cancelled, so callers must read
        // "share_complete" to tell success from cancel.
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result, whatever its request code, to the ShareManager singleton.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a platform app resumes this activity, and if a share started, the
        // indicator is cleared even when no listener callback has arrived yet.
        if (sharing) {//如果触发了分享
            finishSharing();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing animation on every exit path, including finishWithResult and the
        // cancel view.
        overridePendingTransition(0, 0);
    }

    /**
     * Launches without a content id or path, so neither analytics event is sent.
     */
    public static void startShare(Activity activity, int[] shareList, String title, String content, String url, String imgUrl) {
        startShare(activity, shareList, INVALID_ID, title, content, url, imgUrl, null);
    }

    public static void startShare(Activity activity, int[] shareList, long contentId, String title, String content, String url, String imgUrl, String path) {
        startShare(activity, shareList, contentId, title, content, url, imgUrl, false, path);
    }

    /**
     * Fragment variant: the result is delivered to the fragment's onActivityResult.
     */
    public static void startShare(Fragment fragment, int[] shareList, long contentId, String title, String content, String url, String imgUrl, String path) {
        Intent shareIntent = new Intent(fragment.getActivity(), ShareActivity.class);
        shareIntent.putExtra("shareId", contentId);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("content", content);
        shareIntent.putExtra("web_url", url);
        shareIntent.putExtra("web_img_url", imgUrl);
        shareIntent.putExtra("path", path);
        shareIntent.putExtra("shareTypeList", shareList);
        fragment.startActivityForResult(shareIntent, ShareActivity.REQUEST_CODE_SHARE);
    }

    public static void startShare(Activity activity, int[] shareList, long contentId, String title, String content, String url, String imgUrl, Boolean isFavorite, String path) {
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra("shareId", contentId);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("content", content);
        shareIntent.putExtra("web_url", url);
        shareIntent.putExtra("web_img_url", imgUrl);
        shareIntent.putExtra("isFavorite", isFavorite);
        shareIntent.putExtra("path", path);
        shareIntent.putExtra("shareTypeList", shareList);
        activity.startActivityForResult(shareIntent, ShareActivity.REQUEST_CODE_SHARE);
    }

    /**
     * Image-only launch: because "img" is set, shareTo takes the bitmap branch for every platform,
     * and saveImageToGallery has a path to save.
     */
    public static void startShare(Activity activity, String img, int[] shareList) {
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra("img", img);
        shareIntent.putExtra("shareTypeList", shareList);
        activity.startActivityForResult(shareIntent, ShareActivity.REQUEST_CODE_SHARE);
    }

    /**
     * Link share that uses a bundled drawable as its thumbnail; it sets no content id, so no
     * analytics are sent.
     */
    public static void startShare(Activity activity, int[] shareList, String title, String content, String url, int iconResId) {
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra("title", title);
        shareIntent.putExtra("content", content);
        shareIntent.putExtra("web_url", url);
        shareIntent.putExtra("web_img_resources", iconResId);
        shareIntent.putExtra("shareTypeList", shareList);
        activity.startActivityForResult(shareIntent, ShareActivity.REQUEST_CODE_SHARE);
    }

    /**
     * Subclasses may return another layout, but it has to contain every id that initViews looks
     * up, because those views are used without null checks.
     */
    protected int getLayoutId() {
        return R.layout.d_;
    }

}
