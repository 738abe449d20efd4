/*
 * Shares a web page described by intent extras, shown as a full-width window pinned to the bottom
 * of the screen. onCreate reads the title, text, link and image address. A button click reaches
 * startShare, which downloads the page image when it can and then calls doShare from
 * ShareActivity. Without an image address, a network connection or a successful download, the
 * share goes ahead with the app icon.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrodor.yeemiao.util.NetworkUtil;
import com.evrodor.yeemiao.widget.LoadingDialog;

/**
 * 分享到微信、微博、QQ3个平台的共享
 */
public class ShareWebActivity extends ShareActivity {

    /**
     * Filled from intent extras in initShareInfo; any missing extra stays null.
     */
    protected String mShareContent;
    protected String mShareTitle;
    protected String mShareUrl;
    protected String mShareImageUrl;
    /**
     * Downloaded share image, kept so a later button press skips the download.
     */
    protected Bitmap mBitmap;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the layout and SDK service already exist when the extras
        // are read.
        initShareInfo();

        // Docks the window at the bottom and stretches it to the screen width.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    protected void initShareInfo() {
        // 先初始化一些公共的参数
        final Intent intent = getIntent();

        mShareTitle = intent.getStringExtra(SHARE_TITLE);
        mShareContent = intent.getStringExtra(SHARE_CONTENT);
        mShareUrl = intent.getStringExtra(SHARE_URL);
        mShareImageUrl = intent.getStringExtra(SHARE_IMAGE_URL);
    }

    @Override
    protected void startShare(final SharePlatform platform) {
        // A cached image is reused at once, so picking a second platform after an earlier download
        // needs no further wait.
        if (mBitmap != null) {
            doShare(platform, mShareUrl, mShareTitle, mShareContent, mBitmap);
            return;
        }

        // The download is tried only when an address is set and the network is up; otherwise the
        // share runs at once with the app icon.
        if (!TextUtils.isEmpty(mShareImageUrl) && NetworkUtil.isNetworkAvailable()) {
            // 下载图片
            final LoadingDialog loadingDialog = new LoadingDialog(ShareWebActivity.this);
            loadingDialog.show();
            ImageLoader.getInstance().loadImage(mShareImageUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(final String imageUri, final View view) {

                }

                @Override
                public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
                    // On failure the share still goes ahead, using the app icon, unless the
                    // activity is finishing.
                    if (!isFinishing()) {
                        loadingDialog.dismiss();
                        doShare(platform, mShareUrl, mShareTitle, mShareContent);
                    }
                }

                @Override
                public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                    // Cached even when the activity is finishing, though the share itself is then
                    // skipped.
                    mBitmap = loadedImage;
                    if (!isFinishing()) {
                        loadingDialog.dismiss();
                        doShare(platform, mShareUrl, mShareTitle, mShareContent, mBitmap);
                    }
                }

                // A cancelled load is treated like a failed one: the share proceeds with the app
                // icon.
                @Override
                public void onLoadingCancelled(final String imageUri, final View view) {
                    if (!isFinishing()) {
                        loadingDialog.dismiss();
                        doShare(platform, mShareUrl, mShareTitle, mShareContent);
                    }
                }
            });
        } else {
            doShare(platform, mShareUrl, mShareTitle, mShareContent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations removes the exit transition, so the bottom panel disappears at
        // once.
        overridePendingTransition(0, 0);
    }

}
