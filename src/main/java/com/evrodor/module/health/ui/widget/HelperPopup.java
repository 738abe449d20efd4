/*
 * Builds the popup content as one image view loaded from the given url, fitted to the width with a
 * height that follows the picture. Tapping the image closes the popup.
 */
package com.evrodor.module.health.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.popup.BasePopup;

/**
 * Popup showing the picture of a festival node of the expert advice card; a tap anywhere closes
 * it.
 */
public class HelperPopup extends BasePopup implements View.OnClickListener {

    private final Activity activity;
    private final String url;

    public HelperPopup(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected View createView(ViewGroup container) {
        RemoteImageView imageView = new RemoteImageView(activity);
        // adjustViewBounds lets the wrap_content height follow the image's aspect ratio at full
        // width.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.showUrl(url, 0);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // toggle closes the popup here, since the popup is open whenever its image can be tapped.
        toggle();
    }
}
