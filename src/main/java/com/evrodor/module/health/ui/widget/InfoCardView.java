/*
 * A card view that inflates its own layout in the constructor and offers chained setters for a
 * cover image, title, subtitle, tag label and an optional action label.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

public class InfoCardView extends LinearLayout {

    private RemoteImageView coverImage;
    private TextView titleText, subtitleText, tagText, actionText;

    public InfoCardView(Context context) {
        this(context, null);
    }

    public InfoCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * All three constructors end here, so the child views exist before any setter is called.
     */
    private void initViews() {
        inflate(getContext(), R.layout.pd, this);

        coverImage = ((RemoteImageView) findViewById(R.id.wf));
        titleText = ((TextView) findViewById(R.id.k4));
        subtitleText = ((TextView) findViewById(R.id.jv));
        tagText = ((TextView) findViewById(R.id.a4z));
        actionText = ((TextView) findViewById(R.id.po));

    }

    public InfoCardView setCoverImage(String url) {
        coverImage.showUrl(url, R.drawable.kf);
        return this;
    }

    public InfoCardView setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public InfoCardView setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
        return this;
    }

    /**
     * Sets the tag label's text. A String argument is more specific than Object, so calls with a
     * String reach this method and not View's setTag.
     */
    public InfoCardView setTag(String tag) {
        tagText.setText(tag);
        return this;
    }

    /**
     * Leaves the label's text in place; a later setAction shows it again with new text.
     */
    public InfoCardView hideAction() {
        if (actionText.getVisibility() == VISIBLE) {
            actionText.setVisibility(GONE);
        }
        return this;
    }

    /**
     * Makes the action label visible again if hideAction had hidden it, then sets its text.
     */
    public InfoCardView setAction(String action) {
        if (GONE == actionText.getVisibility()) {
            actionText.setVisibility(VISIBLE);
        }
        actionText.setText(action);
        return this;
    }
}
