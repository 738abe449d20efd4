/*
 * Shows Child entries with an avatar, name, age text and gender colors, and tags each row view
 * with its Child so one shared click listener can tell which child was tapped. The age comes
 * either from GrowthCalculator with a corrected-age suffix or straight from the child, chosen by a
 * flag that starts true.
 */
package com.evrodor.module.assessment.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.TriangleTextView;
import com.evrodor.common.widget.list.SimpleListAdapter;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.grow.timer.GrowthCalculator;
import com.evrodor.yeemiao.R;

public class ChildAdapter extends SimpleListAdapter {

    private View.OnClickListener itemClickListener;
    /**
     * Read at bind time, so a change shows only on rows bound after it, and visible rows need a
     * refresh.
     */
    private boolean showCorrectedAge = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChildHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindChild((ChildViewHolder) viewHolder, position);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShowCorrectedAge(boolean showCorrectedAge) {
        this.showCorrectedAge = showCorrectedAge;
    }

    public ChildViewHolder createChildHolder(ViewGroup parent, int viewType) {
        ChildViewHolder childViewHolder = new ChildViewHolder(inflate(R.layout.jl, parent));
        // The listener is copied onto each view as it is created, so call setItemClickListener
        // before holders exist or older rows keep the previous listener.
        childViewHolder.itemView.setOnClickListener(itemClickListener);
        return childViewHolder;
    }

    public void bindChild(ChildViewHolder viewHolder, int position) {
        // Items must be Child objects, since the raw adapter is cast here.
        Child item = (Child) getItem(position);
        viewHolder.avatar.loadUrl(item.getHeadUrl(), R.drawable.i2);
        viewHolder.nameText.setText(item.getName());

        if (showCorrectedAge) {
            viewHolder.ageText.setText(GrowthCalculator.getInstance().getAgeText(item, "(矫正月龄)"));
        } else {
            viewHolder.ageText.setText(item.getAge());
        }

        // The listener receives the clicked view and can read this Child from its tag.
        viewHolder.itemView.setTag(item);

        // Gender 1 gets green styling; every other value falls to orange.
        if (item.getGender() == 1) {
            viewHolder.genderTriangle.setTriangleColor(0xFF7BD557);
            viewHolder.genderIcon.setImageResource(R.drawable.lj);
        } else {
            viewHolder.genderTriangle.setTriangleColor(0xFFFFAB42);
            viewHolder.genderIcon.setImageResource(R.drawable.mi);
        }
    }


    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        private RemoteImageView avatar;
        private TextView nameText;
        private TextView ageText;
        private TriangleTextView genderTriangle;
        private ImageView genderIcon;

        ChildViewHolder(View itemView) {
            super(itemView);
            avatar = (RemoteImageView) itemView.findViewById(R.id.r1);
            nameText = (TextView) itemView.findViewById(R.id.a0s);
            ageText = (TextView) itemView.findViewById(R.id.b0);
            genderTriangle = (TriangleTextView) itemView.findViewById(R.id.k7);
            genderIcon = (ImageView) itemView.findViewById(R.id.py);
        }

    }
}
