/*
 * Extends RemoteImageView so that, after the superclass applies its attributes, the view reads its
 * own styled values, each falling back to a dimension resource. It then pads all four sides
 * equally and hands BubbleDrawable.apply a white colour together with the corner, shadow and
 * offset values.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.evrodor.yeemiao.R;

/**
 * 头像控件，可以带阴影边框.
 */
public class AvatarView extends RemoteImageView {

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context) {
        super(context);
    }

    @Override
    protected void applyAttributes(AttributeSet attrs) {
        super.applyAttributes(attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AvatarView);

        int shadowColor = a.getColor(1, 0x10000000);
        int cornerRadius = a.getDimensionPixelSize(4, getResources().getDimensionPixelSize(R.dimen.f7));
        int shadowRadius = a.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.bw));
        int shadowDx = a.getDimensionPixelSize(3, getResources().getDimensionPixelSize(R.dimen.bw));
        int paddingSize = a.getDimensionPixelSize(0, getResources().getDimensionPixelSize(R.dimen.f7));

        a.recycle();

        // The inset is the padding plus the corner radius, e.g. padding 8 px and corner radius 8
        // px give 16 px on each side.
        int paddingWithShadow = paddingSize + cornerRadius;
        setPadding(paddingWithShadow, paddingWithShadow, paddingWithShadow, paddingWithShadow);
        BubbleDrawable.apply(this, Color.WHITE, cornerRadius, shadowRadius, shadowColor, shadowDx, 0);
    }
}
