/*
 * Row holder that rebuilds a list of progress views, one per behaviour item in the
 * GrowEvaluationDetails tag, each set to that item's title and level.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.BehaviorAndFeedItem;
import com.evrodor.module.base.model.vo.GrowEvaluationDetails;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.grow.widget.BehavioralProgressView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class BehaviorHolder extends GenericHolder<RangeKey> {

    private final LinearLayout container;

    public BehaviorHolder(View itemView) {
        super(itemView);
        this.container = itemView.findViewById(R.id.xr);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        Context context = container.getContext();
        // Clearing first is required because holders are rebound; without it, rows from an earlier
        // binding would pile up.
        container.removeAllViews();
        // The tag must be a non-null GrowEvaluationDetails: another type throws
        // ClassCastException, and null throws when dataList is read. A null list leaves the
        // container empty.
        GrowEvaluationDetails data = (GrowEvaluationDetails) item.tag;
        List<BehaviorAndFeedItem> dataList = data.dataList;
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BehaviorAndFeedItem behaviorAndFeedItem = dataList.get(i);
                BehavioralProgressView behavioralProgressView = new BehavioralProgressView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each row gets full width and a bottom margin from a dimension resource,
                // truncated from float pixels to int.
                params.bottomMargin = (int) context.getResources().getDimension(R.dimen.en);
                behavioralProgressView.setLayoutParams(params);
                behavioralProgressView.setStatus(behaviorAndFeedItem.title, behaviorAndFeedItem.level);
                container.addView(behavioralProgressView);
            }
        }

    }
}
