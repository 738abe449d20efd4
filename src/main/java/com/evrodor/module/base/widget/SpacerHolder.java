package com.evrodor.module.base.widget;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrodor.yeemiao.R;

/**
 * A row of images (ListItem.createImages), one square thumbnail per URL.
 */
public class SpacerHolder extends ItemViewHolder {

    private final LinearLayout row;
    private final int size;

    private SpacerHolder(LinearLayout row, int size) {
        super(row);
        this.row = row;
        this.size = size;
    }

    public static SpacerHolder create(ViewGroup parent) {
        int padding = parent.getResources().getDimensionPixelSize(R.dimen.w30);
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, padding / 2, padding, padding / 2);
        return new SpacerHolder(row, padding * 6);
    }

    @Override
    public void bind(ListItem item) {
        row.removeAllViews();
        if (item.images == null) {
            return;
        }
        for (String url : item.images) {
            ImageView image = new ImageView(row.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 12;
            row.addView(image, params);
            Glide.with(image).load(url).into(image);
        }
    }
}
