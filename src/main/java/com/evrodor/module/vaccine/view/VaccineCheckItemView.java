/*
 * A list row that shows a rule vaccine's name and its dose number next to a checkbox. Every
 * constructor inflates the same layout and caches the three child views. The row shows nothing
 * until setVaccine is called. The check state and its listener go straight to the checkbox.
 */
package com.evrodor.module.vaccine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;
import com.evrodor.module.base.model.vo.RuleVaccine;
import com.evrodor.yeemiao.R;

import java.util.Locale;

/**
 * 此控件用于疫苗被选择的情况
 */
public class VaccineCheckItemView extends LinearLayout {

    private TextView nameView;
    private TextView indexView;
    private CheckBox checkBox;

    public VaccineCheckItemView(Context context) {
        super(context);
        initViews();
    }

    public VaccineCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VaccineCheckItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this view as the root, the layout is attached as children of this LinearLayout. The
        // lookups then find views inside the inflated tree.
        View view = inflate(getContext(), R.layout.qq, this);
        nameView = (TextView) view.findViewById(R.id.amf);
        indexView = (TextView) view.findViewById(R.id.ama);
        checkBox = (CheckBox) view.findViewById(R.id.hk);
    }

    /**
     * 此函数必须调用才能有显示，vaccine为疫苗项，如果为null，则不显示
     *
     * @param vaccine 为null，则不显示
     */
    public void setVaccine(RuleVaccine vaccine) {
        if (vaccine != null) {
            nameView.setText(vaccine.vccName);
            // The dose index fills the format, so a vccIdx of 2 gives "第2剂". Locale.CHINESE fixes
            // how the number is formatted.
            String indexText = String.format(Locale.CHINESE, "第%1$d剂", vaccine.vccIdx);
            indexView.setText(indexText);
        } else {
            // A null vaccine clears both texts, so a reused row shows no stale name or dose.
            nameView.setText(null);
            indexView.setText(null);
        }
    }

    public void setVaccineCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The listener is attached to the checkbox itself, so the host decides what a check means
        // for the vaccine.
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setVaccineChecked(boolean checked) {
        // Sets the state through the checkbox's immediate setter rather than the plain setChecked
        // call.
        checkBox.setCheckedImmediately(checked);
    }
}
