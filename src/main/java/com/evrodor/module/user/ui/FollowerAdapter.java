/*
 * RecyclerView adapter for a list of followers. createHolder inflates the row and attaches a click
 * listener, and bindFollower fills the row and stores the follower's userId as the item view's
 * tag. The click listener reads that tag, so a row must be bound before it can open a home page.
 */
package com.evrodor.module.user.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.module.base.model.vo.UserFollower;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.yeemiao.R;

import java.util.Locale;

public class FollowerAdapter extends SimpleListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFollower((FollowerViewHolder) holder, position);
    }

    public FollowerViewHolder createHolder(ViewGroup parent, int viewType) {
        FollowerViewHolder holder = new FollowerViewHolder(inflate(R.layout.ky, parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast expects the userId that bindFollower stored as the tag; an unbound row
                // has no tag here.
                Long userId = (Long) v.getTag();
                MoreRouter.openMyHomePage(v.getContext(), userId, false);
            }
        });
        return holder;
    }

    public void bindFollower(FollowerViewHolder holder, int position) {
        // Every item in this adapter is assumed to be a UserFollower; any other type fails this
        // cast.
        UserFollower follower = (UserFollower) getItem(position);
        holder.avatarImage.loadUrl(follower.userAvatar, R.drawable.s7);
        holder.nameText.setText(follower.userName);
        holder.descriptionText.setText(follower.userDescription);
        // Follow and fan counts are formatted by NumberFormatUtils.formatWan after the label.
        holder.followText.setText(String.format(Locale.CHINESE, "关注:  %s", NumberFormatUtils.formatWan(follower.followNum)));
        holder.fansText.setText(String.format(Locale.CHINESE, "粉丝:  %s", NumberFormatUtils.formatWan(follower.fansNum)));
        holder.itemView.setTag(follower.userId);
    }

    /**
     * Finds the five child views once, when the holder is built, so binding does no lookups.
     */
    public static class FollowerViewHolder extends RecyclerView.ViewHolder {
        private RemoteImageView avatarImage;

        private TextView nameText;

        private TextView descriptionText;

        private TextView followText;

        private TextView fansText;

        FollowerViewHolder(View view) {
            super(view);
            avatarImage = view.findViewById(com.umeng.R.id.icon);
            nameText = view.findViewById(R.id.a0s);
            descriptionText = view.findViewById(com.umeng.R.id.info);
            followText = view.findViewById(R.id.a4o);
            fansText = view.findViewById(R.id.oe);
        }
    }
}
