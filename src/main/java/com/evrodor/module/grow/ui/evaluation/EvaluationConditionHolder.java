/*
 * Shows two lists from a GrowEvaluationDetails carried in the RangeKey's tag: the good list and
 * the shortage list, each with its own title view and container. For each list, the title is set
 * and the container is rebuilt with one dash-prefixed text row per entry. When the entries are
 * null or empty, the container gets a single placeholder row from a string resource instead. All
 * rows come from createItemView, so both lists share margins, color and text size.
 */
package com.evrodor.module.grow.ui.evaluation;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.GrowEvaluationDetails;
import com.evrodor.module.base.model.vo.SleepConditionItem;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class EvaluationConditionHolder extends GenericHolder<RangeKey> {

    private final TextView goodTitle;
    private final TextView shortageTitle;
    private final LinearLayout goodContainer;
    private final LinearLayout shortageContainer;

    public EvaluationConditionHolder(View itemView) {
        super(itemView);
        goodTitle = (TextView) itemView.findViewById(R.id.alk);
        shortageTitle = (TextView) itemView.findViewById(R.id.alj);
        goodContainer = (LinearLayout) itemView.findViewById(R.id.xy);
        shortageContainer = (LinearLayout) itemView.findViewById(R.id.xx);
    }

    @Override
    public void bindData(int position, RangeKey rangeKey) {

        Context context = goodContainer.getContext();
        Resources resources = context.getResources();
        // The tag must be a non-null GrowEvaluationDetails, or the cast or the field access
        // throws.
        GrowEvaluationDetails details = (GrowEvaluationDetails) rangeKey.tag;
        SleepConditionItem goodList = details.goodList;
        // A null goodList leaves this section's title and rows untouched.
        if (goodList != null) {
            goodTitle.setText(goodList.title);
            // Clearing before adding stops rows from piling up when a recycled holder is bound
            // again.
            goodContainer.removeAllViews();
            if (goodList.dataList!=null && goodList.dataList.size() > 0) {
                for (int i = 0; i < goodList.dataList.size(); i++) {
                    String data = goodList.dataList.get(i);
                    TextView itemView = createItemView(context);
                    // Each entry becomes one row; for example, entries a and b give the rows "- a"
                    // and "- b".
                    itemView.setText("- " + data);
                    goodContainer.addView(itemView);
                }
            } else {
                TextView itemView = createItemView(context);
                itemView.setText(resources.getString(R.string.qs));
                goodContainer.addView(itemView);
            }
        }

        // The same steps as the good list, using the shortage views and their own placeholder
        // string.
        SleepConditionItem shortageList = details.shortageList;
        if (shortageList != null) {
            shortageTitle.setText(shortageList.title);
            shortageContainer.removeAllViews();
            if (shortageList.dataList != null && shortageList.dataList.size() > 0) {
                for (int i = 0; i < shortageList.dataList.size(); i++) {
                    String data = shortageList.dataList.get(i);
                    TextView itemView = createItemView(context);
                    itemView.setText("- " + data);
                    shortageContainer.addView(itemView);
                }
            } else {
                TextView itemView = createItemView(context);
                itemView.setText(resources.getString(R.string.qr));
                shortageContainer.addView(itemView);
            }
        }

    }

    /**
     * Builds one full-width row. Both margins and the text size are pixel values from dimension
     * resources. The size is passed with COMPLEX_UNIT_PX so setTextSize does not scale the already
     * converted pixels a second time. The left margin uses the same dimension as the text size.
     * Font padding is turned off so the top margin alone sets the gap between rows.
     */
    private TextView createItemView(Context context) {
        TextView itemView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.j8);
        layoutParams.topMargin =  (int) context.getResources().getDimension(R.dimen.ij);
        itemView.setLayoutParams(layoutParams);
        itemView.setTextColor(ContextCompat.getColor(context, R.color.e6));
        itemView.setIncludeFontPadding(false);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.j8));
        return itemView;
    }
}
