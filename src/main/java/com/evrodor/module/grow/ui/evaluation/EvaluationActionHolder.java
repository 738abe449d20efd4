/*
 * Binds one action row of an evaluation list. The RangeKey's start value picks the title and the
 * action label, and a non-null tag decides whether the action text is shown. The owner sets the
 * three listeners through the setters. A click on the action text goes through handleAction to the
 * listener that matches the same start value, and a listener left null makes the click do nothing.
 * A start value other than 17, 0 or 4 leaves the texts as they were, and clicks on that row do
 * nothing.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class EvaluationActionHolder extends GenericHolder<RangeKey> {
    private final TextView titleView;
    private final TextView actionView;

    /**
     * These listeners may stay null; handleAction checks each one before calling it.
     */
    private OnRetryListener retryListener;
    private OnRecordListener recordListener;
    private OnSupplementListener supplementListener;

    public EvaluationActionHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.am3);
        actionView = (TextView) itemView.findViewById(R.id.alb);
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setSupplementListener(OnSupplementListener supplementListener) {
        this.supplementListener = supplementListener;
    }

    @Override
    public void bindData(int position, RangeKey rangeKey) {

        Resources resources = titleView.getContext().getResources();
        // Only start values 17, 0 and 4 are handled. Any other value skips the switch, so the
        // views keep whatever an earlier bind set on them.
        switch (rangeKey.start) {

            case 17:
                titleView.setText(resources.getString(R.string.qz));
                actionView.setText(resources.getString(R.string.px));
                bindActionIcon();
                // A null tag hides the action text with GONE, so it takes no space and cannot be
                // tapped.
                if (rangeKey.tag != null) {
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(resources.getString(R.string.px));
                } else {
                    actionView.setVisibility(View.GONE);
                }
                break;
            case 0:
                titleView.setText(resources.getString(R.string.r1));
                bindActionIcon();
                if (rangeKey.tag != null) {
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(resources.getString(R.string.px));
                } else {
                    actionView.setVisibility(View.GONE);
                }
                break;

            case 4:
                titleView.setText(resources.getString(R.string.qy));
                if (rangeKey.tag != null) {
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(resources.getString(R.string.q3));
                } else {
                    actionView.setVisibility(View.GONE);
                }
                break;

        }

        // The click listener is set again on every bind and captures the current rangeKey, so a
        // recycled holder dispatches for the item it shows now and not for an earlier one.
        actionView.setOnClickListener(v -> handleAction(rangeKey, v));

    }

    /**
     * Dispatches on rangeKey.start: 4 calls the supplement listener, 0 the record listener and 17
     * the retry listener. Any other value does nothing.
     */
    private void handleAction(RangeKey rangeKey, View v) {
            if (rangeKey.start == 4) {
                if (supplementListener != null) {
                    supplementListener.onSupplement();
                }
            } else if (rangeKey.start == 0) {
                if (recordListener != null) {
                    recordListener.onRecord();
                }
            } else if (rangeKey.start == 17) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
    }


    /**
     * Puts the icon drawable to the left of the action text. setCompoundDrawables draws nothing
     * unless the drawable has bounds, so the bounds are set to its minimum size first. The
     * dimension resource gives the gap between icon and text in pixels.
     */
    private void bindActionIcon() {
        Resources resources = actionView.getContext().getResources();
        Drawable drawable = resources.getDrawable(R.drawable.kw);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        actionView.setCompoundDrawables(drawable, null, null, null);
        actionView.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.lc));
    }
}
