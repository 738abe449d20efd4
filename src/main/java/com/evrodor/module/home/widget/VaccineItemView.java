/*
 * Row view that inflates a fixed layout holding a name, a description, a state icon and an
 * inventory text. Callers fill it through the setters, and getVaccineDesc lets
 * VaccineInventoryList check whether a description is shown.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

public class VaccineItemView extends FrameLayout {

    private ImageView stateIcon;
    private TextView descView;
    private TextView nameView;
    private TextView inventoryView;

    public VaccineItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VaccineItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VaccineItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.ty, this);
        nameView = (TextView) this.findViewById(R.id.amf);
        descView = (TextView) this.findViewById(R.id.am_);
        stateIcon = (ImageView) this.findViewById(R.id.amg);
        inventoryView = (TextView) this.findViewById(R.id.amb);
    }

    /**
     * Names longer than 8 chars are cut to their first 8 chars plus "...", so a 10-char name
     * becomes 11 chars. Empty input gives empty text. Length counts UTF-16 units.
     */
    public void setVaccineName(@NonNull String vaccineName) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(vaccineName)) {
            if (vaccineName.length() > 8) {
                builder.append(vaccineName.substring(0, 8));
                builder.append("...");
            } else {
                builder.append(vaccineName);
            }
        }

        this.nameView.setText(builder.toString());
    }

    public void setVaccineDesc(@NonNull String vaccineDesc) {
        this.descView.setText(vaccineDesc);
    }

    public void setVaccineInventory(@NonNull String vaccineInventory) {
        this.inventoryView.setText(vaccineInventory);
    }

    public String getVaccineDesc() {
        return this.descView.getText().toString();
    }

    /**
     * States 1 and 2 show the icon with different backgrounds. Any other value sets GONE, so the
     * icon also takes no layout space.
     */
    public void setVaccineState(int state) {
        if (state == 1) {
            stateIcon.setVisibility(VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.p1);
        } else if (state == 2) {
            stateIcon.setVisibility(VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.p0);
        } else {
            stateIcon.setVisibility(GONE);
        }
    }
}
