/*
 * Looks up the views of one growth-moment row once, when the holder is created. It also gives the
 * content text a styled ellipsis marker, "...查看全部", which contentText uses as its ellipsis.
 */
package com.evrodor.module.grow.ui.fragment;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.yeemiao.R;

public class GrowMomentViewHolder extends RecyclerView.ViewHolder {
    public RemoteImageView avatar;
    public TextView titleText;
    public ContentTextView contentText;
    public GridImageView imageGrid;
    public TextView ageText;
    public TextView timeText;
    public TextView likeCountText;
    public TextView commentCountText;
    public View container;

    public GrowMomentViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.fe);
        avatar = view.findViewById(R.id.fd);
        titleText = view.findViewById(R.id.ff);
        contentText = view.findViewById(R.id.a5n);
        imageGrid = view.findViewById(R.id.sq);
        ageText = view.findViewById(R.id.a5l);
        SpannableStringBuilder span = SpannableStringBuilder.valueOf("...查看全部");
        // Range 3 to 7 covers only the four characters "查看全部". The three leading dots keep the
        // default color and size, while the characters after them get the accent color and a fixed
        // pixel size.
        span.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.e7)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(view.getResources().getDimensionPixelSize(R.dimen.j8)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setEllipsisChar(span);
        timeText = view.findViewById(R.id.aci);
        likeCountText = view.findViewById(R.id.m2);
        commentCountText = view.findViewById(R.id.l7);
    }
}
