/*
 * Shows one property row from a ToggleTip: its title and text, plus a toggle area and row and text
 * taps reported to a listener when the tip is selected. A dismissible tip with text is shown
 * masked, with an icon that switches the masking on each tap.
 */
package com.evrodor.module.child.adapter;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.child.model.ToggleTip;
import com.umeng.R;

class PropertyViewHolder extends GenericHolder<RangeKey> implements View.OnClickListener {

    TextView titleView;

    TextView infoView;

    RangeKey item;

    View toggleArea;

    ImageView toggleIcon;

    /**
     * True means the text is masked; it starts true to match the masked state bindData sets for
     * dismissible tips.
     */
    private boolean editable = true;

    private PropertyClickListener listener;

    public PropertyViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        infoView = itemView.findViewById(R.id.info);
        toggleArea = itemView.findViewById(com.evrodor.yeemiao.R.id.db);
        toggleIcon = itemView.findViewById(com.evrodor.yeemiao.R.id.abo);
        toggleIcon.setOnClickListener(v -> PropertyViewHolder.this.toggleEditable(v));
    }

    public void setListener(PropertyClickListener listener) {
        this.listener = listener;
    }

    private void toggleEditable(View v) {
        // Flips between masked (password variation) and plainly visible text, and swaps the icon
        // to match.
        editable = !editable;
        toggleIcon.setImageResource(editable ? com.evrodor.yeemiao.R.drawable.lo : com.evrodor.yeemiao.R.drawable.nq);
        if (editable) {
            infoView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            infoView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    @Override
    public void bindData(int position, RangeKey item) {
        this.item = item;
        if (item.tag instanceof ToggleTip) {
            ToggleTip tipItem = (ToggleTip) item.tag;
            titleView.setText(tipItem.titleRes);
            infoView.setText(tipItem.text);
            if (tipItem.selected) {
                toggleArea.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
                infoView.setOnClickListener(this);
            } else {
                toggleArea.setVisibility(View.GONE);
                infoView.setOnClickListener(null);
                itemView.setOnClickListener(null);
                // An earlier non-null setOnClickListener on a recycled row left it clickable, and
                // passing null does not undo that; without this the row would still take touches.
                itemView.setClickable(false);
            }

            // TextUtils.isEmpty is true for null or empty text, so a blank value never shows the
            // icon.
            if (tipItem.dismissible && !TextUtils.isEmpty(tipItem.text)) {
                infoView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                toggleIcon.setVisibility(View.VISIBLE);
            } else {
                toggleIcon.setVisibility(View.GONE);
                infoView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before the row is tapped; it receives the last bound item.
        listener.onPropertyItemClick(item);
    }

    public interface PropertyClickListener {
        void onPropertyItemClick(RangeKey item);
    }
}
