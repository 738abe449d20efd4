/*
 * Holds the child views of one feed row. Each view is looked up once by id when the holder is
 * built, so an adapter can fill the fields without searching again, and the badge is also given
 * its primary style here.
 */
package com.evrodor.module.base.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.camera.RoundRectTextStyler;
import com.evrodor.module.find.ui.PraiseView;
import com.evrodor.yeemiao.R;

public class FeedViewHolder extends RecyclerView.ViewHolder {

    public RemoteImageView photoView;

    public ImageView iconView;

    public TextView titleView;

    public ContentTextView contentView;

    public ContentTextView summaryView;

    public GridImageView imagesView;

    public TextView timeView;

    public PraiseView praiseView;

    public TextView commentCountView;

    public TextView sourceView;

    public TextView tagView;

    public TextView dateView;

    public TextView statusView;

    public RoundRectTextView badgeView;

    public FeedViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id that is not in the row layout, so any field can be
        // null when a layout omits that view.
        photoView = itemView.findViewById(R.id.a5q);
        iconView = itemView.findViewById(R.id.sm);
        titleView = itemView.findViewById(R.id.a5r);
        contentView = itemView.findViewById(R.id.a5p);
        summaryView = itemView.findViewById(R.id.a5n);
        imagesView = itemView.findViewById(R.id.sq);
        timeView = itemView.findViewById(R.id.a5o);
        praiseView = itemView.findViewById(R.id.a4r);
        commentCountView = itemView.findViewById(R.id.j_);
        sourceView = itemView.findViewById(R.id.a5l);
        tagView = itemView.findViewById(R.id.s6);
        dateView = itemView.findViewById(R.id.abz);
        statusView = itemView.findViewById(R.id.al_);
        badgeView = itemView.findViewById(R.id.pf);
        // Styled only once here, so a recycled row keeps this style unless an adapter changes it.
        RoundRectTextStyler.applyPrimaryStyle(badgeView);
    }

}
