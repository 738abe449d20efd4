/*
 * Row holder with one clickable text whose clicks go to an OnMoreClickListener. The click handler
 * is wired once in the constructor and reads the listener at click time, so the listener can be
 * set or replaced later. While the listener is null, a click does nothing.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class EvaluationMoreHolder extends GenericHolder<RangeKey> {

    private OnMoreClickListener moreListener;

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public EvaluationMoreHolder(View itemView) {
        super(itemView);
        TextView view = (TextView) itemView.findViewById(R.id.ale);
        view.setOnClickListener(this::onMoreClicked);
    }

    private void onMoreClicked(View view) {
        if (moreListener != null) {
            moreListener.openMore();
        }
    }
}
