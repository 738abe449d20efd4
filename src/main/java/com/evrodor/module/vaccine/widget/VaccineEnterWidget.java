/*
 * A clickable card showing a title and a subtitle that opens a link and reports analytics events.
 * bindData fills both texts and stores the link URL and the stat path. A click opens the URL
 * through WebNavigator when it is non-empty. Attaching to a window sends "vacc_card_s"; a click
 * sends "vacc_card_c". Both events use the current title text as the id and the stored path as the
 * path item.
 */
package com.evrodor.module.vaccine.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.utils.aspect.TrackClick;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.yeemiao.R;

public class VaccineEnterWidget extends LinearLayout implements View.OnClickListener {

    private TextView titleView;

    private TextView subtitleView;

    private String linkUrl;

    private UrlBuilder statInfo;

    public VaccineEnterWidget(Context context) {
        super(context);
        initView();
    }

    public VaccineEnterWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VaccineEnterWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        inflate(getContext(), R.layout.vm, this);
        titleView = findViewById(R.id.aor);
        subtitleView = findViewById(R.id.aol);
        // The whole card is the click target, not just the text views.
        setOnClickListener(this);
    }


    /**
     * The type argument is accepted but not stored or read here.
     */
    public void bindData(String name, int type, String info, String url, UrlBuilder stat) {
        titleView.setText(name);
        subtitleView.setText(info);
        linkUrl = url;
        statInfo = stat;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(linkUrl)) {
            WebNavigator.openLink(getContext(), linkUrl, statInfo, false);
        }
        // Sent on every click, even when there is no URL to open.
        EventBuilder.create("vacc_card_c").withId(titleView.getText().toString()).withPathItem(statInfo).send();
    }

    @Override
    @TrackClick(interval = 1000)
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If bindData has not run before attach, this event carries the layout's default title
        // text and a null path item.
        EventBuilder.create("vacc_card_s").withId(titleView.getText().toString()).withPathItem(statInfo).send();
    }
}
