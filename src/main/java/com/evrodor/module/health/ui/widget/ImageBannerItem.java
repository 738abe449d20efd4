/*
 * Popup that shows one remote image in a fixed-size frame and calls toggle when its close view is
 * tapped. The activity supplies the size resource, and the URL is handed to the image view when
 * the view is created.
 */
package com.evrodor.module.health.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.yeemiao.R;

public class ImageBannerItem extends BasePopup implements View.OnClickListener {

    private Activity activity;
    private String imageUrl;

    public ImageBannerItem(Activity activity, String url) {
        this.activity = activity;
        this.imageUrl = url;
    }

    @Override
    protected View createView(ViewGroup newViewParent) {
        View view = LayoutInflater.from(newViewParent.getContext()).inflate(R.layout.id, null);
        LinearLayout layout = view.findViewById(R.id.a1q);
        RemoteImageView imageView = view.findViewById(R.id.a1p);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Width comes from a dimension and height is 3/2 of it with integer division, e.g. 201 px
        // gives 301 px.
        if (params != null) {
            params.width = activity.getResources().getDimensionPixelOffset(R.dimen.l1);
            params.height = params.width * 3 / 2;
        }
        imageView.showUrl(imageUrl, R.drawable.q9);
        view.findViewById(R.id.ir).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ir:
                toggle();
                break;
        }
    }
}
