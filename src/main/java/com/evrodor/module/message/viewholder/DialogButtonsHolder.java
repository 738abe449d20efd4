/*
 * Binds a row holding two dialog buttons. The click listeners are fixed when the holder is
 * created, and bindData may only replace the button labels with string resource ids taken from a
 * Map tag.
 */
package com.evrodor.module.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.Map;

/**
* 弹出框的按钮
*/
public class DialogButtonsHolder extends GenericHolder<RangeKey> {

    private final TextView leftButton;
    private final TextView rightButton;

    /**
     * The listeners are attached once here, so rebinding never changes what the buttons do, only
     * their text.
     */
    public DialogButtonsHolder(View itemView, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
        super(itemView);
        leftButton = itemView.findViewById(R.id.ajn);
        leftButton.setOnClickListener(leftClickListener);
        rightButton = itemView.findViewById(R.id.ajm);
        rightButton.setOnClickListener(rightClickListener);

    }

    @Override
    public void bindData(int pos, RangeKey range) {
        super.bindData(pos, range);
        if (range.tag instanceof Map) {
            //noinspection unchecked
            Map<String, Object> map = (Map<String, Object>) range.tag;
            Integer leftButtonText = (Integer) map.get("leftButtonTextResId");
            // Only a positive resource id is applied. A missing, null or zero value leaves the
            // label from the layout or from a previous bind.
            if (leftButtonText != null && leftButtonText > 0) {
                leftButton.setText(leftButtonText);
            }

            // This is read the same way as the left label. A value that is not an Integer throws
            // ClassCastException.
            Integer rightButtonText = (Integer) map.get("rightButtonTextResId");
            if (rightButtonText != null && rightButtonText > 0) {
                rightButton.setText(rightButtonText);
            }
        }
    }
}
