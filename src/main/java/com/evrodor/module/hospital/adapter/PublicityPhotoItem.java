/*
 * Shows one hospital publicity photo with an optional title, and on a tap opens a preview of every
 * photo in the list given at construction, starting at the tapped one. bind records the current
 * photo, which both the tap handler and onShow depend on, so before the first bind both skip their
 * own work. Taps and showings are reported to Analytics with the hospital id and the photo URL.
 */
package com.evrodor.module.hospital.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.glide.RoundedCornerTransform;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.vo.HospitalPublicityPhoto;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class PublicityPhotoItem extends BaseItemView<HospitalPublicityPhoto> implements View.OnClickListener {

    private RemoteImageView pictureView;
    private TextView titleView;
    private List<HospitalPublicityPhoto> photoList;
    private HospitalPublicityPhoto currentPhoto;

    /**
     * Rounded-corner transform built once with radius dimen i8 and reused for every image load.
     */
    private RoundedCornerTransform imageOptions;

    private long hospitalId;

    public PublicityPhotoItem(Context context, PagerVisibilityOwner visibilityOwner, List<HospitalPublicityPhoto> photoList, long hospitalId) {
        super(context, visibilityOwner);
        this.photoList = photoList;
        imageOptions = new RoundedCornerTransform(getContext().getResources().getDimensionPixelOffset(R.dimen.i8), 0);
        this.hospitalId = hospitalId;
    }

    @Override
    public void init() {
        super.init();
        pictureView = (RemoteImageView) findViewById(R.id.a5j);
        titleView = (TextView) findViewById(R.id.a5k);
        // The whole item is the tap target, handled by onClick below.
        setOnClickListener(this);
    }

    @Override
    public void bind(int position, HospitalPublicityPhoto data) {
        super.bind(position, data);

        pictureView.loadUrlWithTransforms(data.pictureUrl, -1, imageOptions);
        // A null or empty title hides the title view, so a reused item shows no old title.
        if(TextUtils.isEmpty(data.pictureTitle)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(data.pictureTitle);
        }

        currentPhoto = data;
    }

    @Override
    public void onClick(View v) {
        if (photoList != null && currentPhoto != null) {
            // The preview receives every URL in list order; e.g. tapping the third of five photos
            // opens it at index 2, and a photo not found in the list gives indexOf -1.
            ArrayList<String> urlList = new ArrayList<>();
            for (HospitalPublicityPhoto publicityPhoto : photoList) {
                urlList.add(publicityPhoto.pictureUrl);
            }
            int index = photoList.indexOf(currentPhoto);
            // getContext() must be an Activity, or the cast throws ClassCastException.
            PhotoPreviewActivity.startPreview((Activity) getContext(), urlList, null, index, false, -1);

            if (currentPhoto != null) {
                Analytics.trackEventWithTwoValues("detail_noticepic_c", hospitalId, currentPhoto.pictureUrl);
            }
        }
    }

    @Override
    protected void onShow() {
        // The show event fires only after a photo has been bound.
        super.onShow();
        if (currentPhoto != null) {
            Analytics.trackEventWithTwoValues("detail_noticepic_s", hospitalId, currentPhoto.pictureUrl);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.mh;
    }

}
