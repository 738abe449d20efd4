/*
 * Fills a vertical container with one NutritionConditionView per BehaviorAndFeedItem, taken from
 * the GrowEvaluationDetails in the RangeKey's tag. Each row gets a fixed height from a dimension
 * resource, and every second row is shaded.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.BehaviorAndFeedItem;
import com.evrodor.module.base.model.vo.GrowEvaluationDetails;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.grow.widget.NutritionConditionView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class EvaluationBehaviorHolder extends GenericHolder<RangeKey> {
    private final LinearLayout container;

    public EvaluationBehaviorHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.xr);
    }

    @Override
    public void bindData(int position, RangeKey rangeKey) {
        Context context = container.getContext();
        // The tag must be a non-null GrowEvaluationDetails, or the cast or the field access
        // throws.
        GrowEvaluationDetails details = (GrowEvaluationDetails) rangeKey.tag;
        List<BehaviorAndFeedItem> items = details.dataList;
        // Old rows are removed first so a recycled holder drops the rows of the item it showed
        // before. A null list leaves the container empty.
        container.removeAllViews();
        if (items!= null) {
            for (int i = 0; i < items.size(); i++) {
                BehaviorAndFeedItem item = items.get(i);
                NutritionConditionView view = new NutritionConditionView(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.fe)));
                view.setCondition(item.title, item.state);
                // Odd indexes (1, 3, 5 and so on) get the background color, so the rows alternate.
                // The rows are new views each time, so even rows keep the default background.
                if (i%2 != 0) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.cd));
                }
                container.addView(view);
            }
        }
    }
}
