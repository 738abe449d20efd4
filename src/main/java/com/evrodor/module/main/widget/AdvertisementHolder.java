/*
 * Shows one advertisement image as a popup and reports what the user does with it. createView
 * builds the view, sizes the image and records a show. onClick then handles two taps: a tap on the
 * image records a click, sends analytics events and opens the ad's content link, and a tap on the
 * ir view sends close events. Both tap paths end by calling toggle(). The same string lp is passed
 * to the show record, the click record and the link path.
 */
package com.evrodor.module.main.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.yeemiao.R;

public class AdvertisementHolder extends BasePopup implements View.OnClickListener {

    private final Drawable drawable;
    private final DBAdvertisement advertisement;
    private final Activity activity;

    public AdvertisementHolder(Activity activity, DBAdvertisement advertisement, Drawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
        this.advertisement = advertisement;
    }

    @Override
    protected View createView(ViewGroup parent) {
        // Inflated with no root, so the layout's root gets no params here, while the image keeps
        // the params its own parent in the layout gave it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.iv, null);
        ImageView image = (ImageView) view.findViewById(R.id.at);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        // Width comes from dimen l1 and height is 1.5 times it, multiplied before dividing so an
        // odd width loses at most one pixel: 601 px gives 901. An image with no params keeps its
        // layout size.
        if (params != null) {
            params.width = activity.getResources().getDimensionPixelOffset(R.dimen.l1);
            params.height = params.width * 3 / 2;
        }
        image.setImageDrawable(drawable);
        image.setOnClickListener(this);
        view.findViewById(R.id.ir).setOnClickListener(this);
        // A show is recorded each time createView runs, so a rebuilt view counts again.
        AdvertisementManager.getInstance().recordShow(advertisement, YeemiaoApp.getInstance().getString(R.string.lp));
        return view;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the ImageView found as at and the ir view were given this listener; taps on any
        // other view do nothing here.
        if (vId == R.id.at) {
            AdvertisementManager.getInstance().recordClick(advertisement, YeemiaoApp.getInstance().getString(R.string.lp));

            AnalyticsTracker.onEvent("e0401");
            EventBuilder.create("index_ad_click")
                    .withAdId(advertisement.getId())
                    .withId((Object) advertisement.getId())
                    .withType(advertisement.getType())
                    .send();

            // The click is recorded and reported before the link opens; toggle() runs last on both
            // paths.
            WebNavigator.open(activity, advertisement.getContentLink(), UrlBuilder.createWithPath(YeemiaoApp.getInstance().getString(R.string.lp)), false);
            toggle();

        } else if (vId == R.id.ir) {
            AnalyticsTracker.onEvent("e0402");
            EventBuilder.create("index_ad_close")
                    .withAdId(advertisement.getId())
                    .withId((Object) advertisement.getId())
                    .withType(advertisement.getType())
                    .send();
            toggle();
        }
    }
}
