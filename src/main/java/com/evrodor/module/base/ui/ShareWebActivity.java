/*
 * A share screen that sits at the bottom of the window at full width and shares a web link with an
 * optional thumbnail. shareTo either reuses a cached bitmap or loads a 200 by 200 thumbnail of the
 * link's image with Glide, and every path ends in shareWebContent. The screen closes with no exit
 * animation.
 */
package com.evrodor.module.base.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.NetworkUtils;

public class ShareWebActivity extends ShareActivity {
    /**
     * Thumbnail from the first successful load, kept so that later shares on this screen reuse it
     * instead of fetching it again.
     */
    protected Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ShareActivity.readIntentData, run in super.onCreate, already puts the share=1 parameter
        // on the link before any share click.
        super.onCreate(savedInstanceState);

        // Docks the window to the bottom of the screen and stretches it to full width.
        final WindowManager.LayoutParams attributes = this.getWindow()
                .getAttributes();
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(attributes);
    }

    @Override
    protected void shareTo(final int shareType) {
        // The loading state that finishSharing clears, as ShareActivity.shareTo sets it.
        showLoading();
        sharing = true;
        // A cached bitmap is shared at once, without loading the image again.
        if (bitmap != null) {
            shareWebContent(shareType, webUrl, title, content, bitmap);
            return;
        }
        // With no image URL or no network, the link is shared without a thumbnail; a failed load
        // does the same.
        if (!TextUtils.isEmpty(webImgUrl) && NetworkUtils.isNetworkAvailable()) {
            Glide.with(this).asBitmap().load(ImageUrlUtils.cropThumbnail(webImgUrl, 200, 200)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    shareWebContent(shareType, webUrl, title, content, null);
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Cached before sharing, so a second share needs no new load.
                    bitmap = resource;
                    shareWebContent(shareType, webUrl, title, content, bitmap);
                }
            });
        } else {
            shareWebContent(shareType, webUrl, title, content, null);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 drops the exit animation, so the screen closes without a transition.
        overridePendingTransition(0, 0);
    }
}
