/*
 * Shows an expand/collapse toggle row, rotating an icon and switching its label according to a
 * Boolean tag.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
* 展开折叠按钮
*/
public class ExpandHolder extends GenericHolder<RangeKey> {

    public ImageView icon;
    public TextView label;
    /**
     * String resource ids for the two states, fixed in the constructor to p2 (collapsed) and ih
     * (expanded).
     */
    private int collapsedText;
    private int expandedText;

    public ExpandHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.d_);
        label = itemView.findViewById(R.id.ag0);
        collapsedText = R.string.p2;
        expandedText = R.string.ih;
    }

    @Override
    public void bindData(int pos, RangeKey object) {
        // The bound RangeKey is stored as the item view's tag, where code holding the view can
        // read it back.
        itemView.setTag(object);
        // Tags that are not Boolean leave the icon and label in their previous state.
        if (object.tag instanceof Boolean) {
            setExpanded((Boolean) object.tag);
        }
    }


    public void setExpanded(boolean expanded) {
        // Expanded passes -180 to rotateImageView and shows expandedText; collapsed passes 0 and
        // shows collapsedText.
        if (expanded) {
            ImageUtils.rotateImageView(icon, -180);
            label.setText(expandedText);
        } else {
            ImageUtils.rotateImageView(icon, 0);
            label.setText(collapsedText);
        }
    }
}
