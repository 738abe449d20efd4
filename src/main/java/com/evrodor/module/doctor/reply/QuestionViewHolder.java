/*
 * Caches the views of one question row in the doctor question list, so binding code can set the
 * avatar, badge, name, title, content, image grid, time, praise, count, status, tag, section,
 * reply views and more-text without repeated lookups. Every view is looked up once, in the
 * constructor, from the item view, and the fields are public for direct access.
 */
package com.evrodor.module.doctor.reply;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.module.base.widget.ReplyTextView;
import com.evrodor.module.find.ui.PraiseView;
import com.evrodor.yeemiao.R;

public class QuestionViewHolder extends RecyclerView.ViewHolder {
    public RemoteImageView avatar;

    public ImageView badge;
    public TextView nameText;
    public ContentTextView titleText;
    public ContentTextView contentText;
    public GridImageView imageGrid;
    public TextView timeText;
    public PraiseView praiseView;
    public TextView countText;
    public TextView statusText;
    public TextView tagText;
    public TextView sectionText;
    public LinearLayout replyLayout;
    /**
     * The row has two separate reply text views, each of which can be formatted on its own.
     */
    public ReplyTextView replyView;
    public ReplyTextView feedReplyView;
    public TextView moreText;

    /**
     * findViewById returns null for an id the row layout lacks, so the matching field would stay
     * null and binding code would have to cope with that.
     */
    public QuestionViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.a5q);

        badge = itemView.findViewById(R.id.sm);
        nameText = itemView.findViewById(R.id.a5r);
        titleText = itemView.findViewById(R.id.a5p);
        contentText = itemView.findViewById(R.id.a5n);
        imageGrid = itemView.findViewById(R.id.sq);
        timeText = itemView.findViewById(R.id.a5o);
        praiseView = itemView.findViewById(R.id.a4r);
        countText = itemView.findViewById(R.id.j_);
        statusText = itemView.findViewById(R.id.a5l);
        tagText = itemView.findViewById(R.id.s6);
        sectionText = itemView.findViewById(R.id.abz);
        replyLayout = itemView.findViewById(R.id.a9i);
        replyView = itemView.findViewById(R.id.al8);
        feedReplyView = itemView.findViewById(R.id.al9);
        moreText = itemView.findViewById(R.id.al_);
    }
}
