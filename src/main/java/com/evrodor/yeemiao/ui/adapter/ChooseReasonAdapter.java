/*
 * Lists a fixed array of reason strings, each row a title with a radio button, and lets the user
 * pick one reason at a time. The chosen position lives in selectIndex, where -1 means none.
 * getMyChoose returns it, and getView reads it to check or uncheck recycled rows. Each radio
 * button carries its current position in its tag. A tap on the row and a checked change on the
 * button take the same steps: uncheck the button held in radioBtn, check the new one, and copy its
 * tag into selectIndex.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.RadioButton;
import com.evrodor.yeemiao.R;

public class ChooseReasonAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * The button the user checked last, kept so it can be unchecked when another reason is picked.
     * It is null until the first choice.
     */
    private RadioButton radioBtn;
    protected Context context;
    protected String[] itemTitles;
    /**
     * Position of the chosen reason, or -1 until a choice is made.
     */
    private Integer selectIndex = -1;

    public ChooseReasonAdapter(String[] titles, Context context) {
        this.context = context;
        this.itemTitles = titles;
    }

    public Integer getMyChoose() {
        return selectIndex;
    }

    @Override
    public int getCount() {
        return this.itemTitles.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this.itemTitles[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose_reason, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // The row click listener and the button listener are attached only at inflation.
            // Recycled rows keep both listeners, and each listener reads the position from the
            // button tag.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //radiobutton的点击事件--------------------------------------------------------------------
                    ViewHolder myHolder = (ViewHolder) v.getTag();
                    if (selectIndex != -1) {
                        if (selectIndex != myHolder.radioBtn.getTag()) {
                            radioBtn.setCheckedImmediately(false);
                        }
                    }
                    radioBtn = myHolder.radioBtn;
                    radioBtn.setChecked(true);
                    selectIndex = (Integer) radioBtn.getTag();

                }
            });
            holder.radioBtn.setOnCheckedChangeListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Restores the checked state on every bind, because a reused button may still show the
        // state of the position it held before.
        if (selectIndex == position) {
            holder.radioBtn.setCheckedImmediately(true);
        } else {
            holder.radioBtn.setCheckedImmediately(false);
        }
        // The tag must be refreshed on each bind, because both listeners take the chosen position
        // from it rather than from this call's position.
        holder.radioBtn.setTag(position);
        holder.titleView.setText(itemTitles[position]);
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Only a button turning checked for a position other than the current choice changes the
        // selection; uncheck events are ignored.
        if (isChecked && v.getTag() != selectIndex) {
            if (radioBtn != null) {
                radioBtn.setCheckedImmediately(false);
            }
            radioBtn = (RadioButton) v;
            radioBtn.setChecked(true);
            selectIndex = (Integer) this.radioBtn.getTag();
        }
    }

    /**
     * Holds the title and radio button of one row, bound through ButterKnife in the constructor.
     */
    public static class ViewHolder {
        @BindView(R.id.title_name)
        TextView titleView;
        @BindView(R.id.radio_btn)
        RadioButton radioBtn;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
