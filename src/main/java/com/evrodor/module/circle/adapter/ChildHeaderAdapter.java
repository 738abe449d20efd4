/*
 * Builds the topic list header for the account's current child, on top of the shared forum topic
 * list behaviour. When the user has a current child, bindHeader shows its avatar, name and age and
 * makes the icon not clickable. Without one it shows a prompt to add a child and opens the
 * add-child route when the icon is tapped.
 */
package com.evrodor.module.circle.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.circle.viewholder.TopicIconViewHolder;
import com.evrodor.yeemiao.R;

/**
 * 当前宝宝页头
 *
 */
public class ChildHeaderAdapter extends ForumTopicAdapter {
    public ChildHeaderAdapter(Activity activity, DBSubjectCategory category, String source, PagerVisibilityOwner visibleOwner, PtrCheckHandler refreshChecker) {
        super(activity, category, source, visibleOwner, refreshChecker);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new TopicIconViewHolder(inflate(R.layout.ng, parent));
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder vh, Object object) {
        TopicIconViewHolder holder = (TopicIconViewHolder) vh;
        // The child is read from AccountManager on every bind, so a rebind shows any change of
        // current child.
        Child child = AccountManager.getInstance().getUser().getCurrentChild();
        if (child != null) {
            holder.iconView.loadUrl(child.getHeadUrl(), R.drawable.s7);
            holder.nameView.setText(child.getName());
            holder.descView.setText(child.getAge());
            // Turning clickability off stops a click listener left over from an earlier no-child
            // bind from firing, since that listener is not removed here.
            holder.iconView.setClickable(false);
        } else {
            // No current child: a prompt to add one is shown, and the description says posts for
            // children aged 0 to 3 months are listed below.
            holder.iconView.setImageResource(R.drawable.ku);
            holder.nameView.setText("添加宝宝获得更好体验");
            holder.descView.setText("以下展现0-3个月儿童帖子");
            holder.iconView.setClickable(true);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route is opened from the adapter's activity, not from the clicked view's
                    // context.
                    ChildRouter.openAdd(activity);
                }
            });
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }
}
