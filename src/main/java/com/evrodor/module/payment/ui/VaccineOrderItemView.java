/*
 * A reusable row view for a vaccine order item: it inflates its own layout into itself on
 * construction and exposes setters for the image, name, description and price. The text setters
 * skip null, so a null argument keeps the text shown before.
 */
package com.evrodor.module.payment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.R;

public class VaccineOrderItemView extends LinearLayout {

    private RemoteImageView imageView;
    private TextView nameView;
    private TextView descView;
    private TextView priceView;

    public VaccineOrderItemView(Context context) {
        this(context, null);
    }

    public VaccineOrderItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VaccineOrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so the child views are always bound before any setter can
        // run.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.os, this);
        imageView = findViewById(R.id.qa);
        nameView = findViewById(R.id.qb);
        descView = findViewById(R.id.q_);
        priceView = findViewById(R.id.qc);
    }

    public void loadImage(String url, @DrawableRes int placeholder) {
        imageView.loadUrl(url, placeholder);
    }

    public void setImage(String url) {
        // Passes -1 where loadImage takes a placeholder drawable resource.
        imageView.loadUrl(url, -1);
    }

    public void setName(CharSequence name) {
        if (name != null) {
            nameView.setText(name);
        }
    }

    public void setDesc(CharSequence desc) {
        if (desc != null) {
            descView.setText(desc);
        }
    }

    public void setPrice(CharSequence price) {
        if (price != null) {
            priceView.setText(price);
        }
    }
}
