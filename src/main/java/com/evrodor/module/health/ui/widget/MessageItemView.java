/*
 * A message row that inflates its own layout and has setters for a title, a read-status label, a
 * remote image and an optional tinted icon.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

public class MessageItemView extends LinearLayout {

    private TextView titleText, readStatusText;
    private RemoteImageView image;
    private ImageView icon;

    public MessageItemView(Context context) {
        this(context, null);
    }

    public MessageItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.ia, this);

        titleText = ((TextView) findViewById(R.id.am3));
        readStatusText = ((TextView) findViewById(R.id.akx));

        image = ((RemoteImageView) findViewById(R.id.uw));
        icon = ((ImageView) findViewById(R.id.v2));
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setReadStatus(CharSequence status) {
        readStatusText.setText(status);
    }

    public void setImage(String url) {
        image.setImageUri(url);
    }

    /**
     * The color filter is applied again on every call, so each resource shown is tinted the same
     * way.
     */
    public void showIcon(@DrawableRes int resId) {
        icon.setColorFilter(0xAA999999);
        icon.setImageResource(resId);
        icon.setVisibility(VISIBLE);
    }

    /**
     * Only hides the icon; the last image and filter stay set until showIcon is called again.
     */
    public void hideIcon() {
        icon.setVisibility(GONE);
    }
}
