/*
 * Looks up each part of a message row once, in the constructor, and exposes the parts as public
 * fields that the message adapters fill while binding.
 */
package com.evrodor.module.message.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.ixlefen.EmojiTextView;
import com.evrodor.yeemiao.R;

/**
 * Row of the personal message tabs: who replied (avatar, name, time), the reply text, the text it
 * answers, and the more-actions button.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public and not final, so adapters set text, images and click handlers on these directly.
     */
    public View contentLayout;
    public RemoteImageView avatarView;
    public TextView nameView;
    public TextView timeView;
    public EmojiTextView contentView;
    /**
     * Holds the answered text, kept apart from the reply text in contentView.
     */
    public EmojiTextView targetView;
    public View actionView;

    public MessageViewHolder(View itemView) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.message_item_content_layout);
        avatarView = (RemoteImageView) itemView.findViewById(R.id.message_item_avatar);
        nameView = (TextView) itemView.findViewById(R.id.message_item_name);
        timeView = (TextView) itemView.findViewById(R.id.message_item_time);
        contentView = (EmojiTextView) itemView.findViewById(R.id.message_item_content);
        targetView = (EmojiTextView) itemView.findViewById(R.id.message_item_target);
        actionView = itemView.findViewById(R.id.message_item_action);
    }
}
